/*
 * Sends export, mail and export-list requests for the current user through the BaseBrushApiImpl
 * helpers, each tagged "SA101018" with the inherited userId formatted into the path. Every call is
 * skipped silently when checkUserNotEmpty returns false. Listeners are passed to the helpers
 * unwrapped. A lazily created companion instance gives callers one shared object.
 */
package com.xh.common.networkapi

import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.common.networkapi.request.SendMailRequest
import com.xh.common.networkapi.response.ExportListResponse
import com.xh.common.networkapi.response.ExportResponse
import java.util.Locale
import kotlin.LazyThreadSafetyMode

/**
 * 导出的接口
 */
class ExportApiImpl : BaseBrushApiImpl(), ExportApi {

    /**
     * 导出接口
     */
    override fun doExport(exportInfoBean: ExportInfoBean, listener: AbstractOnApiListener<ExportResponse>) {
        if (checkUserNotEmpty()) {
            postRequest("SA101018",
                    String.format(Locale.getDefault(), "/api/v1/export/users/%s", userId),
                    exportInfoBean, listener)
        }

    }

    /**
     * 发送邮件
     */
    override fun sendMail(request: SendMailRequest, listener: AbstractOnApiListener<Boolean>) {
        if (checkUserNotEmpty()) {
            postRequest("SA101018",
                    String.format(Locale.getDefault(), "/api/v1/mail/users/%s", userId),
                    request, listener)
        }
    }

    /**
     * Pages hold a fixed 20 items, so pageIndex 3 requests page "3" with pageSize "20"; pageIndex
     * is sent on without any range check.
     */
    override fun exportList(pageIndex: Int, listener: AbstractOnApiListener<ExportListResponse>) {
        if (checkUserNotEmpty()) {
            getRequest("SA101018",
                    String.format(Locale.getDefault(), "/api/v1/export/users/%s/list", userId),
                             mutableMapOf<String, String>().apply {
                        put("page", pageIndex.toString())
                        put("pageSize", "20")
                    }
                , listener)

        }
    }

    companion object {

        /**
         * 实现单例
         */
        val instance: ExportApiImpl by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
            ExportApiImpl()
        }

    }
}
