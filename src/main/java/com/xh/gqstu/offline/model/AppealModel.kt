/*
 * Sends the logged-in user's appeal requests to the server. One call reads the user's appeal count
 * and the other posts an appeal for one question id. Both build a path that contains the user id.
 */
package com.xh.gqstu.offline.model

import com.xh.common.manager.UserManager
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import java.util.Locale

object AppealModel {

    //申诉数量
    fun getAppealCount(callback: AbstractOnApiListener<Int?>) {
        // With no user the request is skipped and the callback is never invoked, so a caller
        // waiting on it gets no result.
        if (UserManager.getInstance().isNotEmpty) {
            val userId: String = UserManager.getInstance().getUserId()
            val path = String.format(Locale.getDefault(), "/api/v1/collect/user/%s/appeal/count", userId)
            ClassPracticeApiImpl.getRequest("SA101018", path, null, callback)
        }
    }

    //提交申诉
    fun submitAppeal(questionId:String,callback: AbstractOnApiListener<String?>) {
        if (UserManager.getInstance().isNotEmpty) {
            val userId: String = UserManager.getInstance().getUserId()

            val arrayMap: MutableMap<String, String> = HashMap()
            arrayMap.put("questionId", questionId)
            
            val path = String.format(Locale.getDefault(), "/api/v1/collect/user/%s/appeal", userId)
            ClassPracticeApiImpl.postRequest("SA101018", path, arrayMap, callback)
        }
    }

}
