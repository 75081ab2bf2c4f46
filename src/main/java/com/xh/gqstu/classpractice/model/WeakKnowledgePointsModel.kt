/*
 * Builds a GET request for the current user's note list, filtered by the given exam id, and turns
 * it into a Single that emits the parsed NodeAnalyzeResponse. When UserManager reports no user, no
 * request is built and a failed Single is returned instead.
 */
package com.xh.gqstu.classpractice.model

import com.google.gson.reflect.TypeToken
import com.xh.common.exception.UserEmptyException
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.response.NodeAnalyzeResponse
import com.xh.common.networkapi.rx.BaseBrushRxApiImpl
import com.xh.common.networkapi.rx.HTTPRequest
import com.xh.common.networkapi.rx.RxNetHelper
import com.xh.gqstu.classpractice.contract.WeakKnowledgePointsContract
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy
import io.reactivex.Single

class WeakKnowledgePointsModel : BaseBrushRxApiImpl(), WeakKnowledgePointsContract.Model {
    override fun getList(examId: String): Single<NodeAnalyzeResponse> {
        // Callers receive UserEmptyException through the Single's error path rather than an
        // exception thrown from this call.
        return if (UserManager.getInstance().isEmpty) {
            Single.error(UserEmptyException())
        } else {
            val request = HTTPRequest.sendGet("/api/v1/train/users/$userId/note/list")
                .setData(mapOf("examId" to examId))
            val proxy: XHRequestOkHttpProxy = request.create()
            // The anonymous TypeToken subclass keeps the full type at runtime so RxNetHelper can
            // parse the body into NodeAnalyzeResponse.
            val type = object : TypeToken<NodeAnalyzeResponse>() {}.type
            RxNetHelper.convertRxRequest(proxy, type)
        }
    }
}
