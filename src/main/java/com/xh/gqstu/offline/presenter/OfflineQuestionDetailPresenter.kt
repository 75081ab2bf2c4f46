/*
 * Backs an offline question detail screen: it reads a locally stored question by id, sends the
 * matching textbook catalog text and the question to the view, and can step to the next question
 * of the same subject. The server actions (tag update, adding to the review plan, marking
 * complete, refreshing by update time) show progress where they use it and report results through
 * the view callbacks. questionBean is the shared state: onRefresh should run first, because
 * loadData, nextQuestion, addReview and updateCategoryType all read their ids from it. The
 * addition dialog is kept in a field so dialogDismiss can close it later.
 */
package com.xh.gqstu.offline.presenter

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshPresenter
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionBean
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.offline.bean.UpdateOfflineQesReviewState
import com.xh.gqstu.offline.contract.OfflineQuestionDetailView
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.offline.model.OfflineQuestionDetailModel
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.AddReviewReq
import com.xh.gqstu.textbook.TextbookCatalogHelper
import org.greenrobot.eventbus.EventBus

class OfflineQuestionDetailPresenter: BaseRefreshPresenter<OfflineQuestionDetailView>()  {

    private var dialog: Dialog? = null

    /**
     * Current question; it stays null until onRefresh finds a stored record, and the id-reading
     * methods fall back to defaults while it is null.
     */
    var questionBean: OffLineQuestion? = null
    /**
     * nextQuestion fills this only while it is null, so after the first call it keeps that list.
     */
    var questionBeans: List<OffLineQuestion>? = null

    var model = OfflineQuestionDetailModel()

    fun onRefresh(questionId: String) {
        questionBean = model.getOffLineQuestion(questionId)
        loadData()
    }

    /**
     * With no current question, only a toast is shown and the view is not updated.
     */
    fun loadData() {
        questionBean?.also {
            val textBook = TextbookCatalogHelper.getTextbookAndCatalogText(it.subjectId, it.grade, it.textBookVersion, it.catalogName)
            mView?.setShowCatalogueContent(textBook)
            mView?.update(it)
        } ?: run {
            ToastUtils.showLong("本地数据为空")
        }
    }

    //更新题目标签
    fun updateCategoryType(it: CacheTagBean) {
        // With no current question, the request still goes out with subject 0 and a one-element
        // list holding an empty id.
        val subjectId = questionBean?.subjectId ?: 0
        val questionId = questionBean?.questionId ?: ""
        mView?.showProgress()
        model.updateCategoryType(subjectId, mutableListOf(questionId), it, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String) {
                mView?.hideProgress()
                mView?.onUpdateCategoryTypeSuccess()
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }

    //加入复习计划
    fun addReview() {
        // The result is handled by addListener below.
        AddReviewModel.addReview(AddReviewReq(1, questionBean?.offlineUrl, questionBean?.questionId, questionBean?.subjectId ?: 0), addListener)
    }

    /**
     * On success it shows a toast, marks the view as reviewed, then writes the new review date to
     * the local table and announces it on EventBus.
     */
    val addListener = object : AbstractOnApiListener<String>() {
        override fun onSuccess(data: String?) {
            ToastUtils.showShort("已加入复习计划")
            mView?.setAddReviewed()
            // 更新复习计划
            val offLineQuestion = OffLineQuestionHelper.getOffLineQuestion(questionBean?.questionId)
            // Start of today plus 30 days in ms: 30L * 24 * 60 * 60 * 1000 = 2,592,000,000. This
            // exceeds Int.MAX_VALUE (2,147,483,647), which is why the first factor is a Long.
            offLineQuestion.lastRepeatLearnTime = TimeUtils.getStartOfDay(System.currentTimeMillis()) + (30L * 24 * 60 * 60 * 1000)
            // The response body is taken as the update timestamp; a null body gives 0, and a
            // non-numeric body makes toLong throw.
            offLineQuestion.updateTime =  data?.toLong() ?: 0
            Log.d("OfflineQuestionDetailP", "加入复习计划 更新时间 updatetime:${data?.toLong() ?: 0} "+"lastrepeatlearntime:${offLineQuestion.lastRepeatLearnTime}")
            // The event carries the question id and the new review time.
            EventBus.getDefault().post(UpdateOfflineQesReviewState(questionBean?.questionId.toString(), offLineQuestion.lastRepeatLearnTime))
            OffLineQuestionHelper.insertOrUpdate(offLineQuestion)
        }

        override fun onError(bean: RequestFailBean?) {
            ToastUtils.showShort("加入复习计划失败 code:${bean?.errorCode} msg:${bean?.businessErrorMsg}")
        }
    }

    //题目完成
    fun completeReview(ids:MutableList<String>, reviewed:Int ,  callback: AbstractOnApiListener<String>) {
        AddReviewModel.completeReview(ids,reviewed, callback)
    }


    //获取下一题
    fun nextQuestion() {
        // Loads all questions of the current subject on first use, or of subject -1 when there is
        // no current question.
        questionBeans ?: run {
            questionBeans = model.getAllOffLineQuestions(questionBean?.subjectId ?: -1)
        }
        questionBeans?.takeIf { it.isNotEmpty() }?.apply {
            // Linear search for the current id, then moves to the element after it. For example,
            // in a list of 3, a match at index 2 only shows the last-question toast. If the id is
            // never found, nothing happens.
            var index = 0
            for (question in this) {
                if (TextUtils.equals(questionBean?.questionId, question.questionId)) {
                    if (index < this.size - 1) {
                        questionBean = this[index + 1]
                        loadData()
                    } else {
                        ToastUtils.showLong("已经是最后一题了")
                    }
                    break
                }
                index++
            }
        }
    }

    //该题目更新
    fun getOffLineQuestionByUpdateTime() {
        // On success the view is only told to refresh; the returned list is not used here.
        mView?.showProgress()
        model.getOffLineQuestionByUpdateTime(object : AbstractOnApiListener<List<OffLineQuestion>>() {
            override fun onSuccess(data: List<OffLineQuestion>?) {
                mView?.hideProgress()
                mView?.updateDetail()

            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }

    /**
     * Shows a full-screen, cancelable dialog with the answer text and image, and its edit button
     * opens AdditionActivity in update mode for this question. The type argument both picks the
     * title and is passed on as the addition type.
     */
    fun showAddition(activity: Activity, answerNoteFile :String? ,answerText :String?,answerUrl :String?, question:OffLineQuestion, type: Int? = 0) {
        dialog = Dialog(activity, R.style.FullScreen_transparent)
        dialog?.setContentView(R.layout.dialog_addition_show)
        dialog?.setCancelable(true)

        dialog?.findViewById<TextView>(com.syrelix.R.id.tv_edit).shakeClickNoMsg {
            val intent = Intent(activity, AdditionActivity::class.java)
            // With no note file, answerUrl goes into the second field and the third is null; with
            // a note file they swap, and the note file goes into the fourth.
            val bean = AdditionBean(answerText, if (TextUtils.isEmpty(answerNoteFile)) answerUrl else null,if (TextUtils.isEmpty(answerNoteFile)) null else answerUrl,answerNoteFile)
            intent.putExtra(AdditionActivity.ADDITION_TITLE, if (type == AdditionActivity.TYPE_ANSWER) "补充答案" else "补充心得")
            intent.putExtra(AdditionActivity.ADDITION_BEAN, bean)
            intent.putExtra(AdditionActivity.ADDITION_UPDATE, true)
            intent.putExtra(AdditionActivity.ADDITION_TYPE,type)
            intent.putExtra(AdditionActivity.QUESTION_ID,question.questionId)
            intent.putExtra(AdditionActivity.SUBJECT_ID,question.subjectId)
            mView?.goAddition(intent)
        }
        dialog?.findViewById<TextView>(com.syrelix.R.id.tv_cancel).shakeClickNoMsg {
            dialog?.dismiss()
        }
        dialog?.findViewById<TextView>(R.id.tv_content)?.let {
            if (!TextUtils.isEmpty(answerText)) {
                it.visibility = View.VISIBLE
                it.text = answerText
            } else {
                it.visibility = View.GONE
            }
        }
        dialog?.findViewById<ImageView>(com.syrelix.R.id.iv_pic)?.apply {
            // Visibility and the Glide load are queued on the view, so they run after the current
            // UI work. A null URL hides the image.
            post {
                if (answerUrl != null) {
                    visibility = View.VISIBLE
                    Glide.with(activity).load(answerUrl).into(this)
                } else {
                    visibility = View.GONE
                }
            }
        }
        dialog?.show()
    }

    /**
     * Does nothing if showAddition has never run.
     */
    fun dialogDismiss(){
        dialog?.dismiss()
    }

}
