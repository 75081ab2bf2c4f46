/*
 * Sends the current user's practice requests through the inherited getRequest, postRequest and
 * patchRequest helpers, all tagged "SA101018", with UserManager's userId in each path. Every
 * public method first calls checkUserNotEmpty; when it returns false, no request is sent and the
 * caller's callback is never invoked. Four methods wrap the caller's callback in an anonymous
 * listener that passes results on via callback.success and errors via callback.onError.
 * getTextbookCatalogList hands its callback straight to getRequest. The object keeps no state of
 * its own, so calls have no required order.
 */
package com.xh.common.networkapi

import com.xh.android.bean.RequestFailBean
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.TextbookCatalogReq
import com.xh.common.networkapi.response.WorkCatalogResponse
import com.xh.common.networkapi.response.WorkFilterResponse

object ClassPracticeApiImpl : BaseBrushApiImpl() {

    /**
     * 获取作业配置
     */
    fun getWorkConfig(callback: AbstractOnApiListener<WorkFilterResponse>) {
        if (checkUserNotEmpty()) {
            // The config path embeds the user id and sends an empty query map, so the server sees
            // no filters.
            getRequest("SA101018", "/api/v1/train/users/${UserManager.getInstance().userId}/work/config",
                    mutableMapOf(), object : AbstractOnApiListener<WorkFilterResponse>(){
                override fun onSuccess(data: WorkFilterResponse) {
                    callback.success(data)
                }

                override fun onError(bean: RequestFailBean?) {
                    callback.onError(bean)
                }
            })
        }
    }

    /**
     * 获取作业执行记录目录信息
     */
    fun getCatalogList(subjectId: Int, grade: Int, textBookId: Int, callback: AbstractOnApiListener<WorkCatalogResponse>) {
        if (checkUserNotEmpty()) {
            val path = "/api/v1/train/users/${UserManager.getInstance().userId}/work/catalog/list"
                // All three filters are always sent as strings, for example subjectId 2, grade 7
                // and textBookId 15 become "2", "7" and "15".
                val query = mutableMapOf<String, String>().apply {
                    put("subjectId", subjectId.toString())
                    put("grade", grade.toString())
                    put("textBookId", textBookId.toString())
                }
            getRequest("SA101018", path, query, object : AbstractOnApiListener<WorkCatalogResponse>() {
                override fun onSuccess(data: WorkCatalogResponse?) {
                    callback.success(data)
                }

                override fun onError(bean: RequestFailBean?) {
                    callback.onError(bean)
                }
            })
        }
    }

    /**
     * 获取教材目录信息
     */
    fun <T> getTextbookCatalogList(subjectId: Int, grade: Int, textBookVersion: Int, callback: AbstractOnApiListener<T>) {
        if (checkUserNotEmpty()) {
            val path = "/api/v1/book/catalog/studentId/${UserManager.getInstance().userId}"
                    val query = mutableMapOf<String, String>().apply {
                put("subjectId", subjectId.toString())
                put("grade", grade.toString())
                put("textBookVersion", textBookVersion.toString())
            }
            // The caller's callback goes in unwrapped, so the caller picks the response type T and
            // gets results straight from getRequest.
            getRequest("SA101018", path, query, callback)
        }
    }

    /**
     * 减少抽题
     */
    fun cancelTextbookCatalogWithQuestion(requestParams: TextbookCatalogReq, callback: AbstractOnApiListener<String>) {
        if (checkUserNotEmpty()) {
            // Posts the TextbookCatalogReq body to the same catalog path that
            // getTextbookCatalogList reads, forwarding the String result as is.
            postRequest("SA101018", "/api/v1/book/catalog/studentId/${UserManager.getInstance().userId}", requestParams,
                    object : AbstractOnApiListener<String>(){
                        override fun onSuccess(data: String?) {
                            callback.success(data)
                        }

                        override fun onError(bean: RequestFailBean?) {
                            callback.onError(bean)
                        }
                    })
        }
    }

    /**
     * 增加抽题
     */
    fun addTextbookCatalogWithQuestion(requestParams: TextbookCatalogReq, callback: AbstractOnApiListener<String>) {
        if (checkUserNotEmpty()) {
            // Uses patchRequest on that same catalog path with the same request type; only the
            // HTTP helper differs from cancelTextbookCatalogWithQuestion.
            patchRequest("SA101018", "/api/v1/book/catalog/studentId/${UserManager.getInstance().userId}", requestParams,
                    object : AbstractOnApiListener<String>(){
                        override fun onSuccess(data: String?) {
                            callback.success(data)
                        }

                        override fun onError(bean: RequestFailBean?) {
                            callback.onError(bean)
                        }
                    })

        }
    }

}
