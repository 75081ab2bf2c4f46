/*
 * Declares the view and presenter contract for a refreshable list of OffLineQuestion records. The
 * presenter's record hook does nothing by default, so a subclass must override it to act on the
 * chosen questions.
 */
package com.xh.gqstu.qaroom.contract

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.databaseapi.table.OffLineQuestion

interface OffQARoomHandInContract {

    interface IQARoomHandInView : BaseRefreshListView<OffLineQuestion> {

        /**
         * 请求失败
         *
         * @param failBean
         */
        fun onError(failBean: RequestFailBean?, customError: String?)

        /**
         * 得到数据
         *
         * @param dataList
         */
        fun bindData(dataList: List<OffLineQuestion>)


        fun finish()

    }

    open class IQARoomHandInPresenter<TView:BaseRefreshListView<OffLineQuestion>>: BaseRefreshListPresenter<TView>() {
        /**
         * Empty by default; subclasses supply the behaviour.
         */
        open fun recordOfflineQuestion(sources: List<OffLineQuestion>) {}

    }
}
