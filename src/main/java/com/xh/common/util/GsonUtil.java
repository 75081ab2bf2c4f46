package com.xh.common.util;

import com.google.gson.Gson;

/**
 * JSON text of an object by Gson.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static String toJsonStr(Object object) {
        return GSON.toJson(object);
    }
}
