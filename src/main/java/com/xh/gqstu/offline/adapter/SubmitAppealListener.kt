package com.xh.gqstu.offline.adapter

import android.util.Log
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener

/**
 * SubmitAppeal监听
 */
internal class SubmitAppealListener(
    private val question: OffLineQuestion,
    private val holder: OffLineQuestionAdapter.OffLineQuestionHolder
) : AbstractOnApiListener<String?>() {
    override fun onSuccess(data: String?) {
        Log.d("xhhyj", "提交申诉成功,questionId:${question.questionId}")
        // On success, the question is marked as appealing (1) locally so the item redraws without
        // reloading. The returned string is ignored.
        question.appealStatus = 1
        holder.notifyChanged(question)

    }
    override fun onError(bean: RequestFailBean?) {
        Log.d("xhhyj", "提交申诉失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
        ToastUtils.showLong("提交申诉失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
    }
}
