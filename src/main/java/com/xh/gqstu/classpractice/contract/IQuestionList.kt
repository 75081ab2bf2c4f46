/*
 * Follows the exam detail contract for a question list, but showView takes only a name and there
 * is no score summary. It adds a per-row action result and a way to open the answer screen with a
 * list of questions to redo.
 */
package com.xh.gqstu.classpractice.contract

import android.content.Intent

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean

import java.util.ArrayList

interface IQuestionList {

    interface IQuestionListView : BaseRefreshListView<ExamQuestionBean> {
        fun showView(name: String)
        fun updateView()

        fun showPlayer(localPath: String)
        fun isPlayerPlaying(): Boolean
        fun stopPlayer()

        fun showCollectListDialog(questionCollectRequest: QuestionCollectRequest, position: Int)
        fun onCollectSuccess(position: Int, collect: Boolean)
        /**
         * Reports an Int result for the row at position; this interface does not fix what the
         * values mean.
         */
        fun actionSuccess(position: Int, result: Int)
        fun onError(failBean: RequestFailBean?, customError: String?)
        /**
         * index picks which entry of questionList the answer screen starts from.
         */
        fun startAnswerQuestionActivity(subjectId: Int, questionList: ArrayList<ReDoQuestionBean>, index: Int)
    }

    /**
     * TView is bounded only by BaseRefreshListView, so the player and collect callbacks above need
     * a cast.
     */
    open class IQuestionListPresenter<TView : BaseRefreshListView<ExamQuestionBean>> : BaseRefreshListPresenter<TView>(){
        open fun initBundle(intent: Intent) {
            // Nothing to read by default; subclasses override.
        }
    }
}
