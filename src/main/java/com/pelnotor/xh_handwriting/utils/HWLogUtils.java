package com.pelnotor.xh_handwriting.utils;

import android.util.Log;

/**
 * Log output of the handwriting module, prefixed so it can be filtered.
 */
public class HWLogUtils {
    private static final String PREFIX = "HW_";

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
