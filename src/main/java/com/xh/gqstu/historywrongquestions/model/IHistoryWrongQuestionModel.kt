/*
 * Data-layer contract behind the history wrong-question list. It covers paging with filter
 * selections and downloading answer and listening resources. It also covers single and batch
 * updates to collect and wrong-book status and adding questions to review. Local lookups build
 * question views, map user types to names and read the collected-question table. Results arrive in
 * different ways: through AbstractOnApiListener, HistoryWrongQuestionModel.DataCallback, a
 * success-only lambda or a direct return value.
 */
package com.xh.gqstu.historywrongquestions.model

import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.WrongQuestionBean
import com.xh.gqstu.historywrongquestions.model.impl.HistoryWrongQuestionModel
import com.xh.gqstu.main.view.condition.bean.SelectionsHistoryBean
import com.xh.gqstu.review.bean.JoinRepeatLearnRequest
import com.xh.questiontype.bean.QTQuestion

/**
 * addReviewBatch reports only success, so callers learn nothing of failures through it. The
 * status-update methods return a Long through their listener. getQtQuestionList and
 * getUserTypeString answer synchronously.
 */
interface IHistoryWrongQuestionModel {

    /**
     * 对列表数据进行下载
     */
    fun downloadAnswerFiles(
        dataList: List<WrongQuestionBean>,
        listener: ResourceDownloadManager.ResourceDownloadListener
    )

    /**
     * 下载听力
     *
     * @param listeningUrl 听力地址
     */
    fun downloadListeningFile(
        listeningUrl: String?,
        listener: ResourceDownloadManager.ResourceDownloadListener
    )

    /**
     * 批量添加复习
     *
     * @param list 请求集合
     * @param success 添加成功的回调
     */
    fun addReviewBatch(
        list: List<JoinRepeatLearnRequest>,
        success: () -> Unit
    )

    /**
     * 更新收藏和错题本的批量方法
     *
     * @param requests 请求集合
     */
    fun updateCollectQuestionStatusBatch(
        requests: List<QuestionCollectRequest>,
        listener: AbstractOnApiListener<Long>
    )

    /**
     * 更新收藏和错题本状态
     *
     * @param request 请求
     */
    fun updateCollectQuestionStatus(
        request: QuestionCollectRequest,
        listener: AbstractOnApiListener<Long>
    )

    /**
     * 获取历史错题集合
     *
     * @param pageIndex 页码
     */
    fun getHistoryWrongQuestions(
        pageIndex: Int,
        selectionsBean: SelectionsHistoryBean,
        callback: HistoryWrongQuestionModel.DataCallback
    )

    /**
     * 获取题目视图集合
     *
     * @param questionId 题目id
     * @param answerDtoBean 解析内容
     * @param isYunZuoYe 是否为云作业
     */
    fun getQtQuestionList(
        questionId: String,
        answerDtoBean: AnswerDtoBean,
        isYunZuoYe: Boolean
    ): List<QTQuestion>

    /**
     * 根据题目的用户类型获取名字
     *
     * @param questionUserType 用户类型
     */
    fun getUserTypeString(questionUserType: Int): String?

    /**
     * 获取CollectQuestion表中updateTime最大的那条数据
     */
    fun getCollectQuestionByUpdateTime(listener: AbstractOnApiListener<List<CollectQuestion>>)
}
