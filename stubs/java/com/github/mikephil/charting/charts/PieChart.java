// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, no registry serves it):
// a pie (or doughnut) chart of one PieDataSet, drawn by its PieChartRenderer. A tap selects the
// slice under the finger (the listener is told), a drag turns the pie and it coasts on after
// release.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws a pie from the PieData it holds and handles touches on it. Each onDraw first recomputes
 * the geometry: the content rect from padding plus extra offsets, a radius that leaves room for
 * the selection shift and for value lines outside the slices, and each slice's sweep. It then
 * hands the canvas to the renderer and draws a legend row and the description. A drag past the
 * touch slop turns the pie and tracks its angular velocity; later frames coast on from that speed.
 * A tap hit-tests the same sweeps to select a slice, or clears the selection when the slice is
 * already selected or no slice is hit.
 */
public class PieChart extends View {

    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final ChartAnimator animator;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieChartRenderer renderer;
    private PieData data;
    private OnChartValueSelectedListener selectionListener;
    private Highlight[] indicesToHighlight;

    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    // No centre text is ever set here, so the flag only records the wish.
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;
    private float entryLabelTextSize = 13f;
    private int entryLabelColor = Color.WHITE;

    private final RectF circleBox = new RectF();
    private float radius;
    private float[] drawAngles = new float[0];

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastTouchAngle;
    private long lastTouchTime;
    private float angularVelocity;
    private boolean rotating;
    private long lastFrameTime;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = new ChartAnimator(animation -> postInvalidateOnAnimation());
        renderer = new PieChartRenderer(this, animator, viewPortHandler);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        legendPaint.setTextSize(convertDpToPixel(11f));
        legendPaint.setColor(Color.BLACK);
        applyEntryLabelStyle();
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        indicesToHighlight = null;
        invalidate();
    }

    public PieChartRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(PieChartRenderer renderer) {
        if (renderer != null) {
            this.renderer = renderer;
            applyEntryLabelStyle();
            invalidate();
        }
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        animator.animateY(durationMillis, easing);
    }

    /** Selects the given entries; null clears the selection. The listener is not told. */
    public void highlightValues(Highlight[] highs) {
        indicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public boolean needsHighlight(int index) {
        if (indicesToHighlight == null) {
            return false;
        }
        for (Highlight highlight : indicesToHighlight) {
            if ((int) highlight.getX() == index) {
                return true;
            }
        }
        return false;
    }

    /** Values are drawn as their percentage of the total. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
        invalidate();
    }

    public boolean isUsePercentValues() {
        return usePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
        invalidate();
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
        invalidate();
    }

    public int getHoleColor() {
        return holeColor;
    }

    /** Radius of the hole in percent of the pie's radius. */
    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    /** Angle (degrees, clockwise from 3 o'clock) where the first slice starts. */
    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = normalizeAngle(angle);
        invalidate();
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    /** How much of its turning speed the pie keeps per frame after a drag (0..1). */
    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    /** Extra space (dp) around the pie, for instance for labels outside the slices. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        requestLayout();
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    /** Size of the entry labels in dp. */
    public void setEntryLabelTextSize(float size) {
        this.entryLabelTextSize = size;
        applyEntryLabelStyle();
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
        applyEntryLabelStyle();
        invalidate();
    }

    public RectF getCircleBox() {
        return circleBox;
    }

    public float getRadius() {
        return radius;
    }

    /** The sweep of each slice in degrees, as far as the animation has grown them. */
    public float[] getDrawAngles() {
        return drawAngles;
    }

    public float convertDpToPixel(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private void applyEntryLabelStyle() {
        Paint paint = renderer.getPaintEntryLabels();
        paint.setTextSize(convertDpToPixel(entryLabelTextSize));
        paint.setColor(entryLabelColor);
    }

    private void calculateGeometry() {
        viewPortHandler.setChartDimens(getWidth(), getHeight());
        viewPortHandler.restrainViewPort(
                getPaddingLeft() + convertDpToPixel(extraLeft), getPaddingTop() + convertDpToPixel(extraTop),
                getPaddingRight() + convertDpToPixel(extraRight), getPaddingBottom() + convertDpToPixel(extraBottom));
        RectF content = viewPortHandler.getContentRect();
        float half = Math.max(0f, Math.min(content.width(), content.height()) / 2f);
        PieDataSet dataSet = data == null ? null : data.getDataSet();
        float shift = dataSet == null ? 0f : convertDpToPixel(dataSet.getSelectionShift());
        if (dataSet != null && (dataSet.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE
                || dataSet.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE)) {
            // Room for the value lines, which reach out to radius * (1 + part 1 length).
            radius = Math.max(0f, half / (1f + dataSet.getValueLinePart1Length()) - shift);
        } else {
            radius = Math.max(0f, half - shift);
        }
        float cx = content.centerX();
        float cy = content.centerY();
        circleBox.set(cx - radius, cy - radius, cx + radius, cy + radius);

        int count = dataSet == null ? 0 : dataSet.getEntryCount();
        if (drawAngles.length != count) {
            drawAngles = new float[count];
        }
        float sum = dataSet == null ? 0f : dataSet.getYValueSum();
        for (int i = 0; i < count; i++) {
            float value = Math.abs(dataSet.getEntryForIndex(i).getValue());
            // In this stub each sweep already includes the animation phase, unlike MPAndroidChart,
            // where getDrawAngles() gives the full sweeps and the renderer scales them by phaseY;
            // here taps during an animation are therefore tested against the partly grown slices.
            drawAngles[i] = sum > 0f ? value / sum * 360f * animator.getPhaseY() : 0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data this stub draws nothing, unlike MPAndroidChart, which draws its no-data
        // text in the view.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        calculateGeometry();
        renderer.drawData(canvas);
        renderer.drawExtras(canvas);
        renderer.drawValues(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
        if (angularVelocity != 0f && !rotating) {
            coast();
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        float box = convertDpToPixel(8f);
        float x = getPaddingLeft() + convertDpToPixel(5f);
        float baseline = getHeight() - getPaddingBottom() - convertDpToPixel(5f);
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            legendPaint.setColor(dataSet.getColor(i));
            canvas.drawRect(x, baseline - box, x + box, baseline, legendPaint);
            x += box + convertDpToPixel(3f);
            String label = dataSet.getEntryForIndex(i).getLabel();
            if (label != null) {
                legendPaint.setColor(Color.BLACK);
                canvas.drawText(label, x, baseline, legendPaint);
                x += legendPaint.measureText(label) + convertDpToPixel(8f);
            }
        }
    }

    private void drawDescription(Canvas canvas) {
        if (!description.isEnabled() || description.getText() == null) {
            return;
        }
        legendPaint.setColor(Color.BLACK);
        legendPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), getWidth() - getPaddingRight() - convertDpToPixel(5f),
                getHeight() - getPaddingBottom() - convertDpToPixel(5f), legendPaint);
        legendPaint.setTextAlign(Paint.Align.LEFT);
    }

    /** Index of the slice under the point, or -1 outside the slices (and inside the hole). */
    private int sliceIndexAt(float x, float y) {
        float dx = x - circleBox.centerX();
        float dy = y - circleBox.centerY();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        if (distance > radius || distance < hole) {
            return -1;
        }
        float angle = normalizeAngle(touchAngle(x, y) - rotationAngle);
        float start = 0f;
        for (int i = 0; i < drawAngles.length; i++) {
            if (angle >= start && angle < start + drawAngles[i]) {
                return i;
            }
            start += drawAngles[i];
        }
        return -1;
    }

    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - circleBox.centerY(), x - circleBox.centerX()));
    }

    private static float normalizeAngle(float angle) {
        float a = angle % 360f;
        return a < 0f ? a + 360f : a;
    }

    private void onTap(float x, float y) {
        if (!highlightPerTapEnabled || data == null) {
            return;
        }
        int index = sliceIndexAt(x, y);
        if (index < 0 || needsHighlight(index)) {
            highlightValues(null);
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        float value = data.getDataSet().getEntryForIndex(index).getValue();
        Highlight highlight = new Highlight(index, value, 0);
        highlightValues(new Highlight[]{highlight});
        if (selectionListener != null) {
            selectionListener.onValueSelected(data.getDataSet().getEntryForIndex(index), highlight);
        }
    }

    /** Turns the pie on by its remaining speed, slowing by the friction coefficient. */
    private void coast() {
        long now = System.currentTimeMillis();
        float seconds = lastFrameTime == 0 ? 0.016f : (now - lastFrameTime) / 1000f;
        lastFrameTime = now;
        angularVelocity *= dragDecelerationFrictionCoef;
        rotationAngle = normalizeAngle(rotationAngle + angularVelocity * seconds);
        if (Math.abs(angularVelocity) < 1f) {
            angularVelocity = 0f;
            lastFrameTime = 0;
        }
        postInvalidateOnAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                rotating = false;
                angularVelocity = 0f;
                lastFrameTime = 0;
                lastTouchAngle = touchAngle(x, y);
                lastTouchTime = event.getEventTime();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!rotating && rotationEnabled && Math.hypot(x - downX, y - downY) > touchSlop) {
                    rotating = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (rotating) {
                    float angle = touchAngle(x, y);
                    float delta = angle - lastTouchAngle;
                    if (delta > 180f) {
                        delta -= 360f;
                    } else if (delta < -180f) {
                        delta += 360f;
                    }
                    long dt = Math.max(1, event.getEventTime() - lastTouchTime);
                    angularVelocity = delta / dt * 1000f;
                    rotationAngle = normalizeAngle(rotationAngle + delta);
                    lastTouchAngle = angle;
                    lastTouchTime = event.getEventTime();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (rotating) {
                    rotating = false;
                    invalidate();
                } else {
                    angularVelocity = 0f;
                    performClick();
                    onTap(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                angularVelocity = 0f;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
