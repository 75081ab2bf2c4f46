/*
 * Reports display size as long side and short side, caching the last result in static fields.
 * Width is the larger metric and height the smaller, so a 1080 by 1920 display gives width 1920
 * and height 1080 in either orientation.
 */
package com.xh.handwritingtool.uils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕工具类
 */
public class ScreenUtil {

    private static int screenWidth;
    private static int screenHeight;

    private ScreenUtil() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static int getScreenWidth(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            //noinspection ConstantConditions
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(outMetrics);
                screenWidth = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
            }
        }
        // With a null context, or no WindowManager, the previously cached value is returned, 0 if
        // none was ever measured.
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (null != context) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            //noinspection ConstantConditions
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(outMetrics);
                screenHeight = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
            }
        }
        return screenHeight;
    }

}
