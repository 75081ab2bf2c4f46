/*
 * Stores and reloads a HandWritingToolConfig per integer cache scene in a private
 * SharedPreferences file, serializing it to JSON with GsonUtil. Each scene has its own key, so
 * saving one scene never overwrites another, and loading a scene that was never saved passes a
 * null string to Gson, which yields null.
 */
package com.xh.handwritingtool.uils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.xh.handwritingtool.bean.HandWritingToolConfig;

/**
 * 缓存手写配置的类，参数通过GsonUtil.toJsonStr（）进行拆包，并转化成String缓存
 */
public class HandwritingToolConfigUtil {
    private static final String TAG = HandwritingToolConfigUtil.class.getSimpleName();

    private static HandwritingToolConfigUtil instance;

    private HandwritingToolConfigUtil() {
    }

    public static HandwritingToolConfigUtil getInstance() {
        if (instance == null) {
            instance = new HandwritingToolConfigUtil();
        }
        return instance;
    }

    public static final String FILE_NAME = "HandwritingTool_data";


    /**
     * 设置手写笔的默认参数
     */
    public void setHandwritingToolConfig(Context context, int cacheScene, HandWritingToolConfig handWritingToolConfig) {
        // handWritingToolConfig must not be null, because its toString is called for this log line
        // before anything is saved.
        Log.d(TAG, "HandWritingToolView: ---保存---手写控件工具的参数 " + "cacheScene=" + cacheScene + " handWritingToolConfig=" + handWritingToolConfig.toString());
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The key is "pen_config" followed by the scene number, e.g. scene 2 uses "pen_config2";
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        sharedPreferences.edit()
                .putString("pen_config" + cacheScene, GsonUtil.toJsonStr(handWritingToolConfig))
                .apply();
    }

    /**
     * 获取手写笔的默认参数
     */
    public HandWritingToolConfig getHandwritingToolConfig(Context context, int cacheScene) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("pen_config" + cacheScene, null);
        Log.d(TAG, "HandWritingToolView: -------读取手写控件工具的参数------- " + "cacheScene=" + cacheScene + " handWritingToolConfig=" + json);
        return GsonUtil.fromJson(HandWritingToolConfig.class, json);
    }
}
