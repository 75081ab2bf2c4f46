/*
 * Header bar for the question being answered. initListener wires the feedback, change, draft and
 * more-menu controls, and passes the first three to onChildViewClick, each with its own code.
 * update fills the type label and remembers the question id that the more-menu dialog later uses.
 * updateResult switches the header to a result layout by hiding the answering controls and showing
 * the menu.
 */
package com.xh.gqstu.redoquestion.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.base.BaseFrameLayout
import com.xh.android.view.FontTextView
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.ext.shakeClick
import com.xh.common.utils.PopupViewUtils
import com.xh.common.wrong.WrongDialogFragment
import com.xh.gqstu.R

class DoQuestionHeaderView(context: Context?, attrs: AttributeSet?) : BaseFrameLayout(context, attrs) {
    override fun layoutId() = R.layout.view_do_question_header

    /**
     * This stays null until update runs, and while it is null, picking a menu item opens nothing.
     */
    var curQuestionId: String? = null

    override fun initListener() {
        AppMethodBeat.i(4089)
        super.initListener()
        rootView.findViewById<LinearLayout>(R.id.llFeedback).shakeClick { onChildViewClick(it, 10) }
        rootView.findViewById<FontTextView>(R.id.tvChange).shakeClick { onChildViewClick(it, 9) }
        rootView.findViewById<FontTextView>(R.id.tvDraft).setOnClickListener {
            onChildViewClick(it, 1)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        rootView.findViewById<ImageView>(R.id.ivMoreMenu).setOnClickListener {
            // The item callback ignores its arguments, so any menu entry opens the same dialog.
            // The cast fails at runtime if the context is not an AppCompatActivity.
            PopupViewUtils.showMoreMenu(context, findViewById<ImageView>(R.id.ivMoreMenu)) { v, p, item ->
                curQuestionId?.apply {
                    WrongDialogFragment.newInstance(this).show((context as AppCompatActivity).supportFragmentManager)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        AppMethodBeat.o(4089)
    }

    fun update(index: Int, userType: Int, questionId: String, isMultiChoice: Boolean, exerciseId: Long) {
        AppMethodBeat.i(4095)
        curQuestionId = questionId
        val name = DictionaryHelper.queryUserType(userType).name
        // The label is the index and type name joined by a dot, so index 3 and name N give 3.N.
        // The multi-choice suffix is appended to that text afterwards.
        rootView.findViewById<FontTextView>(R.id.tvQuestionType).text = String.format("%d.%s", index, name)
        if (isMultiChoice) {
            rootView.findViewById<FontTextView>(R.id.tvQuestionType).text = "${findViewById<FontTextView>(R.id.tvQuestionType).text}（多选）"
        }
        // When exerciseId is -1, both controls are left as they were rather than hidden, so a
        // header that showed them earlier keeps them visible.
        if (exerciseId != -1L) {
            rootView.findViewById<LinearLayout>(R.id.llFeedback)?.visibility = View.VISIBLE
            rootView.findViewById<FontTextView>(R.id.tvChange)?.visibility = View.VISIBLE
        }
        AppMethodBeat.o(4095)
    }

    fun updateResult() {
        AppMethodBeat.i(4097)
        rootView.findViewById<LinearLayout>(R.id.llFeedback)?.visibility = View.GONE
        rootView.findViewById<FontTextView>(R.id.tvChange)?.visibility = View.GONE
        rootView.findViewById<FontTextView>(R.id.tvDraft)?.visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.ivMoreMenu)?.visibility = View.VISIBLE
        AppMethodBeat.o(4097)
    }
}
