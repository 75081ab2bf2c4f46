package com.xh.common.base1

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * Plain dialog without a title bar whose content view draws its own background. A tap outside
 * closes it.
 */
open class BaseDialog(context: Context, contentView: View, width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                      height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(contentView)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(width, height)
        setCanceledOnTouchOutside(true)
    }
}
