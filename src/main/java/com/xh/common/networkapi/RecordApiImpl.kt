/*
 * Builds growth-record requests and hands them to the inherited getRequest: a paged list for the
 * current user, and one examine entry's content by id. One lazily built instance is shared, and
 * both calls pass the same request code.
 */
package com.xh.common.networkapi

import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.IntegralDetail
import com.xh.common.networkapi.response.RecordListResponese
import java.util.HashMap
import kotlin.LazyThreadSafetyMode

class RecordApiImpl : BaseBrushApiImpl(), IRecordApi {

    companion object {
        /**
         * Built on first access; SYNCHRONIZED gives concurrent first readers the same object.
         */
        val instance: RecordApiImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RecordApiImpl() }
    }

    /**
     * 成长记录
     */
    override fun getRecordList(page: Int, listener: AbstractOnApiListener<RecordListResponese>) {
        // With no logged-in user nothing is sent and the listener is never called.
        if (UserManager.getInstance().isNotEmpty()) {
            val url = String.format("/api/v1/student/%s/integral/list", UserManager.getInstance().userId);
            var params = HashMap<String, String>();
            params.put("page", page.toString())
            params.put("pageSize", "20")
            getRequest("SA101018", url, params, listener)
        }
    }

    /**
     * 成长记录详情
     */
    override fun getRecordDetail(examineId: String, listener: AbstractOnApiListener<IntegralDetail>) {
        val url = String.format("/api/v1/admin/examine/%s/content", examineId);
        getRequest("SA101018", url, null, listener)
    }
}
