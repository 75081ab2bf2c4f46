/*
 * Uploads the pending time report on the IntentService worker thread for each non-null intent it
 * receives.
 */
package com.xh.gqstu.duration

import android.app.IntentService
import android.content.Intent

class DurationService : IntentService("") {

    override fun onCreate() {
        super.onCreate()
    }

    override fun onHandleIntent(intent: Intent?) {
        intent ?: return
        DurationApi.upload()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
