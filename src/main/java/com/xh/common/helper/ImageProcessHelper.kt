/*
 * Queries and records a per-user allowance for image operations, selected by an integer type,
 * against one endpoint whose path carries the current user id. requestImageProcessCount reads the
 * allowance and reduces the response to a (Boolean, String) callback saying whether that type is
 * enabled. submitImageProcessCount posts the type to the same URL. The three check methods answer
 * success at once, with no request.
 */
package com.xh.common.helper

import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.RecognizeCountBean
import com.xh.common.bean.SubmitBean
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import java.util.Locale

class ImageProcessHelper : BaseBrushApiImpl() {
    fun requestImageProcessCount(
        type: Int,
        callback: (Boolean, String) -> Unit
    ) {
        val userId = UserManager.getInstance().userId
        // The user id fills the single %s slot, so id 42 gives
        // /api/v1/collect/user/42/offline/pic/optimization/function.
        val url = String.format(Locale.getDefault(), URL_RECOGNIZE_COUNT, userId)
        val params = mapOf("type" to type)
        getRequest("SA101018", url, params, object : AbstractOnApiListener<RecognizeCountBean>() {
            override fun onSuccess(data: RecognizeCountBean?) {
                if (data == null) {
                    callback(false, "网络错误")
                    return
                }

                val list = data.picOptimizationDtoList
                // A null or empty list, or no entry matching type, is reported as failure with the
                // generic network-error message.
                if (list?.isNotEmpty() == true) {
                    val dto = list.firstOrNull { it.type == type }
                    if (dto == null) {
                        callback(false, "网络错误")
                        return
                    }
                    // enable true pairs with an empty message; false pairs with the used-up
                    // message.
                    callback.invoke(dto.enable, if (dto.enable) "" else "今日次数已用完")
                } else {
                    callback(false, "网络错误")
                }
            }

            override fun onError(bean: RequestFailBean?) {
                // Falls back to an empty message when the failure bean or its message is null.
                callback(false, bean?.businessErrorMsg ?: "")
            }
        })
    }

    fun submitImageProcessCount(
        type: Int,
        callback: AbstractOnApiListener<RecognizeCountBean>? = null
    ) {
        val userId = UserManager.getInstance().userId
        val url = String.format(Locale.getDefault(), URL_RECOGNIZE_COUNT, userId)
        postRequest("SA101018", url, SubmitBean(type), callback)
    }

    fun checkRecognize(callback: (Boolean, String) -> Unit) {
        callback.invoke(true, "")
    }

    fun checkRectify(callback: (Boolean, String) -> Unit) {
        callback.invoke(true, "")
    }

    fun checkErase(callback: (Boolean, String) -> Unit) {
        callback.invoke(true, "")
    }

    companion object {
        const val RECOGNIZE_TYPE = 1
        const val ERASE_TYPE = 2
        const val RECTIFY_TYPE = 3
        val URL_RECOGNIZE_COUNT =
            "/api/v1/collect/user/%s/offline/pic/optimization/function"
    }
}
