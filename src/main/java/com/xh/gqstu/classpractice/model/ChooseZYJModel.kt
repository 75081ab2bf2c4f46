/*
 * Wraps two calls on ClassPracticeApiImpl and passes each result to the listener the caller
 * supplies. Work configuration results go through unchanged. Catalog results are first processed
 * on an IO thread by handleCatalogList, and only then handed back on the main thread. Errors from
 * either call go straight to the caller's listener.
 */
package com.xh.gqstu.classpractice.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.WorkCatalogResponse
import com.xh.common.networkapi.response.WorkFilterResponse

class ChooseZYJModel{
    /**
     * Success and error both go through unchanged, so the caller sees the same data or
     * RequestFailBean the API produced.
     */
    fun getWorkConfig(callback:AbstractOnApiListener<WorkFilterResponse>){
        ClassPracticeApiImpl.getWorkConfig(object:
            AbstractOnApiListener<WorkFilterResponse>(){
            override fun onSuccess(data: WorkFilterResponse?) {
                callback.onSuccess(data)
            }
            override fun onError(bean: RequestFailBean?) {
                callback.onError(bean)
            }
        })
    }

    fun getCatalogList(subjectId:Int,grade:Int,textBookId:Int,
                       callback:AbstractOnApiListener<WorkCatalogResponse>){
        ClassPracticeApiImpl.getCatalogList(subjectId,grade,textBookId,
            object:AbstractOnApiListener<WorkCatalogResponse>(){
            override fun onSuccess(data: WorkCatalogResponse?) {
                // 目录在IO线程处理，结果回到主线程
                RxBusinessHelper.runIo {
                    // When data is null, processing is skipped, but the callback below still fires
                    // with null.
                    data?.handleCatalogList()
                    // This runs inside the IO block, so the caller is notified only after
                    // handleCatalogList has finished changing the response.
                    RxBusinessHelper.runMain {
                        callback.onSuccess(data)
                    }
                }
            }
            override fun onError(bean: RequestFailBean?) {
                callback.onError(bean)
            }
        })
    }
}
