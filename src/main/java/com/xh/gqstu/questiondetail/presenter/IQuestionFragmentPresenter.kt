/*
 * Presenter contract for a single question page: loading, reporting the shown topic id, labels,
 * wrong reasons, and saving annotation and tag changes locally.
 */
package com.xh.gqstu.questiondetail.presenter

import com.xh.xhcore.common.base.IBasePresenter

import java.util.ArrayList

interface IQuestionFragmentPresenter : IBasePresenter {
    fun loadData()
    fun getCurShowTopicId() : String?
    fun setLabelData()
    fun saveInfoToLocal(newStuAnnotationPath: String?, tagSet: ArrayList<Int>?, annotationChange: Boolean, tagSetChange: Boolean)
    fun updateWrongReasonList()
}
