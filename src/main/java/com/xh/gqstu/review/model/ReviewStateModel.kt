/*
 * Asks the server whether a question is already in the user's review plan and passes the Boolean
 * reply, which may be null, to the success callback.
 */
package com.xh.gqstu.review.model

import android.util.Log
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import java.util.HashMap
import java.util.Locale

/**
 * 检查题目是否被复习计划的逻辑类
 */
class ReviewStateModel{

    /**
     * 检查题目是否被复习计划
     * @param questionId 题目id
     */
    fun checkReviewState(questionId: String, success:(Boolean?) -> Unit){
        val userId = UserManager.getInstance().longUserId
        val apiPath = String.format(Locale.getDefault(), "/api/v1/repeat/learn/studentId/%s/status", userId)
        val dataMap = HashMap<String, String>()
        dataMap["questionId"] = questionId
        // The callback runs only on success. On an error it is never called, and a toast shows the
        // error code and message instead, so the caller gets no result at all.
        ClassPracticeApiImpl.getRequest("SA101018", apiPath, dataMap, object : AbstractOnApiListener<Boolean>() {
            override fun onSuccess(data: Boolean?) {
                success.invoke(data)
            }
            override fun onError(bean: RequestFailBean?) {
                ToastUtils.showShort("code:${bean?.errorCode} msg:${bean?.businessErrorMsg}")
                Log.d("ReviewStateModel","获取题目是否加入复习计划失败")
            }
        })

    }

}
