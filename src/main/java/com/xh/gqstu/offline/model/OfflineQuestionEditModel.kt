/*
 * Collects a student's offline questions on the server and requests automatic question supply.
 * Single-question calls first upload one or two local images, build a request from the returned
 * URL and the tag bean, and then post it. The batch call skips uploading and only checks that
 * every item already has an image URL. Results and failures go to the caller's listener. The
 * supply and batch calls put the student ID from UserManager into their request paths.
 */
package com.xh.gqstu.offline.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.OfflineQuestionAutoSupplyBatchReq
import com.xh.common.bean.OfflineQuestionAutoSupplyResponse
import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.common.bean.OffBean
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.OfflineQuestionReqBean
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.xhcore.common.util.JsonUtil
import java.util.Locale

class OfflineQuestionEditModel : IOfflineQuestionEditModel {

    override fun smartAppendSupplement(
        req: OfflineQuestionAutoSupplyBatchReq,
        listener: AbstractOnApiListener<OfflineQuestionAutoSupplyResponse>
    ) {
        // With no logged-in user, no request is made and the listener is never called, so a caller
        // waiting on it gets no reply.
        if (UserManager.getInstance().isEmpty.not()) {
            val id = UserManager.getInstance().userId
            // The user ID fills the %s. For example, ID 42 gives
            // /demo/api/v1/collect/students/42/offline/question/supply.
            val requestApi = String.format(
                Locale.getDefault(),
                "/demo/api/v1/collect/students/%s/offline/question/supply",
                id
            )
            HomeApiImpl.getHomeApi().postRequest(
                "CA107001",
                requestApi,
                req,
                listener
            )
        }
    }

    override fun recordOfflineQuestion(
        sourcePath: String,
        enhancedPath: String,
        it: CacheTagBean,
        listener: AbstractOnApiListener<String>
    ) {
        // Both local paths are uploaded in one batch. The result map is keyed by these same paths,
        // so each remote URL is looked up by its path; a missing map or key gives null.
        val uploadPaths = mutableListOf(sourcePath, enhancedPath)
        NetworkApiFactoryImpl.getInstance().commonApi.batchUploadFile(
            uploadPaths,
            object : AbstractOnApiListener<Map<String, String>>() {
                override fun onSuccess(data: Map<String, String>?) {
                    val sourceUrl = data?.get(sourcePath)
                    val enhancedUrl = data?.get(enhancedPath)
                    addToWrongQuestionBook(
                        sourceUrl,
                        enhancedUrl,
                        it,
                        listener
                    )
                }

                override fun onError(bean: RequestFailBean) {
                    listener.onError(bean)
                }
            })
    }

    override fun recordOfflineQuestion(
        path: String,
        it: CacheTagBean,
        listener: AbstractOnApiListener<String>
    ) {
        NetworkApiFactoryImpl.getInstance().commonApi.uploadFile(
            path,
            object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) {
                    // The uploaded URL arrives as data and becomes the source URL. An empty
                    // enhanced URL is passed because only one image was uploaded.
                    addToWrongQuestionBook(
                        data,
                        enhancedUrl = "",
                        listener = listener,
                        it = it
                    )
                }

                override fun onError(bean: RequestFailBean) {
                    listener.onError(bean)
                }

            }
        )
    }

    override fun recordOfflineQuestionBatch(
        list: List<OfflineQuestionSaveRequest>,
        listener: AbstractOnApiListener<String>
    ) {
        addQuestionsToWrongQuestionBook(list, listener)
    }

    //写入错题本

    private fun addToWrongQuestionBook(
        sourceUrl: String?,
        enhancedUrl: String? = null,
        it: CacheTagBean,
        listener: AbstractOnApiListener<String>
    ) {
        // A null or empty source URL means the upload failed, so the listener gets an error with a
        // custom message and nothing is posted.
        if (sourceUrl.isNullOrEmpty()) {
            val error = RequestFailBean().apply {
                customMsg = "图片上传失败"
            }
            listener.onError(error)
            return
        }
        //这里保存图片地址，采用原始图片地址
        val req = OfflineQuestionReqBean(
            tagSortId = mutableListOf(it.sortId),
            mastery = it.mastery,
            enhancedUrl = sourceUrl,
            subjectId = it.subjectId,
            sourceUrl = sourceUrl,
            wrongReasons = it.wrongReasonList ?: arrayListOf()
        )
        // In the request built above, both image fields hold sourceUrl. The tag bean supplies one
        // sort ID as a one-item list, plus mastery, subject and wrong reasons, which default to an
        // empty list when null.
        HomeApiImpl.getHomeApi().collectOfflineQuestion(req, object :
            AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                // The reply JSON is parsed into OffBean, its url is set to the uploaded source
                // URL, and the JSON is serialized again and handed on. A null reply is passed
                // through unchanged.
                if (data != null) {
                    val offBean = JsonUtil.parseObject(data, OffBean::class.java)
                    offBean?.url = sourceUrl
                    listener.onSuccess(JsonUtil.toJsonString(offBean))
                } else {
                    listener.onSuccess(data)
                }
            }

            override fun onError(bean: RequestFailBean) {
                listener.onError(bean)
            }

        })

    }

    //批量提交
    private fun addQuestionsToWrongQuestionBook(
        list: List<OfflineQuestionSaveRequest>,
        listener: AbstractOnApiListener<String>
    ) {
        // The return inside forEach leaves the whole method. The first item without an offlineUrl
        // therefore sends one error and no item is posted. An empty list goes straight to the
        // batch post.
        list.forEach {
            if (it.offlineUrl.isNullOrEmpty()) {
                val error = RequestFailBean().apply {
                    customMsg = "图片上传失败"
                }
                listener.onError(error)
                return
            }
        }
        collectOfflineQuestionBatch(list, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                listener.onSuccess(data)
            }

            override fun onError(bean: RequestFailBean) {
                listener.onError(bean)
            }
        })
    }

    /**
     * 批量收录离线题目
     */
    fun collectOfflineQuestionBatch(
        offLineQuestions: List<OfflineQuestionSaveRequest>,
        listener: AbstractOnApiListener<String>
    ) {
        // This uses the same user guard as the supply call, so with no user the listener is never
        // called. Otherwise the whole list is posted as the body.
        if (UserManager.getInstance().isEmpty.not()) {
            val id = UserManager.getInstance().userId
            val requestApi = String.format(
                Locale.getDefault(),
                "/demo/api/v1/collect/students/%s/offline/question/batch",
                id
            )
            HomeApiImpl.getHomeApi().postRequest(
                "CA107001",
                requestApi,
                offLineQuestions,
                listener
            )
        }
    }
}
