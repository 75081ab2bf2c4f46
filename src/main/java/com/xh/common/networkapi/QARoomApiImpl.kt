/*
 * Uploads topics to an answer-room task and lists the topics already uploaded, with both requests
 * tagged "SA104021". Each path is built from answerRoomId, the current user id and taskId. A call
 * runs only when checkUserNotEmpty is true. Each method relays results to the caller's listener
 * through an anonymous wrapper that calls onSuccess and onError.
 */
package com.xh.common.networkapi

import com.xh.android.bean.RequestFailBean
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.ResTopics
import com.xh.wronganswer.base.BaseResultBean

object QARoomApiImpl : BaseBrushApiImpl() {

    /**
     * 上传题目
     */
    fun upLoadTopic(answerRoomId:Long,taskId: Long,params: Any, listener: AbstractOnApiListener<String>){
        if (checkUserNotEmpty()) {
            // params is typed Any and is forwarded as the POST body without checks.
            postRequest("SA104021", "/api/v1/answerRoom/$answerRoomId/stu/${UserManager.getInstance().userId.toString()}/task/$taskId/topic",
                        params, object : AbstractOnApiListener<String>() {
                            override fun onSuccess(data: String?) {
                                listener.onSuccess(data)
                            }

                            override fun onError(requestFailBean: RequestFailBean?) {
                                listener.onError(requestFailBean)
                            }
                        })
        }
    }

    /**
     * 获取上传列表
     */
    fun getUploadTopicList(answerRoomId:Long,taskId:Long,listener:AbstractOnApiListener<BaseResultBean<List<ResTopics>>>){
        if (checkUserNotEmpty()) {
            // Reads the "uploaded" subpath of the topic route that upLoadTopic posts to, passing
            // null for the query.
            getRequest("SA104021", "/api/v1/answerRoom/$answerRoomId/stu/${UserManager.getInstance().userId.toString()}/task/$taskId/topic/uploaded"
                    ,null, object : AbstractOnApiListener<BaseResultBean<List<ResTopics>>>(){
                override fun onSuccess(data: BaseResultBean<List<ResTopics>>?) {
                    listener.onSuccess(data)
                }

                override fun onError(bean: RequestFailBean?) {
                    listener.onError(bean)
                }
            })
        }
    }

}
