/*
 * Error-state header view. It inflates its own layout, puts a fixed title in titleText and reports
 * taps on leftImage to the shared child-click hook.
 */
package com.xh.gqstu.redoquestion.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.base.BaseFrameLayout
import com.xh.gqstu.R

class DoQuestionErrorView(context: Context?, attrs: AttributeSet?) : BaseFrameLayout(context, attrs) {
    override fun layoutId() = R.layout.view_do_question_error

    override fun initView() {
        AppMethodBeat.i(4086)
        super.initView()
        val leftImage = rootView.findViewById<ImageView>(R.id.leftImage)
        rootView.findViewById<TextView>(R.id.titleText).text = "题目异常"
        leftImage.setOnClickListener {
            // Code 2 tells this tap apart for whatever handles onChildViewClick, and the tracking
            // call runs after it.
            onChildViewClick(it, 2)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        AppMethodBeat.o(4086)
    }
}
