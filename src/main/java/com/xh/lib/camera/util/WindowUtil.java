package com.xh.lib.camera.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Window and status bar
 */
public class WindowUtil {

    private WindowUtil() {
    }

    /**
     * Dark status bar icons for a light bar, light icons otherwise (Android 6 and later).
     */
    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
