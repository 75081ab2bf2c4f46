/*
 * Exits the app through ExitApp for any broadcast that reaches it, with no check of the intent's
 * action or extras.
 */
package com.xh.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xh.common.log.HLog;
import com.xh.common.util.ExitApp;

public class PlatformExitOrLoginReceiver extends BroadcastReceiver{


    private static final String TAG = "PlatformExitOrLoginReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

        HLog.e(TAG, "基础素养: PlatformExitOrLoginReceiver ");

        // Exceptions from exitApp are caught and printed, so none propagates out of onReceive.
        try {
            ExitApp.exitApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
