/*
 * Defines the two interfaces for the offline question list screen. The view receives pages of
 * OffLineQuestion, success callbacks for deletion and category updates, a filter setup per subject
 * and a photo request. The model reports the user's degree, loads pages for a selection, deletes
 * questions both remotely by id and from the local database, and updates categories with a
 * CacheTagBean, reporting results through listeners.
 */
package com.xh.gqstu.offline.contract

import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.offline.model.OffLineModel

class OffLineContract {
    interface View : BaseRefreshListView<OffLineQuestion> {
        fun bindData(offLineList: List<OffLineQuestion?>?)

        fun onDeleteCollectQuestionsSuccess()

        fun onUpdateCategoryTypeSuccess()

        fun initFilter(subjectId: Int)

        fun toTakePhoto()
    }

    interface Model {

        fun getUserDegree(listener: AbstractOnApiListener<Int>)

        fun getDataByPageNum(
                selectionsBean: OffLineSelectionsBean?,
                pageIndex: Int,
                dataCallBack: OffLineModel.DataCallBack
        )

        /**
         * Remote deletion takes question ids and answers through the listener; the local database
         * deletion below takes the question objects and has no callback.
         */
        fun deleteCollectQuestions(selectedQuestions: List<String>, listener: AbstractOnApiListener<String>)

        fun deleteDbCollectQuestions(selectedQuestions: List<OffLineQuestion?>)

        fun updateCategoryType(selectedQuestionIds: List<String>, cacheTagBean: CacheTagBean, abstractOnApiListener: AbstractOnApiListener<String>)
        fun getSubjectName(): String?
    }
}
