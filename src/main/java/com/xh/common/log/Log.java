package com.xh.common.log;

/**
 * Debug log to logcat under the caller's tag.
 */
public class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
