/*
 * Shows a saved handwritten note in read-only form. The presenter is created by initPresenter, and
 * initView turns drawing off. initData hands the note URL and question id from the intent extras
 * to that presenter. Stroke content that arrives in update is drawn onto the handwriting view.
 */
package com.xh.gqstu.historywrongquestions.view.impl

import com.xh.android.base.BaseActivity
import com.xh.gqstu.R
import com.xh.gqstu.historywrongquestions.presenter.QuestionNotePresenter
import com.xh.gqstu.historywrongquestions.view.IQuestionNoteView
import com.pelnotor.xh_handwriting.HandWritingViewHelper
import kotlinx.android.synthetic.main.activity_question_note.hand_writing_view

class QuestionNoteActivity : BaseActivity(), IQuestionNoteView {
    override fun initPresenter(): QuestionNotePresenter {
        return QuestionNotePresenter()
    }

    override fun initView() {
        super.initView()
        setTitle("查看便签")
        // Drawing is disabled so the displayed note can only be viewed, not edited.
        hand_writing_view.setCanDraw(false)
    }

    override fun initData() {
        super.initData()
        // Both extras are required, because the non-null assertions below throw if either one is
        // absent.
        val noteUrl = intent.extras?.getString("KEY_NOTE_URL")
        val questionId = intent.extras?.getString("KEY_QUESTION_ID")
        (presenter as QuestionNotePresenter).requestNote(noteUrl!!, questionId!!)
    }

    override fun update(content: String?) {
        // Null or empty content returns early and leaves the handwriting view blank.
        if (content.isNullOrEmpty()) {
            return
        }
        HandWritingViewHelper.getHandWriteViewByStroke(hand_writing_view, content, false)
    }

    override fun getLayoutResId() = R.layout.activity_question_note

}
