/*
 * Tracks usage time for the current user: addTime adds to an in-memory total and, once that total
 * reaches 1000, saves it with the current time as JSON in shared preferences under a key suffixed
 * with the user ID. getRequest reads that record back, clear removes it, and appExit resets the
 * counters before finishing activities and killing the process.
 */
package com.xh.common.app;

import android.util.Log;

import com.xh.android.utils.Utils;
import com.xh.common.bean.WeekTimeRequest;
import com.xh.common.manager.UserManager;
import com.xh.common.utils.TimeUtils;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.http.strategy.LogUtils;
import com.xh.xhcore.common.util.JsonUtil;
import com.xh.xhcore.common.util.XHAppUtil;
import com.xh.xhcore.common.util.XHSPUtil;

/**
 * 使用注意 如果在此类中使用context 请使用Application级别的context 否则有内存泄漏风险
 */
public class AppManager {
    private static long total;
    public static final String KEY_USE_TIME = "KEY_USE_TIME";
    private AppManager() {

    }

    public static boolean isEnable = true;

    /**
     * 退出应用程序
     */
    public static void appExit() {
        try {
            AppActivityLifecycleManager.getInstance().finishActivitys();
            isEnable = true;
            total = 0;
            Utils.stopAppServices(XhBaseApplication.getXhBaseApplication());
            XHAppUtil.killProcess();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public static void addTime(long time) {
        if (!isEnable) {
            return;
        }
        total += time;
        // Example: addTime(400) three times gives totals 400, 800 and 1200; only the third call
        // gets past this check to the write below.
        if (total < 1000) {
            return;
        }
        Log.v("aaaaaaaaaaaa", time + "--------addTime----" + total);
        WeekTimeRequest request = getRequest();
        // A record is written only when none is stored yet or the stored one has today's
        // start-of-day; a record from an earlier day is left as it is. The saved use time is the
        // whole running total, not just this increment.
        if (request == null || TimeUtils.getStartOfDay(request.getUploadTime()) == TimeUtils.getStartOfDay(System.currentTimeMillis())) {
            request = new WeekTimeRequest();
            request.setUploadTime(System.currentTimeMillis());
            request.setUseTime(total);
            XHSPUtil.put(KEY_USE_TIME + "_" + UserManager.getInstance().getUserId(), JsonUtil.toJsonString(request));
        }
    }

    public static WeekTimeRequest getRequest() {
        String request = XHSPUtil.get(KEY_USE_TIME + "_" + UserManager.getInstance().getUserId(), "");
        WeekTimeRequest weekTimeRequest = null;
        // An empty stored string means no record, so null is returned.
        if (!"".equals(request)) {
            weekTimeRequest = JsonUtil.parseObject(request, WeekTimeRequest.class);
        }
        return weekTimeRequest;
    }

    public static void clear() {
        WeekTimeRequest weekTimeRequest = getRequest();
        if (weekTimeRequest != null) {
            // The in-memory total is zeroed only when the stored record is from today; the stored
            // key is removed either way.
            if (TimeUtils.getStartOfDay(weekTimeRequest.getUploadTime()) == TimeUtils.getStartOfDay(System.currentTimeMillis())) {
                total = 0;
            }
        }
        XHSPUtil.remove(KEY_USE_TIME + "_" + UserManager.getInstance().getUserId());
    }
}
