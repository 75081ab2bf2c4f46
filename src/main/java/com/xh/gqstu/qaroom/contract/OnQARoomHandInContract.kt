/*
 * Declares the view and presenter contract for a refreshable list of CollectedQuestionBean items.
 * The view receives paged results and errors, can be asked to finish, and exposes a
 * staggered-layout question item.
 */
package com.xh.gqstu.qaroom.contract

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfStagger

interface OnQARoomHandInContract {

    interface IQARoomHandInView : BaseRefreshListView<CollectedQuestionBean> {
        fun finish()

        /**
         * 请求失败
         *
         * @param failBean
         */
        fun onError(failBean: RequestFailBean?, customError: String?)

        /**
         * 得到错题数据
         *
         * @param pageIndex
         * @param dataList
         */
        fun refreshDataList(pageIndex: Int, dataList: List<CollectedQuestionBean>)

        /**
         * 获取瀑布流样式错题
         * @return
         */
        val staggerQuestionViewItem: QuestionViewItemOfStagger

    }

    /**
     * TView is bounded only by BaseRefreshListView, so this presenter cannot call finish or
     * refreshDataList without a narrower bound or a cast.
     */
    open class IQARoomHandInPresenter<TView:BaseRefreshListView<CollectedQuestionBean>>: BaseRefreshListPresenter<TView>() {
        /**
         * Empty by default; subclasses supply the behaviour.
         */
        open fun recordOnlineQuestion(sources: List<CollectedQuestionBean>) {}
    }
}
