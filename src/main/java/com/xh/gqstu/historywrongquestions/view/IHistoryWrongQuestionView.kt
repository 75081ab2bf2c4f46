/*
 * Callbacks the history wrong questions screen implements. On top of the refreshable
 * WrongQuestionBean list from BaseRefreshListView, they cover loaded data, single and batch
 * collecting, and batch adding to review. They also cover audio playback control and errors
 * carrying a RequestFailBean or a custom message.
 */
package com.xh.gqstu.historywrongquestions.view

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.WrongQuestionBean

interface IHistoryWrongQuestionView : BaseRefreshListView<WrongQuestionBean> {
    /**
     * 更新页面UI
     */
    fun updateView()

    /**
     * 收藏提交成功
     */
    fun onCollectSuccess()

    /**
     * 暂停音频播放
     */
    fun stopPlayer()

    /**
     * 显示音频播放
     */
    fun showPlayer(localPath: String)

    /**
     * 批量收藏成功
     */
    fun onCollectBatchSuc()

    /**
     * 展示收藏列表弹窗
     *
     * @param questionCollectRequest 收藏提交的数据
     */
    fun showCollectListDialog(questionCollectRequest: QuestionCollectRequest)

    /**
     * 播放器是否正在播放
     *
     * @return true or false
     */
    fun isPlayerPlaying(): Boolean

    /**
     * 批量加入巩固练习成功
     */
    fun onAddReviewBatchSuc()

    /**
     * 加载数据成功
     *
     * @param questionList
     */
    fun loadDataSuc(questionList: List<WrongQuestionBean>)

    /**
     * Batch form of showCollectListDialog: it takes a list of QuestionCollectRequest where that
     * method takes one.
     */
    fun showCollectBatchDialog(questionCollectRequestList: MutableList<QuestionCollectRequest>)

    /**
     * 错误信息
     *
     * @param failBean
     * @param customError
     */
    fun onError(failBean: RequestFailBean?, customError: String?)
}
