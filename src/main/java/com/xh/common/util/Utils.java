/*
 * Resolves color and string resource ids against the application context in
 * XhBaseApplication.mContext, so callers need no Context of their own.
 */
package com.xh.common.util;

import androidx.core.content.ContextCompat;

import com.xh.xhcore.common.base.XhBaseApplication;

/**
 * Resources read through the application context.
 */
public class Utils {
    private Utils() {
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(XhBaseApplication.mContext, colorRes);
    }

    public static String getString(int stringRes) {
        return XhBaseApplication.mContext.getString(stringRes);
    }
}
