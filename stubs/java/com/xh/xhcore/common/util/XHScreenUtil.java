// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: screen size in pixels.
package com.xh.xhcore.common.util;

public class XHScreenUtil {

    private XHScreenUtil() {
    }

    public static int getScreenWidth() {
        return DensityUtil.metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return DensityUtil.metrics().heightPixels;
    }
}
