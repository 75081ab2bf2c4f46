// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: JSON helpers over
// Gson. Text that is not valid JSON for the type parses to null (logged), as an empty text does.
package com.xh.xhcore.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.xh.xhcore.common.http.strategy.LogUtils;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            LogUtils.e("JsonUtil", "parseObject " + clazz.getName() + ": " + e);
            return null;
        }
    }

    public static <T> List<T> parseToList(String json, Type listType) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, listType);
        } catch (JsonParseException e) {
            LogUtils.e("JsonUtil", "parseToList " + listType + ": " + e);
            return null;
        }
    }

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }
}
