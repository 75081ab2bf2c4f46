package com.xh.common.util;

/**
 * The common module's name for the app-wide toasts of com.xh.android.utils.ToastUtils.
 */
public class ToastUtils {
    private ToastUtils() {
    }

    public static void showShort(String msg) {
        com.xh.android.utils.ToastUtils.showShort(msg);
    }

    public static void showLong(String msg) {
        com.xh.android.utils.ToastUtils.showLong(msg);
    }
}
