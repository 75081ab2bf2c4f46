/*
 * Drives the question detail screen from its launching Intent: the question list, start index and
 * subject id are read at construction, and loadData hands them to the view. Review-plan,
 * annotation and collection requests go through models with listeners that report back by toast or
 * view call. Re-answering routes to the redo screen. Every view call is skipped while mView is
 * null.
 */
package com.xh.gqstu.questiondetail.presenter.impl

import android.app.Activity
import android.content.Intent

import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.Task
import com.xh.gqstu.AppRouter
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.questiondetail.model.IQuestionDetailModel
import com.xh.gqstu.questiondetail.model.impl.QuestionDetailModel
import com.xh.gqstu.questiondetail.presenter.IQuestionDetailPre
import com.xh.gqstu.questiondetail.ui.IQuestionDetailView
import com.xh.gqstu.questiondetail.utils.DetailDbUtils
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.AddReviewReq
import com.xh.xhcore.common.http.strategy.LogUtils

class QuestionDetailPresenter constructor(val intent: Intent) :
    BasePresenter<IQuestionDetailView>(), IQuestionDetailPre {

    private val questionDetailModel: IQuestionDetailModel = QuestionDetailModel()
    /**
     * Falls back to 0 when the extra is absent, and is not checked against the list size.
     */
    private var defaultIndex: Int = intent.getIntExtra("question_detail_show_index", 0)
    private var allShowDataIds: ArrayList<QuestionDetailData>
    var subjectId: Int
    /**
     * Shared by addReview: success toasts and marks the view as added, while failure toasts the
     * code and message, printing null when bean is null.
     */
    val addListener = object : AbstractOnApiListener<String>() {
        override fun onSuccess(data: String?) {
            ToastUtils.showShort("已加入复习计划")
            mView?.setAddReviewed()
        }

        override fun onError(bean: RequestFailBean?) {
            ToastUtils.showShort("加入复习计划失败 code:${bean?.errorCode} msg:${bean?.businessErrorMsg}")
        }
    }

    init {
        // The extra must be present, because casting a missing (null) extra to this non-null type
        // throws during construction.
        allShowDataIds = intent.getSerializableExtra("question_detail_show_data") as ArrayList<QuestionDetailData>
        subjectId = intent.getIntExtra("KEY_SUBJECT_ID", 0)
        // A zero subject id is only logged, and later requests still send 0.
        if (subjectId == 0) {
            LogUtils.e("Detail", "接收到的subjectId为0")
        }
    }

    override fun loadData() {
        mView?.setData(allShowDataIds, defaultIndex)
    }

    override fun uploadData() {
        // Both callbacks are empty, so the upload's outcome never reaches the view.
        Task.getInstance().executor {
            questionDetailModel.uploadAnnotations(subjectId, object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) {
                }

                override fun onError(bean: RequestFailBean?) {
                }
            })
        }
    }

    fun addReview(curPos: Int) {
        // curPos must be a valid index into allShowDataIds, and the reply goes to addListener.
        AddReviewModel.addReview(AddReviewReq(0, null, allShowDataIds[curPos].questionId, subjectId), addListener)
    }

    fun completeReview(ids: List<String>, reviewed: Int, callback: AbstractOnApiListener<String>) {
        AddReviewModel.completeReview(ids, reviewed, callback)
    }

    // 进入重答页
    override fun startAnswerQuestionActivity(activity: Activity, currQuestonId: String?) {
        val reAnswerList = intent.getSerializableExtra("REANSWER_QUESTION_LIST") as? ArrayList<*>
        if (reAnswerList.isNullOrEmpty()) {
            ToastUtils.showShort("题目答案已被老师关闭，不可重答")
            return
        } else {
            // curIndex stays -1 unless a ReDoQuestionBean's questionId equals currQuestonId. index
            // counts every element, and a later match overwrites an earlier one. With ids [a, b,
            // c] and current b, curIndex is 1.
            var curIndex = -1
            var index = 0
            val bean = arrayListOf<ReDoQuestionBean>()
            reAnswerList.forEach {
                if (it is ReDoQuestionBean) {
                    if (it.questionId == currQuestonId) curIndex = index
                    bean.add(it)
                }
                index++
            }
            if (curIndex == -1) {
                ToastUtils.showShort("题目答案已被老师关闭，不可重答")
                return
            }
            AppRouter.nextRedoQuestion(activity, subjectId, bean, curIndex)
        }
    }

    // 判断当前题目是不是课堂习题
    override fun isCurrentKeTang(position: Int): Boolean {
        // Any subject other than 2 or 4 returns false without a database lookup.
        if ((subjectId != 2) && (subjectId != 4)) return false
        // For example, size 5 with position 5 returns false instead of throwing.
        if (allShowDataIds.size <= position) return false
        val questionBean = DetailDbUtils.getQuestionById(subjectId, allShowDataIds[position].questionId)
        return (questionBean != null && questionBean.scene == 3)
    }

    // 判断是否加入复习计划
    fun isAddReview(position: Int): Boolean {
        // True only while lastRepeatLearnTime is later than now in epoch milliseconds, and
        // position must be a valid index.
        return (System.currentTimeMillis() < allShowDataIds[position].lastRepeatLearnTime)
    }

    fun getCollectQuestionByUpdateTime() {
        mView?.showProgress()
        // Both outcomes hide the progress. Success ignores the returned list and asks the view to
        // reload, while failure passes the error on.
        CollectionQuestionHelper.getCollectQuestionByUpdateTime(object : AbstractOnApiListener<List<CollectQuestion>>(){
            override fun onSuccess(data: List<CollectQuestion>?) {
                mView?.hideProgress()
                mView?.forceLoadData()
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }

}
