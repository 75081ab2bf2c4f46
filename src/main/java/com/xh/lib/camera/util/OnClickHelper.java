package com.xh.lib.camera.util;

import com.xh.android.utils.ToastUtils;

/**
 * Guards against fast repeated clicks
 */
public class OnClickHelper {

    private static final long MIN_CLICK_DELAY_TIME = 500;
    private static long sLastClickTime;

    private OnClickHelper() {
    }

    /**
     * True when this click follows the last accepted one within 500 ms; such clicks do not move the
     * window.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime < MIN_CLICK_DELAY_TIME && now >= sLastClickTime) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * As {@link #isFastDoubleClick()}, telling the user when a click is dropped.
     */
    public static boolean isFastDoubleClickShowTips() {
        boolean fast = isFastDoubleClick();
        if (fast) ToastUtils.showShort("操作太快了，请稍后再试");
        return fast;
    }
}
