/*
 * Defines the data operations of the collected-question screens: paged querying, local question
 * images, sync and deletion, answer and listening downloads, child-question layouts and the saved
 * display mode. Paged queries report through a callback type nested in the implementation. Sync
 * and remote deletion report through API listeners. Counting, lookups and mode reads return their
 * results directly.
 */
package com.xh.gqstu.collectedquestions.model

import android.graphics.Bitmap

import com.xh.common.bean.QuestionBean
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.model.impl.CollectedWrongQuestionModel
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.questiontype.bean.QTQuestion

interface ICollectedWrongQuestionModel {
    /**
     * Returns nothing; the page of results reaches the caller only through dataCallback. A null
     * selectionsBean is accepted.
     */
    fun queryQuestions(
        isStaggerMode: Boolean,
        pageIndex: Int,
        selectionsBean: SelectionsBean?,
        dataCallback: CollectedWrongQuestionModel.DataCallback
    )

    /**
     * Nullable, so callers must handle the case where no local path is returned.
     */
    fun getLocalQuestionImagePath(bitmapFileName: String): String?

    fun saveBitmapAsFile(
        bitmapFileName: String,
        bitmap: Bitmap
    ): String?

    fun getSubjectName(): String?

    fun updateCollectQuestions(listener: AbstractOnApiListener<List<CollectQuestion>>)

    /**
     * Synchronous count for one catalog and sort tab.
     */
    fun queryNumber(catalogId: String, tabSortType: TabSortEnum): Int

    /**
     * Accepts a null answer and still declares a non-null map keyed by String.
     */
    fun getSonQuestionAnswerMap(
        questionAnswer: AnswerDtoBean?
    ): HashMap<String, AnswerDtoBean>

    /**
     * Returns a map keyed by String for the given ids under one scene code.
     */
    fun getChildTypeLayoutQuestion(
        questionIds: List<String>, sceneType: Int
    ): Map<String, QuestionBean>

    /**
     * Progress and results arrive through the download listener, not a return value.
     */
    fun downloadAnswerFiles(
        dataList: List<CollectedQuestionBean>,
        listener: ResourceDownloadManager.ResourceDownloadListener
    )

    fun downloadListeningFile(listeningUrl: String?, listener: ResourceDownloadManager.ResourceDownloadListener)

    fun queryQuestionById(questionId: String?, collectQuestion: CollectedQuestionBean)

    fun getQTSonQuestionList(sonQuestionIds: String): List<CollectedQuestionBean>

    /** 获取展示title布置罗列后的题目列表  */
    fun buildQtQuestionListOfTiled(collectQuestion: CollectQuestion): List<QTQuestion>

    /**
     * Same Boolean meaning as the staggerMode argument of saveDisplayMode.
     */
    fun getDisplayMode(): Boolean

    fun saveDisplayMode(staggerMode: Boolean)

    fun queryQuestionsOfIdList(questionIdList: List<String>): Map<String, CollectQuestion>
    /**
     * Removes by id string and reports through a listener. deleteDbCollectQuestions below takes
     * the entities themselves and has no listener.
     */
    fun deleteCollectQuestions(
        selectedQuestions: List<String>,
        listener: AbstractOnApiListener<String>
    )

    fun deleteDbCollectQuestions(selectedQuestions: List<CollectQuestion>)
}
