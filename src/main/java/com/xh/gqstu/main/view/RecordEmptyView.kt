/*
 * Empty-state frame layout for records, supplying view_empty_record through the layoutId override
 * of BaseFrameLayout.
 */
package com.xh.gqstu.main.view

import android.content.Context
import android.util.AttributeSet
import com.xh.android.base.BaseFrameLayout
import com.xh.gqstu.R

/**
 * [R.layout.view_empty_record]
 */
class RecordEmptyView : BaseFrameLayout{
    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    override fun layoutId(): Int =R.layout.view_empty_record
}
