/*
 * Renders a question's header row from a QuestionBean. update writes "index.typeName" into the
 * type label, looking the name up through DictionaryHelper from questionUserType, and shows the
 * micro-lecture icon only when hasMicroLecture is true. initListener forwards taps on that icon to
 * onChildViewClick with code 2. A subclass that overrides layoutId needs a layout containing both
 * tv_question_type and iv_micro_lecture for these lookups.
 */
package com.xh.gqstu.questionview.question.head

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.xh.android.base.BaseDataFrameLayout
import com.xh.android.view.FontTextView
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.gqstu.R

open class BaseQuestionHead : BaseDataFrameLayout<QuestionBean> {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {

    }

    override fun update(questionBean: QuestionBean) {
        val type = DictionaryHelper.queryUserType(questionBean.questionUserType).name
        rootView.findViewById<FontTextView>(R.id.tv_question_type).text = ("${questionBean.index}.${type}")
        rootView.findViewById<ImageView>(R.id.iv_micro_lecture).visibility = if (questionBean.hasMicroLecture) View.VISIBLE else View.GONE
    }

    override fun initListener() {
        super.initListener()
        rootView.findViewById<ImageView>(R.id.iv_micro_lecture).setOnClickListener {
            onChildViewClick(it, 2)
        }
    }

    override fun layoutId(): Int {
        return R.layout.view_question_header_base
    }

}
