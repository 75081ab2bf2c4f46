/*
 * Debug logging of the current call stack through android.util.Log, either every frame of a fresh
 * Throwable or a chosen number of frames starting at the caller.
 */
package com.xh.handwritingtool.uils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 打印工具类
 */
public class PrintUtil {

    /**
     * 打印方法栈
     */
    public static void printMethodStackTrace() {
        // The Throwable's trace starts at this method, so its own frame is logged first.
        Throwable e = new Throwable();
        StackTraceElement[] stackTraceElement = e.getStackTrace();
        String TAG = "PrintUtil";
        if (stackTraceElement != null) {
            for (StackTraceElement el : stackTraceElement) {
                Log.d(TAG, "printMethodStackTrace: method line = " + el.getLineNumber() + ": " + el.getClassName() + " " + el.getFileName() + " " + el.getMethodName());
            }
        }
    }

    /**
     * 打印调用栈，depth小于0时打印全部
     */
    public static void printCallStack(String tag, int depth) {
        StackTraceElement[] callstack = Thread.currentThread().getStackTrace();
        // Skips three frames, which on Android are the stack-capturing calls and this method;
        // depth 2 with 10 frames gives end 5 and logs frames 3 and 4, while depth 0 logs nothing,
        // not even the separator.
        int start = 3;
        int end = (depth < 0 ? callstack.length : depth + start <= callstack.length ? depth + start : callstack.length);
        if (TextUtils.isEmpty(tag)) {
            tag = "callstack";
        }
        if (end > start) {
            for (int i = start; i < end; i++) {
                Log.d(tag, callstack[i].getClassName() + "." + callstack[i].getMethodName() + " (" + callstack[i].getFileName() + ":" + callstack[i].getLineNumber() + ")");
            }
            Log.d(tag, "-------------------------------");
        }
    }

}
