/*
 * Wraps one lazily created Gson instance, shared by both static methods, to turn objects into JSON
 * strings and back while swallowing failures.
 */
package com.xh.handwritingtool.uils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Gson解析拆装包
 */
class GsonUtil {

    private static Gson gson;

    /**
     * 解析JsonData，获得对象
     *
     * @param cls     需要生成的对象
     * @param jsonStr jsonData
     * @param <T>
     * @return 需要获得的对象
     */
    public static <T> T fromJson(Class<T> cls, String jsonStr) {
        if (gson == null) {
            gson = new Gson();
        }
        try {
            // If the string is not valid JSON, the catch below tries cls.newInstance(), which
            // needs an accessible no-argument constructor; when that throws too, the error is
            // printed and null is returned.
            return gson.fromJson(jsonStr, cls);
        } catch (JsonSyntaxException ignored) {
            try {
                return cls.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 获得json数据
     *
     * @param object Object
     * @return json数据
     */
    public static synchronized String toJsonStr(Object object) {
        // Returned unchanged when serialization throws, so callers get an empty string instead of
        // an exception.
        String jsonStr = "";
        try {
            if (gson == null) {
                gson = new Gson();
            }
            jsonStr = gson.toJson(object);
        } catch (Exception e) {
            Log.e("cb", "异常是：" + e.getMessage());
            e.printStackTrace();
        }
        return jsonStr;
    }

}
