/*
 * Implements the panel model. It builds a category-update request from a tag bean and hands it to
 * the shared network API, and it writes one collected question to the local database.
 */
package com.xh.gqstu.questiondetail.model.impl

import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.CategoryUpdateRequest
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.questiondetail.model.IQuestionFragmentModel

/**
 * 详情页面板的Model
 **/
class QuestionFragmentModel : IQuestionFragmentModel {

    /**
     * The request uses both tagBean.subjectId and the separate subjectId argument, plus a fixed
     * final argument of 2. The caller's listener receives the result directly.
     */
    override fun updateCategoryType(subjectId:Int,questionIdList: List<String>, tagBean: CacheTagBean, listener: AbstractOnApiListener<String>) {
        val request = CategoryUpdateRequest(tagBean.sortId, tagBean.mastery, tagBean.subjectId,
                tagBean.wrongReasonList, questionIdList, subjectId, 2)
        NetworkApiFactoryImpl.getInstance().collectTypeApi.updateCategoryType(request,listener)
    }

    /**
     * A null question is ignored and nothing is written.
     */
    override fun updateCollectQuestion(curCollectQuestion: CollectQuestion?) {
        if (curCollectQuestion == null) {
            return;
        }
        CollectionQuestionHelper.insertOrUpdate(curCollectQuestion);
    }
}
