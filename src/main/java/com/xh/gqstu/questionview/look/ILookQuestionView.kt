/*
 * Declares the view contract that a refreshable question list implements. Through it the presenter
 * can drive an audio player, check whether it is playing and report failures.
 */
package com.xh.gqstu.questionview.look

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.bean.QuestionBean

interface ILookQuestionView : BaseRefreshListView<QuestionBean> {

    /**
     * 播放状态
     */
    fun isPlayerPlaying(): Boolean

    /**
     * 错误的提示
     */
    fun onError(failBean: RequestFailBean?, message: String?)

    /**
     * 展示播放器
     */
    fun showPlayer(localPath: String)

    fun stopPlayer()

}
