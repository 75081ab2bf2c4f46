package com.xh.gqstu.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.syrelix.R
import com.xh.android.base.BaseFrameLayout

class HomeEmptyView : BaseFrameLayout{
    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    /**
     * Layout comes from the app's R, while the imported R (com.syrelix) supplies
     * tv_no_question_hint.
     */
    override fun layoutId(): Int =com.xh.gqstu.R.layout.view_empty_home

    override fun initView() {
        super.initView()
        rootView.findViewById<TextView>(R.id.tv_no_question_hint).text= "没有数据呢~"
    }
}
