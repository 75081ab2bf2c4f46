/*
 * View contract the font-size presenter drives: apply a size, show the preview question.
 */
package com.xh.gqstu.main.ui

import com.xh.android.base.BaseView
import com.xh.questiontype.bean.QTQuestion

interface IFontSizeSettingView : BaseView {

    fun initUI(textSizeType: Int)

    fun showQuestion(qtQuestion: QTQuestion?)
}
