/*
 * Turns system events into ContextMessage messages: home and recent-apps presses, which arrive as
 * close-system-dialogs broadcasts, plus shutdown, screen on, screen off and unlock. register
 * creates a receiver and registers it on the application context for those five actions. After
 * publishing, home, recent-apps, screen-on and screen-off events also mark the app as in the
 * background through OnAppBackHelper, whose listeners hear only the first such change.
 */
package com.xh.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.xh.common.base.XHApplication;
import com.xh.common.log.ZhLog;
import com.xh.common.util.ContextMessage;
import com.xh.xhcore.common.http.strategy.LogUtils;

public class XHSystemRecevier extends BroadcastReceiver {
        /**
         * Extra read from close-system-dialogs intents; its value is compared with the two reason
         * strings below.
         */
        public static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        public static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";//按下 最新任务的时候收到此广播
        public static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";//按下Home键盘
        /**
         * Message keys passed to ContextMessage.sendMsg; the payload sent with them is the system
         * action string itself.
         */
        public static final String ACTION_SCREEN = "action_screen";
        public static final String ACTION_SHUT = "action_shut";

        public static void register() {
            // Each call registers a separate new instance, so calling register twice makes every
            // event get handled twice.
            XHSystemRecevier recevier = new XHSystemRecevier();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);  // 关机
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);  // 屏幕打开
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);  // 屏幕关闭
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);// 解锁
            XHApplication.getXhBaseApplication().registerReceiver(recevier, intentFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Set true only for home, recent apps, screen on and screen off; shutdown sets it
            // false explicitly and unlock leaves it false.
            boolean doAppBack = false;
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // A close-dialogs broadcast with a null or any other reason sends no message and
                // leaves doAppBack false.
                if (reason != null) {
                    if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {//短按Home键
                        doAppBack = true;
                        // Both key presses use the key "action_donw_key", told apart by the
                        // "homekey" or "recentapps" payload.
                        ContextMessage.sendMsg("action_donw_key", "homekey");
                        ZhLog.log("按下Home键");
                    } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {//长按Home键或者activity切换键
                        doAppBack = true;
                        ZhLog.log("按下任务键");
                        ContextMessage.sendMsg("action_donw_key", "recentapps");
                    }
                }

            } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                doAppBack = false;
                LogUtils.e("cb","关机了关机了");

                ContextMessage.sendMsg(ACTION_SHUT,Intent.ACTION_SHUTDOWN);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                doAppBack = true;
                LogUtils.e("cb", "亮屏了亮屏了");
                ContextMessage.sendMsg(ACTION_SCREEN,Intent.ACTION_SCREEN_ON);

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                doAppBack = true;

                LogUtils.e("cb", "熄屏息屏");
                ContextMessage.sendMsg(ACTION_SCREEN,Intent.ACTION_SCREEN_OFF);

            } else if (Intent.ACTION_USER_PRESENT .equals(action)) {
                LogUtils.e("cb", "亮屏了 解锁");
                ContextMessage.sendMsg(ACTION_SCREEN,Intent.ACTION_USER_PRESENT);

            }
            // Only true is ever passed, so nothing here sets the flag back to false; because
            // OnAppBackHelper ignores repeats, a home press followed by screen off notifies
            // listeners once.
            if (doAppBack) {
                OnAppBackHelper.getInstance().doAppBack(true);
            }

        }


}
