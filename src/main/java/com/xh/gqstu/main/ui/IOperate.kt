/*
 * Gives callers an ImageView, three FontAdjustTextView properties and openDegree, whose open flag
 * defaults to true when omitted.
 */
package com.xh.gqstu.main.ui

import android.widget.ImageView
import com.xh.android.view.FontAdjustTextView

/**
 * <pre>
 *     desc   : 操作接口
 * </pre>
 */
interface IOperate{

    val headView : ImageView

    val nameView :FontAdjustTextView

    val schoolView :FontAdjustTextView

    val degreeView : FontAdjustTextView

    fun openDegree(open: Boolean = true)
}
