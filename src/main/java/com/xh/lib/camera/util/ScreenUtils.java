package com.xh.lib.camera.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and screen regions
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * True in the left third of the screen.
     */
    public static boolean isInLeft(Context context, int x) {
        return x < getWidth(context) / 3;
    }

    /**
     * True in the right third of the screen.
     */
    public static boolean isInRight(Context context, int x) {
        return x > getWidth(context) * 2 / 3;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
