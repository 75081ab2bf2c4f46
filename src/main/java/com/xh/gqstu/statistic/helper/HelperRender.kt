/*
 * Draws pie-chart entry labels with a second line beneath each one. The label is lifted half a
 * line above the point the renderer passes in. When a count map is set, that label's count plus 题
 * is drawn under it with its own paint.
 */
package com.xh.gqstu.statistic.helper

import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.renderer.PieChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.common.util.Utils
import com.xh.gqstu.R
import com.xh.xhcore.common.util.DensityUtil

class HelperRender(chart: PieChart, animator: ChartAnimator, viewPortHandler: ViewPortHandler) : PieChartRenderer(chart, animator, viewPortHandler) {

    val paint:Paint
    /**
     * Counts keyed by entry label, handed in by PieChartHelper.setData; while null, only the
     * labels are drawn.
     */
    var map:Map<String, Int>? = null

    init {
        AppMethodBeat.i(4751)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Utils.getColor(R.color.color_CC000000)
        paint.textSize= DensityUtil.dp2px(24f).toFloat()
        AppMethodBeat.o(4751)
    }

    override fun drawEntryLabel(c: Canvas, label: String?, x: Float, y: Float) {
        AppMethodBeat.i(4756)
        println("textAlign: ${paintEntryLabels.textAlign}")
        val fontMetrics=paintEntryLabels.fontMetrics
        val lineHeight = fontMetrics.bottom - fontMetrics.top
        // Distance from the baseline to the vertical middle of the glyphs; with ascent -20 and
        // descent 5 this is 25/2 - 5 = 7.5.
        val count = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent

        c.drawText(label!!, x, y - lineHeight / 2, paintEntryLabels)
        val offY=y-count

        // 在标签下方绘制题目数量
        if (map!=null){
            paint.textAlign=paintEntryLabels.textAlign
            // Ascent is negative, so subtracting it puts the baseline that far below offY, and the
            // top of the count text sits at offY.
            c.drawText("${map!![label]}题",x,offY-paint.fontMetrics.ascent,paint)
        }
        AppMethodBeat.o(4756)
    }
}
