/*
 * Presenter contract for the question detail screen: load the list, upload annotations, open
 * re-answering, and test a position's question.
 */
package com.xh.gqstu.questiondetail.presenter

import android.app.Activity

import com.xh.xhcore.common.base.IBasePresenter

interface IQuestionDetailPre : IBasePresenter {
    fun loadData()
    fun uploadData()
    fun startAnswerQuestionActivity(activity: Activity, currQuestonId: String?)

    fun isCurrentKeTang(position: Int): Boolean
}
