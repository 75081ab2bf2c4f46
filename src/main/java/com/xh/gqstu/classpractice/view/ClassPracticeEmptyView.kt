/*
 * Frame layout that inflates the empty-state layout for class practice and lets callers set its
 * tip text.
 */
package com.xh.gqstu.classpractice.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.xh.android.base.BaseFrameLayout
import com.xh.gqstu.R

class ClassPracticeEmptyView : BaseFrameLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun layoutId(): Int {
        return R.layout.view_empty_class_practice

    }

    /**
     * If the layout has no tv_tip view, this call does nothing.
     */
    fun setTip(tip : String?){
        findViewById<TextView?>(R.id.tv_tip)?.let {
            it.text = tip
        }
    }
}
