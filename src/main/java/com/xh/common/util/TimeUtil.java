/*
 * Compares a date with the device's current calendar day in the default time zone.
 */
package com.xh.common.util;

import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    private TimeUtil() {
    }

    /**
     * Whether date falls on today's calendar day.
     */
    public static boolean isToday(Date date) {
        if (date == null) return false;
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Both fields are needed: the same day-of-year in another year does not count as today.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
