// Stand-in for the maker's core library (com.xh.xhcore), not to be had here: the base application.
// onCreate keeps the context, package and version name where the code reads them and loads the
// app config (density adaptation, micro-service defaults) through XHAppConfigProxy.
package com.xh.xhcore.common.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.xh.xhcore.common.config.BaseXHAppConfig;
import com.xh.xhcore.common.config.XHAppConfigProxy;
import com.xh.xhcore.common.http.strategy.LogUtils;

public abstract class XhBaseApplication extends Application {

    public static Context mContext;
    public static String sPackageName;
    public static String sVersionName;
    public static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static XhBaseApplication sInstance;

    public static XhBaseApplication getXhBaseApplication() {
        return sInstance;
    }

    /**
     * The app's configuration: service defaults, density adaptation, APM and patch settings.
     */
    public abstract BaseXHAppConfig getAppConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mContext = this;
        sPackageName = getPackageName();
        try {
            sVersionName = getPackageManager().getPackageInfo(sPackageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            sVersionName = "";
        }
        XHAppConfigProxy.getInstance().load(getAppConfig());
        LogUtils.d("XhBaseApplication", sPackageName + " " + sVersionName + " started");
    }
}
