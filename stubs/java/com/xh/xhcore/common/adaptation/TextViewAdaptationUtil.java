// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: the newer text
// adaptation, where screens opened after setIsNewVersion(true) take the ratio of the screen width
// to the basic width as their density.
package com.xh.xhcore.common.adaptation;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.config.DensityConfigBuilder;
import com.xh.xhcore.common.config.XHAppConfigProxy;

public class TextViewAdaptationUtil {

    private static volatile boolean sNewVersion;

    private TextViewAdaptationUtil() {
    }

    public static void setIsNewVersion(boolean newVersion) {
        sNewVersion = newVersion;
    }

    public static boolean isNoteCreatedNewVersion() {
        return sNewVersion;
    }

    public static float getAdaptationRadio() {
        DisplayMetrics metrics = XhBaseApplication.mContext != null
                ? XhBaseApplication.mContext.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        DensityConfigBuilder config = XHAppConfigProxy.getInstance().getDensityConfigBuilder();
        if (config == null) {
            config = new DensityConfigBuilder();
        }
        float ratio = config.densityFor(metrics.widthPixels, metrics.heightPixels);
        return ratio > 0 ? ratio : metrics.density;
    }

    public static void onActivityCreate(Activity activity) {
        float ratio = getAdaptationRadio();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = ratio;
        metrics.scaledDensity = ratio;
        metrics.densityDpi = (int) (ratio * DisplayMetrics.DENSITY_DEFAULT);
    }
}
