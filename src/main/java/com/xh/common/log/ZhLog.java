package com.xh.common.log;

import android.util.Log;

/**
 * Logs system key and screen events under one fixed tag.
 */
public class ZhLog {
    private static final String TAG = "ZhLog";

    private ZhLog() {
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
