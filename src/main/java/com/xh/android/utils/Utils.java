package com.xh.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.xh.android.bean.RequestFailBean;

import java.util.List;
import java.util.Locale;

public class Utils {
    private Utils() {
    }

    /**
     * The text a failed request is shown to the user with: the app's own message first, then the
     * tip meant for display, then the server's message, and a generic text by error code last.
     */
    public static String getHttpFailedMsg(RequestFailBean bean) {
        if (bean == null) {
            return "请求失败，请稍后再试";
        }
        if (!TextUtils.isEmpty(bean.getCustomMsg())) {
            return bean.getCustomMsg();
        }
        if (!TextUtils.isEmpty(bean.getTipInfo())) {
            return bean.getTipInfo();
        }
        if (!TextUtils.isEmpty(bean.getBusinessErrorMsg())) {
            return bean.getBusinessErrorMsg();
        }
        int code = bean.getErrorCode();
        if (code >= 500) {
            return "服务器异常(" + code + ")，请稍后再试";
        }
        if (code >= 400) {
            return "请求出错(" + code + ")，请稍后再试";
        }
        return "网络异常，请检查网络后重试";
    }

    /**
     * Shows the failure as a toast, unless the screen it belongs to is already gone.
     */
    public static void httpFailed(Activity activity, RequestFailBean bean) {
        if (isActivityDestroyed(activity)) return;
        ToastUtils.showShort(getHttpFailedMsg(bean));
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Seconds as minutes and seconds, e.g. 125 gives "2分05秒".
     */
    public static String getFormatTime(long seconds) {
        if (seconds < 0) seconds = 0;
        return String.format(Locale.CHINA, "%d分%02d秒", seconds / 60, seconds % 60);
    }

    /**
     * Stops every service this app declares in its manifest.
     */
    public static void stopAppServices(Application application) {
        if (application == null) return;
        try {
            PackageInfo info = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) return;
            for (ServiceInfo service : info.services) {
                Intent intent = new Intent();
                intent.setClassName(application, service.name);
                application.stopService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
