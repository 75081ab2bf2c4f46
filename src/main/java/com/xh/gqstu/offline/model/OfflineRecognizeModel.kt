/*
 * Asks the server to recognize an uploaded question image for the current student. The response is
 * returned directly rather than through a listener.
 */
package com.xh.gqstu.offline.model

import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.response.ResponseBean
import com.xh.gqstu.offline.bean.RecognizeServerBean
import java.util.Locale

class OfflineRecognizeModel : BaseBrushApiImpl() {
    companion object {
        val URL_RECOGNIZE = "/api/v1/collect/student/%s/offline/question/recognize"
    }

    fun requestRecognize(uploadUrl: String): ResponseBean<RecognizeServerBean> {
        return if (checkUserNotEmpty()) {
            val studentId = UserManager.getInstance().userId
            val instanceUrl = String.format(Locale.getDefault(), URL_RECOGNIZE, studentId)
            // This sends a PATCH whose body holds only the image URL, under the key url. The reply
            // is parsed into RecognizeServerBean.
            val responseBean = requestSync(
                "PATCH",
                "SA101018",
                instanceUrl, null, mapOf("url" to uploadUrl),
                RecognizeServerBean::class.java
            )
            responseBean
        } else {
            // With no user nothing is sent, and a ResponseBean is built locally from false, -1 and
            // a user-empty message.
            ResponseBean(false, -1, null, "用户为空")
        }
    }
}
