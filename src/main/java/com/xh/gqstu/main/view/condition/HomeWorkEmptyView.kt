/*
 * An empty-state view for the homework list. It inflates a shared empty layout and replaces the
 * hint text with a no-homework message.
 */
package com.xh.gqstu.main.view.condition

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.syrelix.R
import com.xh.android.base.BaseFrameLayout

class HomeWorkEmptyView : BaseFrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    override fun layoutId(): Int {
        return com.xh.gqstu.R.layout.view_empty_collected
    }

    override fun initView() {
        super.initView()
        rootView.findViewById<TextView>(R.id.tv_no_question_hint).text = "没有作业呢~"
    }
}
