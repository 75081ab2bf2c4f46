/*
 * View contract for the question detail screen: it takes the question list with its start index,
 * reload requests and the added-to-review signal.
 */
package com.xh.gqstu.questiondetail.ui

import com.xh.android.base.BaseView
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData

import java.util.ArrayList

interface IQuestionDetailView : BaseView {
    fun setData(topicBeans: ArrayList<QuestionDetailData>, defaultIndex: Int)
    // 强制重加载
    fun forceLoadData()
    // 加入复习
    fun setAddReviewed()
}
