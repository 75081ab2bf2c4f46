/*
 * Pulls offline questions by update time through the home API once per service instance.
 */
package com.xh.gqstu.main.service

import android.app.IntentService
import android.content.Intent

import com.xh.common.networkapi.HomeApiImpl

class BackGroundService: IntentService("BackGroundService"){
    val tag = "BackGroundService"
    var status = 0 // 0未开始 1开始

    override fun onHandleIntent(intent: Intent?) {
        // A null intent, or any intent after the first, changes nothing.
        if (status == 0 && intent != null) {
            status = 1
            // 按更新时间拉取离线题目
            HomeApiImpl.getHomeApi().getOffLineQuestionByUpdateTime(null)
        }
    }

}
