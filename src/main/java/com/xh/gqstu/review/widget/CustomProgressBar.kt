/*
 * Draws a horizontal progress bar as two round-capped stroked lines centred vertically: a
 * background track and, over it, a filled part sized by progress divided by max. Setting either
 * property calls postInvalidate, so each change triggers a redraw.
 */
package com.xh.gqstu.review.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.common.util.Utils
import com.xh.gqstu.R
import com.xh.xhcore.common.util.DensityUtil

class CustomProgressBar(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    val bgColor = R.color.transparent
    val firstPbColor = R.color.color_88B5FF

    /**
     * Stroke thickness in pixels; onDraw also uses it as the inset at each end of the track.
     */
    val progressHeight = DensityUtil.dp2px(8F)

    var max: Int = 0
        set(value) {
            AppMethodBeat.i(4631)
            field = value
            postInvalidate()
            AppMethodBeat.o(4631)
        }

    var progress: Int = 0
        set(value) {
            AppMethodBeat.i(4632)
            field = value
            postInvalidate()
            AppMethodBeat.o(4632)
        }

    val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Utils.getColor(bgColor)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = progressHeight.toFloat()

    }

    /**
     * Copies bgPaint's stroke style, round cap and width, changing only the colour.
     */
    val firstPbPaint = Paint(bgPaint).apply {
        color = Utils.getColor(firstPbColor)
    }

    init {
        AppMethodBeat.i(4630)
        AppMethodBeat.o(4630)
    }

    override fun onDraw(canvas: Canvas) {
        AppMethodBeat.i(4633)
        super.onDraw(canvas)

        // Track length, inset by the stroke height on both ends so the round caps fit
        val viewWidth: Int = width - 2 * progressHeight

        canvas?.drawLine(
            0.toFloat() + progressHeight,
            height / 2f,
            viewWidth.toFloat() + progressHeight,
            height / 2f,
            bgPaint
        )

        // Float division: progress 30, max 60 and a 200 px track give 100 px. With max 0 the
        // result is Infinity, which is clamped to the track, or NaN when progress is also 0.
        val currentProgress = (progress / max.toFloat()) * viewWidth

        // NaN, zero or negative progress fails this test, so no fill is drawn.
        if (currentProgress > 0) {
            // Filled part never extends past the end of the track
            canvas?.drawLine(
                0.toFloat() + progressHeight,
                height / 2f,
                (if (currentProgress > viewWidth) viewWidth.toFloat() else currentProgress) + progressHeight,
                height / 2f,
                firstPbPaint
            )

        }

        AppMethodBeat.o(4633)
    }
}
