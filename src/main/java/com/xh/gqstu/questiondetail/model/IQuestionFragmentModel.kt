/*
 * Contract for the detail panel: sending one tag change for several questions to the server, and
 * saving a single collected question locally.
 */
package com.xh.gqstu.questiondetail.model

import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.offline.dialogfragment.CacheTagBean

/**
 * 面板的model层
 **/
interface IQuestionFragmentModel {

    fun updateCategoryType(subjectId:Int,questionIdList:List<String>,tagBean: CacheTagBean, listener: AbstractOnApiListener<String>)

    fun updateCollectQuestion(curCollectQuestion: CollectQuestion?)
}
