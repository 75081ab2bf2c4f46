/*
 * Title bar for the question screen with two states: a doing layout with close, submit and
 * font-size controls plus a PaintsView, and a finished layout. Taps are not handled here. Each one
 * is passed to onChildViewClick with a numeric code, and the listener setup also forces the doing
 * state. updateResult moves to the finished state, and no method here moves back.
 * getUsingPaintsView hands out the drawing view that initView coloured.
 */
package com.xh.gqstu.redoquestion.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.syrelix.paintview.PaintsView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.base.BaseFrameLayout
import com.xh.android.view.FontTextView
import com.xh.gqstu.R

/**
 * 特点：包含做题界面以及结束后的题目名称
 */

class DoQuestionTitleView(context: Context?, attrs: AttributeSet?) : BaseFrameLayout(context, attrs) {

    override fun layoutId(): Int {
        return R.layout.view_do_question_title
    }

    override fun initView() {
        AppMethodBeat.i(4133)
        super.initView()
        // The pen colour is set once during view setup, so callers of getUsingPaintsView get an
        // already-coloured view.
        rootView.findViewById<PaintsView>(R.id.paintsView).setColor(Color.parseColor("#3f80ea"))
        AppMethodBeat.o(4133)
    }

    override fun initListener() {
        AppMethodBeat.i(4137)
        super.initListener()
        // click codes: 2 = close, 7 = submit, 8 = font size
        rootView.findViewById<ImageView>(R.id.closeImage).setOnClickListener { v ->
            AppMethodBeat.i(4148)
            onChildViewClick(v, 2)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            AppMethodBeat.o(4148)
        }
        rootView.findViewById<FontTextView>(R.id.submitText).setOnClickListener { v ->
            AppMethodBeat.i(4150)
            onChildViewClick(v, 7)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            AppMethodBeat.o(4150)
        }
        rootView.findViewById<ImageView>(R.id.ivFontSize).setOnClickListener { v ->
            AppMethodBeat.i(4151)
            onChildViewClick(v, 8)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            AppMethodBeat.o(4151)
        }
        // The end-question text reuses code 2, so whoever handles onChildViewClick cannot tell it
        // apart from the close image.
        rootView.findViewById<FontTextView>(R.id.tv_end_question).setOnClickListener { v ->
            AppMethodBeat.i(4153)
            onChildViewClick(v, 2)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            AppMethodBeat.o(4153)
        }

        //默认是做题的title layout
        rootView.findViewById<RelativeLayout>(R.id.doTitleLayout).visibility = View.VISIBLE
        rootView.findViewById<RelativeLayout>(R.id.finishTitleLayout).visibility = View.GONE
        AppMethodBeat.o(4137)
    }

    /**
     * One-way switch to the finished title; calling it again is harmless because it only sets the
     * same visibilities.
     */
    fun updateResult() {
        AppMethodBeat.i(4139)
        rootView.findViewById<RelativeLayout>(R.id.doTitleLayout).visibility = View.GONE
        rootView.findViewById<RelativeLayout>(R.id.finishTitleLayout).visibility = View.VISIBLE
        AppMethodBeat.o(4139)
    }

    /**
     * Looks the view up on every call rather than caching it. The result is the same PaintsView
     * instance from the inflated layout each time.
     */
    fun getUsingPaintsView(): PaintsView {
        AppMethodBeat.i(4142)
        val paintsView: PaintsView = rootView.findViewById<PaintsView>(R.id.paintsView)
        AppMethodBeat.o(4142)
        return paintsView
    }
}
