/*
 * Paints the status bar with either a given colour or the theme's colorPrimaryDark, then sets dark
 * or light status bar icons from that colour's brightness. The one-argument compat reads the theme
 * colour and passes it to the two-argument compat.
 */
package com.xh.android.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar, with dark icons on a light colour and light icons on a dark one.
 */
public class StatusBarCompat {
    private StatusBarCompat() {
    }

    /**
     * Uses the theme's colorPrimaryDark, or white when the theme has none.
     */
    public static void compat(Activity activity) {
        if (activity == null) return;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimaryDark});
        int color = a.getColor(0, Color.WHITE);
        // The TypedArray is recycled once its single value has been read.
        a.recycle();
        compat(activity, color);
    }

    public static void compat(Activity activity, int statusColor) {
        if (activity == null) return;
        Window window = activity.getWindow();
        // A translucent status bar does not show the colour set below. Drawing the bar's own
        // background is what lets setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        View decor = window.getDecorView();
        // Starts from the flags already set, so only the light status bar bit changes.
        int flags = decor.getSystemUiVisibility();
        if (isLight(statusColor)) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    private static boolean isLight(int color) {
        // The weights 0.299, 0.587 and 0.114 weigh red, green and blue by perceived brightness.
        // White gives 1.0, which counts as light, so the icons turn dark. Pure red gives 0.299,
        // which counts as dark, so the icons turn light.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }
}
