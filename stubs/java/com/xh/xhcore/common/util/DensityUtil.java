// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: density adaptation
// (every screen made as wide in dp as the app's basic width) and dp/sp conversions with the
// adapted density.
package com.xh.xhcore.common.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.config.DensityConfigBuilder;
import com.xh.xhcore.common.config.XHAppConfigProxy;

public class DensityUtil {

    private DensityUtil() {
    }

    /**
     * Applies the app's density adaptation to the application's and the activity's resources.
     * Does nothing when the app config asks for no adaptation.
     */
    public static void setDefault(Activity activity) {
        DensityConfigBuilder config = XHAppConfigProxy.getInstance().getDensityConfigBuilder();
        if (config == null || activity == null) {
            return;
        }
        Resources appResources = activity.getApplication().getResources();
        DisplayMetrics appMetrics = appResources.getDisplayMetrics();
        float density = config.densityFor(appMetrics.widthPixels, appMetrics.heightPixels);
        if (density <= 0) {
            return;
        }
        float fontScale = config.isForbidFontSizeChangeBySystem() ? 1f : appResources.getConfiguration().fontScale;
        apply(appMetrics, density, density * fontScale);
        apply(activity.getResources().getDisplayMetrics(), density, density * fontScale);
    }

    /** A configuration change (rotation, font scale) resets the metrics, so they are adapted again. */
    public static void onActivityConfigChange(Activity activity) {
        setDefault(activity);
    }

    static void apply(DisplayMetrics metrics, float density, float scaledDensity) {
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float getDensityScale() {
        return metrics().density;
    }

    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int sp2px(int sp) {
        return sp2px((float) sp);
    }

    static DisplayMetrics metrics() {
        if (XhBaseApplication.mContext != null) {
            return XhBaseApplication.mContext.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }
}
