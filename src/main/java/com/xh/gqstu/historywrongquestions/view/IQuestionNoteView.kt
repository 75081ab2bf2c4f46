/*
 * View contract for the note screen: update receives what QuestionNotePresenter reads from the
 * note file.
 */
package com.xh.gqstu.historywrongquestions.view

import com.xh.android.base.BaseView

interface IQuestionNoteView : BaseView {
    fun update(content: String?)
}
