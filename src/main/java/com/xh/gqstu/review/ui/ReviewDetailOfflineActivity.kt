/*
 * Shows one offline question from a review list passed in the launching intent and lets the
 * student mark it reviewed or shelve it. initData reads the list into item. setAddReviewed (which
 * setReviewed also calls) records curQuestionId and curItem from the presenter's current question
 * and decides whether the review buttons show. Marking reviewed calls the presenter's
 * completeReview and, on success, goNext; shelving calls goNext directly. goNext finds the next
 * unreviewed entry, loading it here if it is offline or opening ReviewDetailOnlineActivity with
 * the whole list otherwise.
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
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.offline.OfflineQuestionDetailActivity
import com.xh.gqstu.offline.presenter.OfflineQuestionDetailPresenter
import com.xh.gqstu.review.bean.SubjectQuestionBean
import com.xh.gqstu.review.bean.SubjectQuestionResBean

class ReviewDetailOfflineActivity : OfflineQuestionDetailActivity() {




    /**
     * 用于向在线跳转
     */
    var item: SubjectQuestionResBean? = null

    /**
     * Entry of item's list whose questionId matches curQuestionId; set by setAddReviewed, and its
     * id is what the reviewed button sends.
     */
    var curItem: SubjectQuestionBean? = null

    /**
     * 当前显示的questionId
     */
    var curQuestionId: String? = null

    override fun initListener() {
        super.initListener()
        findViewById<TextView?>(R.id.tv_had_reviewed)?.let {
            it.shakeClickNoMsg {
                // If no list entry matched the shown question, curItem is null and the click does
                // nothing.
                curItem?.id?.let { id ->
                    val params = ArrayList<String>()
                    // completeReview takes a list of ids; only the current one is sent.
                    params.add(id)
                    (presenter as OfflineQuestionDetailPresenter).completeReview(
                        params, 1,
                        object : AbstractOnApiListener<String>() {
                            override fun onSuccess(data: String?) {
                                ToastUtils.showLong("已完成复习")
                                // Moves on only after the server call succeeds; on error the
                                // student stays on this question.
                                this@ReviewDetailOfflineActivity.goNext()
                            }

                            override fun onError(bean: RequestFailBean?) {
                                ToastUtils.showLong("完成复习调用失败！code:${bean?.errorCode},msg:${bean?.customMsg}")
                                Log.d("xhhyj", "完成复习调用失败！code:${bean?.errorCode},msg:${bean?.customMsg}")
                            }
                        }
                    )
                }
            }
        }
        findViewById<TextView?>(R.id.tv_shelve)?.let {
            it.shakeClickNoMsg {
                // Shelving skips the question without any server call.
                this@ReviewDetailOfflineActivity.goNext()
            }
        }

    }

    /**
     * Scans repeatLearnQuestionList for curQuestionId and handles the entry after it. Reviewed
     * entries (reviewed != 0) are skipped by advancing curQuestionId and recursing, one call per
     * skipped entry. A null list throws.
     */
    fun goNext() {
        item?.let {
            val list = it.repeatLearnQuestionList!!
            var index = 0
            for (bean in list) {
                // index is incremented before the match test, so on a match it is the position of
                // the following entry; a match at position 0 gives index 1.
                index++
                if (TextUtils.equals(curQuestionId, bean.questionId)) {
                    // True only if a following entry exists; in a 3-entry list a match at position
                    // 2 gives index 3, which fails, so the buttons are hidden instead.
                    if (index <= list.size - 1) {
                        val bean = list[index]
                        if (bean.reviewed != 0) {
                            curQuestionId = bean.questionId
                            goNext()
                        } else {
                            // Any offlineFlag other than 1 opens the online screen and closes this
                            // one.
                            if (bean.offlineFlag != 1) {
                                goOnLine(bean)
                                finish()
                            } else {//去离线显示
                                // Offline path: the stored question is put into the presenter and
                                // reloaded on this same screen; if none is stored, only a toast is
                                // shown.
                                val questionId = bean.questionId!!
                                (presenter as OfflineQuestionDetailPresenter).model.getOffLineQuestion(
                                    questionId
                                )
                                    ?.let { questionBean ->
                                        (presenter as OfflineQuestionDetailPresenter).questionBean =
                                            questionBean
                                        (presenter as OfflineQuestionDetailPresenter).loadData()
                                    } ?: let {
                                    ToastUtils.showLong("questionId为空")
                                    Log.d("xhhyj", "questionId为空")
                                }
                            }
                        }
                        // Ends the scan once the following entry is handled; curQuestionId may
                        // have changed above, so continuing could match again.
                        break
                    } else {
                        ToastUtils.showLong("已经是最后一题了")
                        findViewById<LinearLayout?>(R.id.ll_had_add_reviewed)?.visibility = View.GONE
                        findViewById<TextView?>(R.id.tv_shelve)?.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Builds the online list from entries with offlineFlag == 0 and a non-null id, so showIndex is
     * the target's position in that filtered list; for [offline A, online B, online C] with target
     * C, showIndex is 1.
     */
    private fun goOnLine(subjectBean: SubjectQuestionBean) {
        val showData = ArrayList<QuestionDetailData>()
        val questionId = subjectBean.questionId
        val newQuestionIds = ArrayList<String>()
        item!!.repeatLearnQuestionList?.let {
            it.forEach { bean ->
                if (bean.offlineFlag == 0) {
                    bean.questionId?.let { it1 ->
                        newQuestionIds.add(it1)
                        showData.add(QuestionDetailData(it1, false, false,
                            intent.getLongExtra(ReviewDetailActivity.REVIEW_DETAIL_TIME, -1)).apply {
                                this.subjectId = bean.subjectId?:0
                        })
                    }
                }
            }
        }
        val showIndex = newQuestionIds.indexOf(questionId)
        val intent = Intent(this, ReviewDetailOnlineActivity::class.java)
        intent.putExtra("question_detail_show_data", showData)
        intent.putExtra("question_detail_show_index", showIndex)
        intent.putExtra("KEY_SUBJECT_ID", subjectBean?.subjectId)
        // The whole list is passed on so the online screen can continue through the same review
        // list.
        intent.putExtra("item", item)
        intent.putExtra("questionId", subjectBean.questionId!!)
        startActivity(intent)
    }

    override fun initData() {
        super.initData()
        // A missing or wrong-typed extra throws, is caught and printed; item stays null, so goNext
        // does nothing and setAddReviewed finds no match.
        try {
            item = intent.getSerializableExtra("item") as SubjectQuestionResBean
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun update(offLineQuestion: OffLineQuestion?) {
        super.update(offLineQuestion)
        // This screen always hides the add-to-review button after the parent's update.
        findViewById<TextView?>(R.id.tv_add_review)?.visibility = View.GONE
    }

    override fun setAddReviewed() {
        super.setAddReviewed()

        val questionBean = (presenter as OfflineQuestionDetailPresenter).questionBean
        // Read from the presenter so it follows questions loaded in place by goNext.
        curQuestionId = questionBean?.questionId

        item?.let { resBean ->
            resBean.repeatLearnQuestionList!!.forEach {
                if (TextUtils.equals(curQuestionId, it.questionId)) {
                    curItem = it
                    // The layout and the shelve button below show only when the entry is
                    // unreviewed and due today or earlier, compared by start of day; a null
                    // dateTime counts as -1, and an entry due tomorrow hides both.
                    findViewById<LinearLayout?>(R.id.ll_had_add_reviewed)?.let { layout ->
                        if (it.reviewed == 0 && TimeUtils.getStartOfDay(
                                it.dateTime ?: -1
                            ) <= TimeUtils.getStartOfDay(System.currentTimeMillis())
                        ) {
                            layout.visibility = View.VISIBLE
                        } else {
                            layout.visibility = View.GONE
                        }
                    }
                    findViewById<TextView?>(R.id.tv_shelve)?.let { textView ->
                        if (it.reviewed == 0 && TimeUtils.getStartOfDay(
                                it.dateTime ?: -1
                            ) <= TimeUtils.getStartOfDay(System.currentTimeMillis())
                        ) {
                            textView.visibility = View.VISIBLE
                        } else {
                            textView.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    override fun setReviewed() {
        // Reuses the same current-question and visibility logic.
        setAddReviewed()
    }

}
