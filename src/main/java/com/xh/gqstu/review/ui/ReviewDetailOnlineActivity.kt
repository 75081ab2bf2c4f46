/*
 * Shows one review question inside the shared question-detail screen and walks a review list to
 * the next due question. initData reads the list, the current question id and the displayable
 * question data from the intent, then setReviewStat stores the matching entry in curItem and sets
 * the review buttons; each page change repeats this. On a successful done-review call, goNext
 * shows the next due question here, opens the offline screen, or reports the end.
 */
package com.xh.gqstu.review.ui

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.questiondetail.presenter.impl.QuestionDetailPresenter
import com.xh.gqstu.questiondetail.ui.impl.QuestionDetailActivity
import com.xh.gqstu.review.bean.SubjectQuestionBean
import com.xh.gqstu.review.bean.SubjectQuestionResBean

class ReviewDetailOnlineActivity(): QuestionDetailActivity()  {
    var item: SubjectQuestionResBean? = null
    var questionId: String? = null
    private var allShowDataIds:ArrayList<QuestionDetailData>?=null
    var curItem: SubjectQuestionBean?=null

    override fun initData() {
        super.initData()
        try {
            // A failing cast or extra here skips every later assignment and setReviewStat, leaving
            // those fields null.
            this.item = (intent.getSerializableExtra("item") as SubjectQuestionResBean)
            questionId = intent.getStringExtra("questionId")
            allShowDataIds = intent.getSerializableExtra("question_detail_show_data") as ArrayList<QuestionDetailData>
            setReviewStat()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun initView() {
        super.initView()
        // The base screen's previous and next buttons are hidden, so moving on happens through
        // goNext.
        findViewById<TextView>(R.id.pre_question)?.visibility = View.GONE
        findViewById<TextView>(R.id.next_question)?.visibility = View.GONE
    }

    override fun onPageSelected(currPosition: Int, totalCount: Int) {
        super.onPageSelected(currPosition, totalCount)
        setReviewStat()
    }

    private fun setReviewStat(){
        findViewById<TextView>(R.id.tv_add_review)?.visibility = View.GONE
        // Only the entry matching questionId updates curItem; with no match, curItem and both
        // buttons keep their earlier state.
        item?.repeatLearnQuestionList?.forEach {
            if (TextUtils.equals(it.questionId,questionId)){
                curItem = it
                // The buttons show only for an unreviewed entry (reviewed == 0) whose day has
                // come: a dateTime of yesterday or today is visible, tomorrow's is hidden. A null
                // dateTime falls back to -1.
                findViewById<LinearLayout>(R.id.ll_had_add_reviewed)?.visibility = if (it.reviewed!=null && it.reviewed==0&& TimeUtils.getStartOfDay(it.dateTime?:-1)<=TimeUtils.getStartOfDay(System.currentTimeMillis())) View.VISIBLE else  View.GONE
                findViewById<TextView>(R.id.tv_shelve)?.visibility = if (it.reviewed!=null&&it.reviewed==0&& TimeUtils.getStartOfDay(it.dateTime?:-1)<=TimeUtils.getStartOfDay(System.currentTimeMillis())) View.VISIBLE else  View.GONE
            }
        }

    }

    override fun goNext() {
        item?.let {item->
            questionId?.let {questionId->
                val list = item.repeatLearnQuestionList!!
                // stop scanning once the current question has been handled
                run loop@{
                    // return@loop leaves the whole run block, so only the first entry matching
                    // questionId is handled.
                    list.forEachIndexed { index, it ->
                        if (TextUtils.equals(questionId,it.questionId)){
                            if (index<list.size-1){
                                val next = list[index+1]
                                // Entries already reviewed, or with no state, are skipped by
                                // moving questionId onto them and recursing. With A current, B
                                // reviewed 1 and C reviewed 0, the second call starts from B and
                                // lands on C.
                                if (next.reviewed == null || next.reviewed != 0) {
                                    this.questionId = next.questionId
                                    //递归
                                    goNext()
                                    return@loop
                                }else{
                                    // A due entry whose offlineFlag is not 0 opens in the offline
                                    // screen, and this screen closes.
                                    if (next.offlineFlag==null||next.offlineFlag!=0){
                                        goOffLine(next)
                                        finish()
                                        return@loop
                                    }else{
                                        next.questionId?.let {questionId->
                                            this.questionId = next.questionId
                                            (presenter as QuestionDetailPresenter).subjectId = next.subjectId?:1
                                            this.setData(this.allShowDataIds!!, getIndex(questionId))
                                        }?: run {
                                            ToastUtils.showLong("next questionId为空")
                                            Log.d("xhhyj","next questionId为空")
                                        }
                                        return@loop
                                    }
                                }
                            }else{
                                // At the end of the list the review buttons are hidden.
                                ToastUtils.showLong("已经是最后一题了")
                                findViewById<LinearLayout>(R.id.ll_had_add_reviewed)?.visibility = View.GONE
                                findViewById<TextView>(R.id.tv_shelve)?.visibility = View.GONE
                            }
                        }
                    }
                }
            }?: run {
                ToastUtils.showLong("questionId为空")
                Log.d("xhhyj","questionId为空")
            }
        } ?: run {
            ToastUtils.showLong("数据为空")
            Log.d("xhhyj","item数据为空")
        }
    }

    /**
     * Returns the index of the last matching entry. It returns 0 when nothing matches or the list
     * is null, so an unknown id shows the first question.
     */
    fun getIndex(questionId:String):Int{
        var i = 0
        allShowDataIds?.forEachIndexed { index, data ->
            if (TextUtils.equals(data.questionId,questionId)){
                i = index
            }
        }
        return i
    }

    fun goOffLine(subjectBean: SubjectQuestionBean){
        // Passes the whole review list with the chosen id; a null questionId throws at !! before
        // the activity starts.
        context.startActivity(Intent(context,ReviewDetailOfflineActivity::class.java).apply {
            putExtra("questionId",subjectBean.questionId!!)
            putExtra("item",item)
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            // Sends only the id of the entry chosen by setReviewStat; if curItem or its id is
            // null, nothing is sent.
            com.xh.study_helper.R.id.tv_had_reviewed -> {
                //点击已完成复习按钮
                val ids = ArrayList<String>()
                curItem?.let {itemBean->
                    itemBean.id?.let { itemId->
                        ids.add(itemId)
                        (presenter as QuestionDetailPresenter).completeReview(
                            ids,1,object:AbstractOnApiListener<String>(){
                                override fun onError(bean: RequestFailBean?) {
                                    ToastUtils.showLong("完成复习调用失败！code:${bean?.errorCode},msg:${bean?.customMsg}")
                                    Log.d("xhhyj","完成复习调用失败！code:${bean?.errorCode},msg:${bean?.customMsg}")
                                }

                                override fun onSuccess(data: String) {
                                    ToastUtils.showLong("已完成复习")
                                    goNext()
                                }

                            })
                    }
                }

            }
        }

    }
}
