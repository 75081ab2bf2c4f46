/*
 * Screen-side question model extending QuestionBean with the stored record, selection state,
 * source text, image paths and answer-blocking message.
 */
package com.xh.gqstu.collectedquestions.model.bean

import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.table.CollectQuestion

/**
 * @desc 错题本模块显示的题目对象
 */
class CollectedQuestionBean : QuestionBean() {

    /**
     * The stored record this bean was built from; it may be null.
     */
    var collectQuestion: CollectQuestion? = null

    var isChecked: Boolean = false //是否选中

    var questionSource: String = "" //题目来源

    var isCheckDetailEnable: Boolean = true //是否允许查看题目详情

    var bigBitmapPath: String? = null //大图路径
    var questionBitmapPath: String? = null //题目图片路径

    var forbidCheckAnswerReason: String? = null //题目禁止查看答案的提示信息
}
