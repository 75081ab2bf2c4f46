/*
 * Combines both list contracts. The view lists CollectedQuestionBean items but also accepts
 * OffLineQuestion data through bindData, alongside paged results, errors and a staggered-layout
 * item.
 */
package com.xh.gqstu.qaroom.contract

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfStagger

interface QARoomHandInContract {

    interface IQARoomHandInView : BaseRefreshListView<CollectedQuestionBean> {
        /**
         * 请求失败
         *
         * @param failBean
         */
        fun onError(failBean: RequestFailBean?, customError: String?)

        /**
         * 得到离线数据
         *
         * @param dataList
         */
        fun bindData(dataList: List<OffLineQuestion>)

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
     * Adds nothing to BaseRefreshListPresenter. As in the other contracts, TView is bounded by
     * BaseRefreshListView rather than this contract's view interface, so view-specific calls need
     * a cast.
     */
    open class IQARoomHandInPresenter<TView:BaseRefreshListView<CollectedQuestionBean>>: BaseRefreshListPresenter<TView>() {
    }
}
