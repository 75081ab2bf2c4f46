package com.xh.gqstu.redoquestion

import com.xh.android.base.BaseView
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.questiontype.bean.QTQuestion

/**
 * 重做或推荐 接口
 *
 */
interface IReDoQuestionView : BaseView {

    /**
     * 获得测验信息完毕
     */
    fun updateHead(
        questionUserType: Int,
        questionId: String,
        isMultiChoice: Boolean,
        exerciseId: Long
    )

    /**
     * 显示题干
     */
    fun updateQuestion(qtQuestionList: List<QTQuestion>)


    /**
     * 下一题重做
     */
    fun nextRedo(data: RecommendResponse)

    /**
     * 显示结果页面
     */
    fun showResultView(isComplexQuestion: Boolean, totalCount: Int, rightCount: Int)

    /**
     * 显示错误页面
     */
    fun showErrorView(e: Exception)

}
