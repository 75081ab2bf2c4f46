/*
 * Sends the pending time report held by AppManager to the server for the current user, and clears
 * it only after the server accepts it.
 */
package com.xh.gqstu.duration

import com.xh.android.bean.RequestFailBean
import com.xh.common.app.AppManager
import com.xh.common.bean.WeekTimeRequest
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xh.xhcore.common.util.JsonUtil
import kotlin.jvm.JvmStatic

object DurationApi : BaseBrushApiImpl() {

    @JvmStatic
    @JvmOverloads
    fun upload(callback: AbstractOnApiListener<String>? = null) {
        val request: WeekTimeRequest? = AppManager.getRequest()
        // With no pending report, the caller gets a failure with a null bean and nothing is sent.
        if (request == null) {
            callback?.onError(null)
            return
        }
        // Without a user, nothing is sent and the callback is never invoked.
        if (UserManager.getInstance().isNotEmpty()) {
            val userId = UserManager.getInstance().userId
            // For userId 42, the path becomes /api/v1/message/users/42/week/time.
            val url = String.format("/api/v1/message/users/%s/week/time", userId)
            postRequest("SA101018", url, request, object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String) {
                    AppManager.clear()
                    callback?.success(data)
                }

                // On failure AppManager.clear is skipped, so its state is left for a later upload.
                override fun onError(bean: RequestFailBean?) {
                    LogUtils.e(JsonUtil.toJsonString(bean))
                    callback?.onError(bean)
                }
            })
        }
    }
}
