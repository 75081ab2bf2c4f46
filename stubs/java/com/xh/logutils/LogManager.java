// Stand-in for the maker's log library (com.xh.logutils), not to be had here: error reports go to
// android.util.Log; nothing is uploaded.
package com.xh.logutils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

public class LogManager {

    private static final String TAG = "LogManager";
    private static final LogManager INSTANCE = new LogManager();

    public static LogManager getInstance() {
        return INSTANCE;
    }

    /** The throwable's stack trace as text. */
    public static String getErrorMsg(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** Each entry is a log path (kind of log) and its text; written to the log only. */
    public void uploadLog(Map<String, String> logs) {
        if (logs == null) {
            return;
        }
        for (Map.Entry<String, String> entry : logs.entrySet()) {
            Log.e(TAG, entry.getKey() + ": " + entry.getValue());
        }
    }
}
