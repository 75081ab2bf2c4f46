// Stand-in for the device platform's JSON helper (com.zalnerex.provider.utils), not to be had
// here: parses through Gson.
package com.zalnerex.provider.utils;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Null for empty or malformed input.
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
