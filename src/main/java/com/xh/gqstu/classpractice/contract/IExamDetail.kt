/*
 * Defines the exam detail contract: a refresh list of ExamQuestionBean items plus an open
 * presenter base whose initBundle hook is empty. Besides the list, the view shows an exam summary,
 * plays audio from a local file path and handles collecting questions.
 */
package com.xh.gqstu.classpractice.contract

import android.content.Intent

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.ExamQuestionBean

interface IExamDetail {

    interface IExamDetailView : BaseRefreshListView<ExamQuestionBean> {
        /**
         * Header figures are class rank, the count of wrong questions, the count of weak knowledge
         * nodes and the score as a Double.
         */
        fun showView(name: String, classRank: Int, wrongQuestionCount: Int, weaknessNodeCount: Int, score: Double)
        fun updateView()

        fun showPlayer(localPath: String)
        fun isPlayerPlaying(): Boolean
        fun stopPlayer()

        /**
         * position ties the dialog, and the later onCollectSuccess call, back to the same list
         * row.
         */
        fun showCollectListDialog(questionCollectRequest: QuestionCollectRequest, position: Int)
        fun onCollectSuccess(position: Int, collect: Boolean)
        fun onError(failBean: RequestFailBean?, customError: String?)
    }

    open class IExamDetailPresenter<TView : BaseRefreshListView<ExamQuestionBean>> : BaseRefreshListPresenter<TView>(){
        open fun initBundle(intent: Intent) {
            // Nothing to read by default; subclasses override.
        }
    }
}
