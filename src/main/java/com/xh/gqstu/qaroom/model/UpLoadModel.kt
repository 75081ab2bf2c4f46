/*
 * Uploads collected questions in two steps. Local big-bitmap files are batch uploaded first, then
 * the returned URLs are paired with question ids and submitted to the answer-room task. A
 * file-upload failure goes straight to the caller's listener, and the submission reports through
 * that same listener.
 */
package com.xh.gqstu.qaroom.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.QARoomApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.qaroom.dto.StuSubmitTopicParam

object UpLoadModel {
    fun recordOnlineQuestion(answerRoomId : Long, taskId: Long, sourceType:Int, sources: List<CollectedQuestionBean>, listener: AbstractOnApiListener<String>) {
        // Paths keep source order, because the success handler matches them back to sources by
        // index. A missing path becomes an empty string.
        val list = mutableListOf<String>()
        sources.forEach { source ->
            list.add(source.bigBitmapPath ?:"")
        }

        NetworkApiFactoryImpl.getInstance().commonApi.batchUploadFile(list,object : AbstractOnApiListener<Map<String,String>>(){
            override fun onSuccess(datas: Map<String, String>?) {
                val params = mutableListOf<StuSubmitTopicParam>()
                // Each local path is looked up in the result map, and an absent key gives an empty
                // topic URL.
                list.forEachIndexed { index, url->
                    params.add(StuSubmitTopicParam(
                            code = sources[index].questionId ?:"",
                            questionId = sources[index].questionId ?:"",
                            sourceType = sourceType,
                            topicUrl = datas?.get(url) ?:""
                    ))
                }

                upLoadTopic(answerRoomId,taskId,params,listener)
            }

            override fun onError(bean: RequestFailBean) {
                listener.onError(bean)
            }
        })



    }



    fun upLoadTopic(answerRoomId : Long, taskId:Long, params: MutableList<StuSubmitTopicParam>,listener: AbstractOnApiListener<String>){
            QARoomApiImpl.upLoadTopic(answerRoomId,taskId,params,listener)
    }
}
