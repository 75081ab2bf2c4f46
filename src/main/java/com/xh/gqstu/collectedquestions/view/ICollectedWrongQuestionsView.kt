/*
 * Declares what the collected wrong-questions screen must provide beyond BaseRefreshListView
 * paging. This covers the title and filter setup, full or per-position list refresh, switching to
 * a staggered layout, audio playback control, deletion callbacks and starting an answer session
 * from a question list.
 */
package com.xh.gqstu.collectedquestions.view

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean

interface ICollectedWrongQuestionsView : BaseRefreshListView<CollectedQuestionBean> {

    //设置标题
    fun setMainTitle(subjectName: String?)

    //获取到子类信息
    fun initFilter(subjectId: Int)

    fun refreshData()

    /**
     * Refreshes only the given adapter positions instead of reloading the whole list.
     */
    fun refreshDataOfPositions(positionToBeRefresh: java.util.ArrayList<Int>)

    //获取添加到列表中的item
    fun getStaggerQuestionViewItem(): QuestionViewItemOfStagger

    fun getAdapterList(): List<CollectedQuestionBean>?

    fun refreshStaggerDataList(pageIndex: Int, dataList: MutableList<CollectedQuestionBean>?)

    fun setDisplayMode(isStaggerMode: Boolean)

    fun deleteQuestionView(position: Int)

    fun onError(failBean: RequestFailBean?, customError: String?)

    /**
     * Returns Boolean?, so callers must handle null as well as true and false.
     */
    fun isPlayerPlaying(): Boolean?

    fun stopPlayer()

    fun showPlayer(localPath : String)

    //开始做题
    fun startAnswerQuestionActivity(subjectId: Int, questionList: ArrayList<ReDoQuestionBean>, index: Int)

    /**
     * Called after collected questions are deleted on the server.
     */
    fun onDeleteCollectQuestionsSuccess()
}
