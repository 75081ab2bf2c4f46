/*
 * Sets up a donut-style PieChart and fills it from a label-to-count map. initPieChart must run
 * first: it stores the chart in the lateinit field and installs HelperRender. setData later casts
 * the renderer back to HelperRender and hands it the same map, so labels can show raw counts.
 * setData turns counts into fractions, and the chart's percent mode shows them as one-decimal
 * percentages.
 */
package com.xh.gqstu.statistic.helper

import android.graphics.Color
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.common.util.Utils
import com.xh.gqstu.R
import java.text.DecimalFormat

class PieChartHelper : OnChartValueSelectedListener{
    /**
     * Selection callbacks are registered in initPieChart but do nothing.
     */
    override fun onNothingSelected() {
    }
    override fun onValueSelected(e: Entry?, h: Highlight?) {
    }

    lateinit var chart: PieChart

    fun initPieChart(chart: PieChart) {
        AppMethodBeat.i(4754)
        this.chart = chart
        chart.setRenderer(HelperRender(chart, chart.animator, chart.viewPortHandler))
        chart.setUsePercentValues(true)
        chart.description.isEnabled = false
        chart.setDragDecelerationFrictionCoef(0.95f)
        // Wide left and right margins leave room for the entry labels drawn outside the slices.
        chart.setExtraOffsets(80f,0f,80f,0f)

        chart.setDrawHoleEnabled(true)
        chart.setHoleColor(Color.WHITE)
        chart.holeRadius = 62f
        chart.setDrawCenterText(false)
        chart.rotationAngle = 0f
        chart.isRotationEnabled = true
        chart.isHighlightPerTapEnabled = true
        chart.setOnChartValueSelectedListener(this)
        chart.setEntryLabelTextSize(20f)
        chart.setEntryLabelColor(Utils.getColor(R.color.color_66000000))
        chart.animateY(1400, Easing.EaseInOutQuad)
        chart.legend.isEnabled = false
        AppMethodBeat.o(4754)
    }

    fun setData(map:Map<String, Int>) {
        AppMethodBeat.i(4765)
        val entries = ArrayList<PieEntry>()
        (chart.renderer as HelperRender).map=map
        var total=0
        map.values.forEach { total+=it }
        map.entries.forEach {
            // Each slice value is its share of the total: {A=3, B=1} gives 0.75 and 0.25, shown as
            // 75.0 % and 25.0 % because percent mode is on.
            entries.add(PieEntry(it.value*1.0f/total,it.key))
        }
        val dataSet = PieDataSet(entries, "")
        dataSet.selectionShift = 5f
        val colors = ArrayList<Int>()
        colors.add(Color.parseColor("#FF42C197"))
        colors.add(Color.parseColor("#FFF6A460"))
        colors.add(Color.parseColor("#FFF26E44"))
        colors.add(Color.parseColor("#FF9A96EF"))
        // Slices beyond the fifth reuse these colors from the start of the list.
        colors.add(ColorTemplate.getHoloBlue())

        dataSet.colors = colors
        // The connector line starts at 80 percent of the slice radius.
        dataSet.valueLinePart1OffsetPercentage = 80f
        //线条长度占PieChart扇区半径的百分比
        dataSet.valueLinePart1Length = 0.2f
        dataSet.valueLinePart2Length = 0.6f
        dataSet.setValueLineColor(Color.BLACK)
        dataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE

        val data = PieData(dataSet)
        data.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                AppMethodBeat.i(4748)
                // Groups thousands and always keeps one decimal place, so 1234.56 becomes 1,234.6
                // %.
                val str = DecimalFormat("###,###,##0.0").format(value) + " %"
                AppMethodBeat.o(4748)
                return str
            }
        })
        data.setValueTextSize(14f)
        data.setValueTextColor(Color.WHITE)

        chart.data = data

        // Clears any earlier selection so a highlight does not carry over to the new data;
        // postInvalidate then schedules a redraw and may be called from a non-UI thread.
        chart.highlightValues(null)
        chart.postInvalidate()
        AppMethodBeat.o(4765)
    }

}
