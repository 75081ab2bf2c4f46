/*
 * Empty-state view for the history wrong questions list. It inflates the view_empty_collected
 * layout, and initView replaces that layout's hint text with the no_wrong_questions string.
 */
package com.xh.gqstu.historywrongquestions.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.xh.android.base.BaseFrameLayout
import com.xh.common.utils.ResourceUtils
import com.xh.gqstu.R

class HistoryQuestionsEmptyView : BaseFrameLayout {
    override fun layoutId(): Int {
        return R.layout.view_empty_collected
    }

    override fun initView() {
        super.initView()
        rootView.findViewById<TextView>(R.id.tv_no_question_hint).text = ResourceUtils.getString(R.string.no_wrong_questions)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)
}
