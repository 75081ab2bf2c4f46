package com.xh.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.xh.xhcore.common.base.XhBaseApplication;

/**
 * App-wide toasts on the application context. Callable from any thread: the toast is posted to
 * the main thread. Empty messages show nothing, and a new toast replaces the one still showing.
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast toast;

    private ToastUtils() {
    }

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    private static void show(final String msg, final int duration) {
        if (TextUtils.isEmpty(msg)) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showOnMain(msg, duration);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showOnMain(msg, duration);
                }
            });
        }
    }

    private static void showOnMain(String msg, int duration) {
        Context context = XhBaseApplication.mContext;
        if (context == null) return;
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        toast.show();
    }
}
