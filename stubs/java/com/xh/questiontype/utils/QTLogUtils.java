// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: its
// logger, on android.util.Log.
package com.xh.questiontype.utils;

import android.util.Log;

public class QTLogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
