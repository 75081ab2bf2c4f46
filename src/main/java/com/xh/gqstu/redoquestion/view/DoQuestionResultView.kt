/*
 * Shows the outcome of an answered question in one of two mutually exclusive layouts. The normal
 * layout shows a right or wrong icon with text. The complex layout shows an accuracy percentage
 * with right and wrong counts. update chooses a layout from the question kind and the counts, and
 * the chosen show method hides the other layout. showAccuracy takes its percentage text from
 * DoQuestionUtils.formatAccuracy, parses it back to a number and colours it by fixed thresholds.
 * Each method body is bracketed by AppMethodBeat.i/o calls that share one number.
 */
package com.xh.gqstu.redoquestion.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.base.BaseFrameLayout
import com.xh.android.view.FontTextView
import com.xh.common.utils.PopupViewUtils
import com.xh.gqstu.R
import com.xh.gqstu.redoquestion.utils.DoQuestionUtils

/**
 * 特点：展示结果布局
 */

class DoQuestionResultView constructor(context: Context?, attrs: AttributeSet?) : BaseFrameLayout(context, attrs) {
    /**
     * Percent thresholds compared with the parsed accuracy in showAccuracy: at or above 85 takes
     * the first colour, 60 up to 85 the second, anything lower the third.
     */
    companion object {
        private const val EIGHTY_FIVE = 85F
        private const val SIXTY = 60F
    }

    override fun layoutId(): Int {
        return R.layout.view_do_question_result
    }

    override fun initListener() {
        AppMethodBeat.i(4138)
        super.initListener()
        rootView.findViewById<FontTextView>(R.id.tvAccuracyDesc).setOnClickListener { v ->
            AppMethodBeat.i(4160)
            // The tip is only display text; the percentage itself comes from
            // formatAccuracy(rightCount, totalCount).
            PopupViewUtils.showTip(context, v, "正确率 = 答对题目数 /（总题目数-主观题）\n主观题不纳入计算")
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            AppMethodBeat.o(4160)
        }
        AppMethodBeat.o(4138)
    }

    /**
     * Complex questions always show the accuracy layout. Otherwise (1,1) or any rightCount >=
     * totalCount, including (0,0), shows the right mark. Only (1,0) shows the wrong mark, and
     * (3,1) falls through to accuracy.
     */
    fun update(isComplexQuestion: Boolean, totalCount: Int, rightCount: Int) {
        AppMethodBeat.i(4141)
        if (isComplexQuestion) {
            showAccuracy(totalCount, rightCount)
        } else {
            if (totalCount <= rightCount) {
                //回答正确
                showRight()
            } else if (rightCount == 0 && totalCount == 1) {
                //回答错误
                showWrong()
            } else {
                //正确率
                showAccuracy(totalCount, rightCount)
            }
        }
        AppMethodBeat.o(4141)
    }

    private fun showRight() {
        AppMethodBeat.i(4144)
        rootView.findViewById<LinearLayout>(R.id.resultInfoForNormal).visibility = View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.resultInfoForComplex).visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.ivResult).setImageResource(R.mipmap.ic_suc_green)
        rootView.findViewById<FontTextView>(R.id.tvResultInfo).text = "回答正确"
        AppMethodBeat.o(4144)
    }

    private fun showWrong() {
        AppMethodBeat.i(4145)
        rootView.findViewById<LinearLayout>(R.id.resultInfoForNormal).visibility = View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.resultInfoForComplex).visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.ivResult).setImageResource(R.mipmap.ic_defeat)
        rootView.findViewById<FontTextView>(R.id.tvResultInfo).text = "回答错误"
        AppMethodBeat.o(4145)
    }

    private fun showAccuracy(totalCount: Int, rightCount: Int) {
        AppMethodBeat.i(4152)
        // rightCount is passed first and totalCount second. The returned string must be plain
        // numeric, because toFloat throws on anything else.
        val resultAccuracy: String = DoQuestionUtils.formatAccuracy(rightCount, totalCount)
        val accuracy = resultAccuracy.toFloat()
        // For example, 85.0 takes this green branch, 84.9 drops to the 60 check, and 59.9 ends in
        // the last branch.
        if (accuracy >= EIGHTY_FIVE) {
            rootView.findViewById<FontTextView>(R.id.tvAccuracyInfo).setTextColor(Color.parseColor("#3D9413"))
        } else if (accuracy >= SIXTY) {
            rootView.findViewById<FontTextView>(R.id.tvAccuracyInfo).setTextColor(Color.parseColor("#3684F7"))
        } else {
            rootView.findViewById<FontTextView>(R.id.tvAccuracyInfo).setTextColor(Color.parseColor("#F5222D"))
        }
        // The unparsed formatter string is shown, so its number of decimals is what the user sees.
        rootView.findViewById<FontTextView>(R.id.tvAccuracyInfo).text = "$resultAccuracy%"

        // Visibility is switched only after the text and colour are set, and the normal layout is
        // hidden so only one layout shows.
        rootView.findViewById<LinearLayout>(R.id.resultInfoForNormal).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.resultInfoForComplex).visibility = View.VISIBLE
        rootView.findViewById<FontTextView>(R.id.tvRightCount).text = "$rightCount"
        // For example, totalCount 5 and rightCount 3 display 3 right and 2 wrong.
        val wrongCount = totalCount - rightCount
        rootView.findViewById<FontTextView>(R.id.tvWrongCount).text = "$wrongCount"
        AppMethodBeat.o(4152)
    }
}
