/*
 * Handles the reply to the remaining-appeal-count request for one question. A positive count opens
 * the holder's appeal dialog, any other count shows a used-up toast, and a failed request is
 * logged and toasted with its error code and message.
 */
package com.xh.gqstu.offline.adapter

import android.util.Log
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener

/**
 * 获取剩余申诉次数的监听
 */
internal class ExamineCountListener(
    private val holder: OffLineQuestionAdapter.OffLineQuestionHolder,
    private val question: OffLineQuestion
) : AbstractOnApiListener<Int?>() {
    override fun onSuccess(data: Int?) {
        Log.d("xhhyj", "获取剩余申诉次数成功！data:$data")
        // A null count is treated like zero, so both give the same used-up toast. For example, 3
        // opens the dialog, while 0 or -1 do not.
        if (data == null) {
            ToastUtils.showLong("本月申诉次数已用完")
        } else {
            when {
                data > 0 -> {
                    holder.showAppealDialog(data, question)
                }
                else -> {
                    ToastUtils.showLong("本月申诉次数已用完")
                }
            }
        }
    }
    override fun onError(bean: RequestFailBean?) {
        Log.d("xhhyj", "获取剩余申诉次数失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
        ToastUtils.showLong("获取剩余申诉次数失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
    }
}
