/*
 * Reacts to the system broadcasts for the home key, the recent-apps key and screen off, and to the
 * alarm set by AlarmUtils, by uploading the pending time report through DurationApi. The system
 * cases wait 200 ms on the main handler first. The alarm case first updates
 * AppActivityLifecycleManager and AppManager, then uploads at once.
 */
package com.xh.gqstu.duration

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.xh.common.app.AppActivityLifecycleManager
import com.xh.common.app.AppManager
import com.xh.xhcore.common.base.XhBaseApplication

class InnerRecevier : BroadcastReceiver() {
    val SYSTEM_DIALOG_REASON_KEY = "reason"
    val SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"
    val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"

    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        val action = intent.action
        when (action) {
            Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                // Only the home and recent-apps reasons trigger an upload; any other reason, or a
                // missing one, is ignored.
                val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                if (reason == SYSTEM_DIALOG_REASON_HOME_KEY) {
                    XhBaseApplication.mMainHandler.postDelayed({
                        startService(context)
                    }, 200)
                } else if (reason == SYSTEM_DIALOG_REASON_RECENT_APPS) {
                    XhBaseApplication.mMainHandler.postDelayed({
                        startService(context)
                    }, 200)
                }
            }
            Intent.ACTION_SCREEN_OFF -> {
                //按下电源键时"android.intent.action.SCREEN_OFF"
                XhBaseApplication.mMainHandler.postDelayed({
                    startService(context)
                }, 200)
            }
            ALARM -> {
                AppActivityLifecycleManager.getInstance().addTime()
                // After addTime, AppManager.isEnable is set to false before the upload calls
                // AppManager.getRequest.
                AppManager.isEnable = false
                startService(context)
            }
        }
    }

    /**
     * Calls DurationApi.upload directly on the calling thread, without a callback.
     */
    private fun startService(context: Context?) {
        DurationApi.upload()
    }

    companion object {
        /**
         * This action string is shared with AlarmUtils, and the alarm reaches this branch only
         * while the two match.
         */
        val ALARM = "ALARM"
    }
}
