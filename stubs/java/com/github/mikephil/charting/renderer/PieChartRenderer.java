// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, no registry serves it):
// draws a PieChart: the slices, the hole, the values and the entry labels with their lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws a pie from the chart's draw angles, beginning at its rotation angle: drawData fills each
 * slice and moves a highlighted slice outward along its middle angle, drawExtras paints the hole,
 * and drawValues places each value and label either inside its slice or at the end of a two-part
 * line. Unlike MPAndroidChart, this stub never reads the animator, so it applies no animation
 * phase itself. Its drawExtras also draws only the hole, without the library's transparent circle
 * or center text.
 */
public class PieChartRenderer {

    protected final PieChart mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mEntryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF sliceBox = new RectF();

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        this.mChart = chart;
        this.mAnimator = animator;
        this.mViewPortHandler = viewPortHandler;
        float density = chart.getResources().getDisplayMetrics().density;
        mRenderPaint.setStyle(Paint.Style.FILL);
        mHolePaint.setStyle(Paint.Style.FILL);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelsPaint.setColor(Color.WHITE);
        mEntryLabelsPaint.setTextAlign(Paint.Align.CENTER);
        mEntryLabelsPaint.setTextSize(13f * density);
        mValueLinePaint.setStyle(Paint.Style.STROKE);
        mValueLinePaint.setStrokeWidth(density);
    }

    public Paint getPaintEntryLabels() {
        return mEntryLabelsPaint;
    }

    /** Draws the slices, a selected one moved out by the selection shift. */
    public void drawData(Canvas c) {
        PieData data = mChart.getData();
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        float[] drawAngles = mChart.getDrawAngles();
        RectF box = mChart.getCircleBox();
        float angle = mChart.getRotationAngle();
        float shift = mChart.convertDpToPixel(dataSet.getSelectionShift());
        for (int i = 0; i < drawAngles.length; i++) {
            float sweep = drawAngles[i];
            if (sweep > 0f) {
                mRenderPaint.setColor(dataSet.getColor(i));
                sliceBox.set(box);
                if (mChart.needsHighlight(i)) {
                    double middle = Math.toRadians(angle + sweep / 2f);
                    sliceBox.offset((float) (shift * Math.cos(middle)), (float) (shift * Math.sin(middle)));
                }
                c.drawArc(sliceBox, angle, sweep, true, mRenderPaint);
            }
            angle += sweep;
        }
    }

    /** Draws the hole in the middle. */
    public void drawExtras(Canvas c) {
        if (!mChart.isDrawHoleEnabled() || mChart.getData() == null) {
            return;
        }
        RectF box = mChart.getCircleBox();
        float holeRadius = mChart.getRadius() * mChart.getHoleRadius() / 100f;
        mHolePaint.setColor(mChart.getHoleColor());
        c.drawCircle(box.centerX(), box.centerY(), holeRadius, mHolePaint);
    }

    /** Draws each slice's value and its entry label, inside the slice or outside on a line. */
    public void drawValues(Canvas c) {
        PieData data = mChart.getData();
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        float[] drawAngles = mChart.getDrawAngles();
        RectF box = mChart.getCircleBox();
        float radius = mChart.getRadius();
        float holeRadius = mChart.isDrawHoleEnabled() ? radius * mChart.getHoleRadius() / 100f : 0f;
        float insideRadius = mChart.isDrawHoleEnabled() ? (radius + holeRadius) / 2f : radius * 0.6f;
        float sum = dataSet.getYValueSum();
        ValueFormatter formatter = data.getValueFormatter();
        mValuePaint.setColor(data.getValueTextColor());
        mValuePaint.setTextSize(mChart.convertDpToPixel(data.getValueTextSize()));
        mValueLinePaint.setColor(dataSet.getValueLineColor());
        float lineHeight = mValuePaint.getFontSpacing();
        float angle = mChart.getRotationAngle();

        for (int i = 0; i < drawAngles.length; i++) {
            float sweep = drawAngles[i];
            PieEntry entry = dataSet.getEntryForIndex(i);
            double middle = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(middle);
            float sin = (float) Math.sin(middle);
            angle += sweep;
            if (sweep <= 0f) {
                continue;
            }
            float value = mChart.isUsePercentValues() && sum > 0f ? entry.getValue() / sum * 100f : entry.getValue();
            String valueText = formatter != null ? formatter.getFormattedValue(value) : String.valueOf(value);
            String label = entry.getLabel();

            float insideX = box.centerX() + insideRadius * cos;
            float insideY = box.centerY() + insideRadius * sin;
            boolean valueInside = dataSet.getYValuePosition() == PieDataSet.ValuePosition.INSIDE_SLICE;
            boolean labelInside = dataSet.getXValuePosition() == PieDataSet.ValuePosition.INSIDE_SLICE;

            if (valueInside) {
                c.drawText(valueText, insideX, insideY + lineHeight / 3f, mValuePaint);
            }
            if (label != null && labelInside) {
                mEntryLabelsPaint.setTextAlign(Paint.Align.CENTER);
                drawEntryLabel(c, label, insideX, insideY + lineHeight * (valueInside ? 1.3f : 0.3f));
            }
            if ((label != null && !labelInside) || !valueInside) {
                // The line starts inside the slice ring, bends out past the pie and runs level.
                float startRadius = holeRadius + (radius - holeRadius) * dataSet.getValueLinePart1OffsetPercentage() / 100f;
                float elbowRadius = radius * (1f + dataSet.getValueLinePart1Length());
                float x0 = box.centerX() + startRadius * cos;
                float y0 = box.centerY() + startRadius * sin;
                float x1 = box.centerX() + elbowRadius * cos;
                float y1 = box.centerY() + elbowRadius * sin;
                boolean right = cos >= 0f;
                float x2 = x1 + (right ? 1f : -1f) * radius * dataSet.getValueLinePart2Length();
                c.drawLine(x0, y0, x1, y1, mValueLinePaint);
                c.drawLine(x1, y1, x2, y1, mValueLinePaint);
                float textX = x2 + (right ? 1f : -1f) * mChart.convertDpToPixel(4f);
                Paint.Align align = right ? Paint.Align.LEFT : Paint.Align.RIGHT;
                if (label != null && !labelInside) {
                    mEntryLabelsPaint.setTextAlign(align);
                    drawEntryLabel(c, label, textX, y1);
                }
                if (!valueInside) {
                    mValuePaint.setTextAlign(align);
                    c.drawText(valueText, textX, y1 + lineHeight, mValuePaint);
                    mValuePaint.setTextAlign(Paint.Align.CENTER);
                }
            }
        }
    }

    /** Draws one entry label with its baseline at y. */
    protected void drawEntryLabel(Canvas c, String label, float x, float y) {
        c.drawText(label, x, y, mEntryLabelsPaint);
    }
}
