package com.xh.common.log;

import android.util.Log;

/**
 * Logcat output of the common module; important lines are logged at warning level so they stand
 * out from the debug lines.
 */
public class HLog {
    private HLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void important(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
