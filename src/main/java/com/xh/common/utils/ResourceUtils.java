/*
 * Static helpers that turn colour and string resource ids into values: colours through a given
 * Resources or Context with the androidx compat readers, strings through the application's shared
 * context.
 */
package com.xh.common.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.xh.xhcore.common.base.XhBaseApplication;

/**
 * Colours and strings of the app's resources.
 */
public class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getColor(Resources resources, int colorRes) {
        return ResourcesCompat.getColor(resources, colorRes, null);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Read through the application context.
     */
    public static String getString(int stringRes) {
        // XhBaseApplication.mContext must already be set before the first call, because no context
        // is passed in here.
        return XhBaseApplication.mContext.getString(stringRes);
    }
}
