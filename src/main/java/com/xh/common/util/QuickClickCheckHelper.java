package com.xh.common.util;

import android.os.SystemClock;

/**
 * App-wide guard against double taps that would open a screen or dialog twice.
 */
public class QuickClickCheckHelper {
    private static final long INTERVAL_MS = 500L;
    private static final QuickClickCheckHelper INSTANCE = new QuickClickCheckHelper();
    private long lastClickTime;

    private QuickClickCheckHelper() {
    }

    public static QuickClickCheckHelper getInstance() {
        return INSTANCE;
    }

    /**
     * True when this tap comes within half a second of the last one let through, and should be
     * dropped.
     */
    public synchronized boolean interceptQuickClickEvent() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
