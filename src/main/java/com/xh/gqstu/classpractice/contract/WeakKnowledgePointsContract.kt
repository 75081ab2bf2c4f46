/*
 * Sets out the weak knowledge points screen. The model fetches node analysis for one exam id as a
 * Single, and the view is a refresh list of NodeAnalyzeInfo rows. The presenter interface declares
 * nothing.
 */
package com.xh.gqstu.classpractice.contract

import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.networkapi.response.NodeAnalyzeInfo
import com.xh.common.networkapi.response.NodeAnalyzeResponse

import io.reactivex.Single

interface WeakKnowledgePointsContract {
    interface Model {
        fun getList(examId: String): Single<NodeAnalyzeResponse>
    }

    interface View : BaseRefreshListView<NodeAnalyzeInfo> {

    }

    interface Presenter {

    }
}
