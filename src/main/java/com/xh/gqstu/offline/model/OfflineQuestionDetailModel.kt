/*
 * Gives the question detail screen access to offline wrong questions. Single and per-subject reads
 * come straight from the local helper. Category updates and the update-time fetch go to the
 * network API. The class holds no state, so each call stands alone.
 */
package com.xh.gqstu.offline.model

import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.CategoryUpdateRequest
import com.xh.gqstu.offline.dialogfragment.CacheTagBean

class OfflineQuestionDetailModel {

    fun getOffLineQuestion(questionId: String): OffLineQuestion? {
        return OffLineQuestionHelper.getOffLineQuestion(questionId)
    }

    fun getAllOffLineQuestions(subjectId: Int): List<OffLineQuestion> {
        return OffLineQuestionHelper.getAllOffLineQuestions(subjectId)
    }

    /**
     * This builds the same request as OffLineModel.updateCategoryType, but takes the subject id as
     * an argument instead of holding it.
     */
    fun updateCategoryType(subjectId: Int,
                           selectedQuestionIds: List<String>,
                           cacheTagBean: CacheTagBean,
                           abstractOnApiListener: AbstractOnApiListener<String>) {
        val request = CategoryUpdateRequest(cacheTagBean.sortId,
                cacheTagBean.mastery, cacheTagBean.subjectId,
                cacheTagBean.wrongReasonList,
                selectedQuestionIds, subjectId, 1)
        NetworkApiFactoryImpl.getInstance().collectTypeApi.updateCategoryType(request, abstractOnApiListener)
    }

    /**
     * The listener receives the server's result directly, and nothing here reads or writes the
     * local table.
     */
    fun getOffLineQuestionByUpdateTime(listener: AbstractOnApiListener<List<OffLineQuestion>>) {
        HomeApiImpl.getHomeApi().getOffLineQuestionByUpdateTime(listener)
    }
}
