/*
 * Declares the model, view and presenter roles for the class practice list. The model returns
 * RxJava Singles for one requested page of trains and for the filter options. The view is a
 * refresh list of Train items, and the presenter passes filter data to a caller-supplied block.
 */
package com.xh.gqstu.classpractice.contract

import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.networkapi.request.ClassPracticeListReq
import com.xh.common.networkapi.response.ClassTrainFilterRes
import com.xh.common.networkapi.response.ClassTrainListResponse
import com.xh.common.networkapi.response.Train
import com.xh.gqstu.classpractice.view.ClassPracticeSelector

import io.reactivex.Single

interface ClassPracticeContract {
    interface Model {
        fun getList(req: ClassPracticeListReq): Single<ClassTrainListResponse>
        fun getFilter(): Single<ClassTrainFilterRes>
    }

    interface View : BaseRefreshListView<Train> {
        fun setLoadMoreFalse()
    }

    interface Presenter {
        /**
         * The block gets the filter response paired with a ClassPracticeSelection value.
         */
        fun getFilter(block: (ClassTrainFilterRes,ClassPracticeSelector.ClassPracticeSelection)-> Unit)
    }
}
