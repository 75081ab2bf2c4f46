/*
 * Starts the app: it measures the navigation bar, runs the base initialization, registers an
 * activity lifecycle callback, folds any same-day unuploaded usage time into the current timer and
 * triggers an upload, then loads user info and starts the analytics SDK. The duration merge and
 * upload run only if read-storage permission is already held at launch. The inner lifecycle
 * manager asks for file permission each time an activity starts. For BaseActivity screens, once
 * permission is granted it initializes MMKV and runs the activity's post-permission work. On each
 * resume it reapplies the default density and logs any failure instead of letting it escape.
 */
package com.xh.gqstu

import android.Manifest
import android.app.Activity
import com.sensorsdata.analytics.android.sdk.PlatformType
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.UserProperty
import com.xh.android.base.BaseActivity
import com.xh.android.utils.PermissionHelper
import com.xh.common.app.AppActivityLifecycleManager
import com.xh.common.app.AppApplication
import com.xh.common.app.AppManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.duration.DurationApi
import com.xh.lib.camera.util.VirtualKeyUtil
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.config.BaseXHAppConfig
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xh.xhcore.common.util.DensityUtil
import com.xh.xhcore.common.util.XHDeviceUtil
import com.xh.xhcore.common.util.XhPermissionUtil

/**
 * 项目中的Application
 */
class GqApplication : AppApplication() {
    override fun onCreate() {
        VirtualKeyUtil.getNavigationBarHeight(this)
        super.onCreate()
        registerActivityLifecycleCallbacks(AppLifecycleManager())
        if (XhPermissionUtil.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // 同一天内未上传的使用时长累加到当前计时
            val request = AppManager.getRequest()
            if (request != null) {
                // Both sides are reduced to start of day, so a request uploaded at 23:50 yesterday
                // is dropped, while one from 08:00 today adds its useTime.
                if (TimeUtils.getStartOfDay(request.uploadTime) == TimeUtils.getStartOfDay(System.currentTimeMillis())) {
                    AppManager.addTime(request.useTime)
                }
            }
            // The upload is triggered whether or not a same-day request was merged.
            DurationApi.upload()
        }
        UserBasicsBean.initUserInfo(this)
        initSensorsDataAPI()
    }

    //神策用户信息配置
    private val SA_SERVER_URL = ""

    private fun initSensorsDataAPI() {
        val options = SAConfigOptions(PlatformType.ZTY_PAD, SA_SERVER_URL)
        // The anonymous id is the device UUID, so events sent before login share an id that does
        // not change.
        options.setAutoTrackEventType(15)
            .enableJavaScriptBridge(true).setAnonymousId(XHDeviceUtil.getUUID(this))//自定义唯一用户id
        SensorsDataAPI.startWithConfigOptions(this, options)
        SensorsDataAPI.sharedInstance(this).trackFragmentAppViewScreen()
        // This call uses sharedInstance() without a context, so it depends on
        // startWithConfigOptions having run above.
        SensorsDataAPI.sharedInstance().login(getXHUserId(), UserProperty(getSchoolId()).toJson())
    }

    override fun getAppConfig(): BaseXHAppConfig {
        return GqAppConfig()
    }

    inner class AppLifecycleManager : AppActivityLifecycleManager() {

        override fun onActivityStarted(activity: Activity) {
            super.onActivityStarted(activity)
            // This runs on every start, so the file-permission check repeats each time a screen
            // becomes visible.
            checkPermission(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            try {
                // A density failure on one screen is only logged, so resuming the activity carries
                // on.
                DensityUtil.setDefault(activity)
            } catch (e: Exception) {
                LogUtils.e(e)
            }
        }

        private fun checkPermission(activity: Activity) {
            if (activity is BaseActivity) {
                PermissionHelper.checkFilePermission(
                    activity,
                    object : PermissionHelper.IPermissionCallBack {
                        override fun onGranted() {
                            // This runs in the grant callback for each started BaseActivity, so
                            // MmkvUtils.init can be reached more than once.
                            MmkvUtils.init(XhBaseApplication.mContext as XhBaseApplication)
                            activity.workAfterFilePermission()
                        }
                    }
                )
            } else {
                // Other activities still get the permission prompt, but nothing runs when it is
                // granted.
                PermissionHelper.checkFilePermission(activity, null)
            }
        }
    }
}
