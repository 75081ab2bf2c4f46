/*
 * A QuestionView typed on QuestionBean for viewing a single question; its update only delegates to
 * the base class.
 */
package com.xh.gqstu.questionview.question

import android.content.Context
import android.util.AttributeSet

import com.xh.common.bean.QuestionBean

class LookQuestionView : QuestionView<QuestionBean> {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun update(questionBeans: QuestionBean) {
        super.update(questionBeans)
    }
}
