package com.xh.common.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops a second tap of the same kind that comes too soon after the first.
 */
public class OnClickHelper {
    private static final Map<String, Long> LAST_CLICKS = new HashMap<>();

    private OnClickHelper() {
    }

    /**
     * True when a tap under the same key came less than intervalMs ago; the tap is then dropped
     * and does not restart the interval.
     */
    public static synchronized boolean isFastDoubleClick(String key, int intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICKS.get(key);
        if (last != null && now - last < intervalMs) {
            return true;
        }
        LAST_CLICKS.put(key, now);
        return false;
    }
}
