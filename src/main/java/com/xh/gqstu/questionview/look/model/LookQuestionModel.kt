/*
 * Loads one question's content through QuestionManager and then asks the common API which of the
 * given ids have a micro-lecture. It hands the caller's listener a list of QuestionBean built by
 * QuestionUtils from that id. getMicroLecture is started only from the content success callback,
 * so the micro-lecture check always follows a successful content load. A failed micro-lecture
 * lookup is still reported as success, with no flags set. The class also passes listening-file
 * downloads through to ResourceDownloadManager.
 */
package com.xh.gqstu.questionview.look.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.QuestionBean
import com.xh.common.manager.QuestionManager
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.QuestionUtils

class LookQuestionModel {
    /**
     * 获取题目内容
     */
    fun getQuestionContent(questionId: String, listener: AbstractOnApiListener<List<QuestionBean>>) {

        // QuestionManager takes a list of ids, so the single id is wrapped in a one-element list.
        val questionList = java.util.ArrayList<String>()
        questionList.add(questionId)

        QuestionManager.instance.getQuestionContent(questionList, object : QuestionManager.QuestionContentCallback {
            override fun onSuccess() {
                getMicroLecture(questionId, listener)
            }

            override fun onError(bean: RequestFailBean?, failMsg: String?) {
                // A ready fail bean is passed on as is; a bare message is wrapped in a new
                // RequestFailBean as its tip info. When both are null, no callback reaches the
                // listener.
                if (bean != null) {
                    listener.onError(bean)
                } else if (failMsg != null) {
                    val failBean = RequestFailBean()
                    failBean.setTipInfo(failMsg)
                    listener.onError(failBean)
                }
            }
        })
    }

    /**
     * 获取微课
     */
    fun getMicroLecture(questionId: String, listener: AbstractOnApiListener<List<QuestionBean>>){
        val questionIds = LinkedHashSet<String>()
        questionIds.add(questionId)
        NetworkApiFactoryImpl.getInstance().commonApi.getQuestionIdsOfMicroLecture(questionIds, object : AbstractOnApiListener<List<String>>() {
            override fun onSuccess(data: List<String>?) {
                // The beans are rebuilt from the id. hasMicroLecture is true only for a bean whose
                // id is in the returned list, so for data ["a"], bean "a" is flagged and any other
                // bean is set false. Null data leaves the flags as built.
                val beans = QuestionUtils.buildQuestionBeanList(questionId)
                if (data != null) {
                    for (bean in beans) {
                        bean.hasMicroLecture = data.contains(bean.getQuestionId ())
                    }
                }
                listener.onSuccess(beans)
            }

            override fun onError(bean: RequestFailBean?) {
                // On error the same beans are delivered through onSuccess without micro-lecture
                // flags, so the question can still be shown.
                val beans = QuestionUtils.buildQuestionBeanList(questionId)
                listener.onSuccess(beans)
            }
        })
    }

    /**
     * 下载听力文件
     */
    fun downloadListeningFile(listeningUrl: String?, listener: ResourceDownloadManager.ResourceDownloadListener){
        // A new ResourceDownloadManager is created for each download.
        ResourceDownloadManager().downloadListenerFile(listeningUrl, listener)
    }
}
