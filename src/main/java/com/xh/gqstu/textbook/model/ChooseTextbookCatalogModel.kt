/*
 * Wraps three ClassPracticeApiImpl calls and hands each result to the caller's listener. A
 * catalog-list fetch first runs handleCatalogList on the response on an IO thread, then delivers
 * it on the main thread. The add and cancel calls pass their success and error results straight
 * through.
 */
package com.xh.gqstu.textbook.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.TextbookCatalogReq
import com.xh.common.networkapi.response.TextbookCatalogResponse

class ChooseTextbookCatalogModel {
    fun getCatalogList(subjectId: Int, grade: Int, textBookId: Int,
                       callback: AbstractOnApiListener<TextbookCatalogResponse>) {
        // If data is null, handleCatalogList is skipped and the caller still gets onSuccess(null).
        ClassPracticeApiImpl.getTextbookCatalogList(subjectId, grade, textBookId, object : AbstractOnApiListener<TextbookCatalogResponse>() {
            override fun onSuccess(data: TextbookCatalogResponse?) {
                // Process the catalog list off the main thread, then deliver the result on the main thread
                RxBusinessHelper.runIo {
                    data?.handleCatalogList()
                    RxBusinessHelper.runMain {
                        callback.onSuccess(data)
                    }
                }
            }

            // Failures skip the IO/main hop, so onError reaches the caller on whatever thread the
            // API listener uses.
            override fun onError(bean: RequestFailBean) {
                callback.onError(bean)
            }
        })
    }

    /**
     * Cancel and add take the same request type and differ only in the endpoint they call; the
     * String payload is forwarded unchanged.
     */
    fun cancelTextbookCatalog(requestParams: TextbookCatalogReq, callback: AbstractOnApiListener<String>) {
        ClassPracticeApiImpl.cancelTextbookCatalogWithQuestion(requestParams, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                callback.onSuccess(data)
            }

            override fun onError(bean: RequestFailBean) {
                callback.onError(bean)
            }
        })
    }

    fun addTextbookCatalog(requestParams: TextbookCatalogReq, callback: AbstractOnApiListener<String>) {
        ClassPracticeApiImpl.addTextbookCatalogWithQuestion(requestParams, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                callback.onSuccess(data)
            }

            override fun onError(bean: RequestFailBean) {
                callback.onError(bean)
            }
        })
    }
}
