/*
 * Answers whether the device draws an on-screen navigation bar and how tall it is. The height is
 * read from the platform's dimension resource only after hasNavigationBar agrees, and is 0 when
 * that resource is missing.
 */
package com.xh.lib.camera.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewConfiguration;

/**
 * The on-screen navigation bar
 */
public class VirtualKeyUtil {

    private VirtualKeyUtil() {
    }

    /**
     * Height of the navigation bar in pixels, 0 on devices with hardware keys.
     */
    public static int getNavigationBarHeight(Context context) {
        if (context == null || !hasNavigationBar(context)) return 0;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) return resources.getBoolean(id);
        // With no platform flag, a device without a permanent menu key is taken to have a bar.
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }
}
