/*
 * Draws a small preview stroke in the current colour and width, and every setter that changes what
 * is shown calls invalidate. onDraw rebuilds a single reused Path from the view's current size on
 * each pass, so the preview follows layout changes without extra state. DASH and DASHLINE take
 * their dash effect from PaintUtils, and the effect is cleared again for the other types because
 * the same Paint is reused.
 */
package com.xh.handwritetoolview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.utils.PaintUtils;

/**
 * Line type preview: a sample line in the current colour and line type
 * <p>Curves are drawn as a wave and straight types as a line; dashed types are dashed and the
 * arrow gets a head.
 */
public class LineTypeView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private DrawType mDrawType = DrawType.CURVE;
    private int mColor = Color.BLACK;
    private float mLineWidth;

    public LineTypeView(Context context) {
        this(context, null);
    }

    public LineTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default width is 2dp in pixels. setLineWidth ignores values of zero or below, so the
        // width always stays positive.
        mLineWidth = 2 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    public void setDrawType(DrawType drawType) {
        // Null is ignored, so the last type stays drawn.
        if (drawType == null) return;
        mDrawType = drawType;
        invalidate();
    }

    public DrawType getDrawType() {
        return mDrawType;
    }

    public void setLineWidth(float lineWidth) {
        if (lineWidth > 0) {
            mLineWidth = lineWidth;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the preferred 32×16dp unless the parent's spec caps or fixes it. At
        // density 2 that asks for 64×32px.
        int w = resolveSize(Math.round(32 * density), widthMeasureSpec);
        int h = resolveSize(Math.round(16 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inset is the larger of the stroke width and the left padding plus 2px, so round caps
        // aren't clipped. The same inset is used on the right, and on the top and bottom with
        // their padding added.
        float pad = Math.max(mLineWidth, getPaddingLeft() + 2);
        float left = pad, right = getWidth() - pad;
        float top = getPaddingTop() + pad, bottom = getHeight() - getPaddingBottom() - pad;
        // A view too small for the inset draws nothing. For example, width 10 with a 6px inset
        // gives left 6 and right 4.
        if (right <= left || bottom < top) return;
        float cy = (top + bottom) / 2;
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(mLineWidth);
        // White would vanish on a light bar, so it gets a grey outline first.
        boolean white = (mColor | 0xFF000000) == Color.WHITE;
        boolean dashed = mDrawType == DrawType.DASH || mDrawType == DrawType.DASHLINE;
        mPaint.setPathEffect(dashed ? PaintUtils.initDashPathEffect() : null);
        mPath.reset();
        if (mDrawType == DrawType.CURVE || mDrawType == DrawType.DASH) {
            // With left 4, right 60, top 4 and bottom 28, cy is 16, the amplitude is 12 and the
            // step is 28. The control points are then (18, 4) and (46, 28), so the wave rises over
            // the first half and dips over the second.
            float amplitude = (bottom - top) / 2;
            float step = (right - left) / 2;
            mPath.moveTo(left, cy);
            mPath.quadTo(left + step / 2, cy - amplitude, left + step, cy);
            mPath.quadTo(left + step * 1.5f, cy + amplitude, right, cy);
        } else {
            mPath.moveTo(left, cy);
            mPath.lineTo(right, cy);
            if (mDrawType == DrawType.ARROW) {
                // The head is half the height long but at most a third of the width, and its two
                // strokes meet the line at 45 degrees at the right end.
                float head = Math.min((bottom - top) / 2, (right - left) / 3);
                mPath.moveTo(right - head, cy - head);
                mPath.lineTo(right, cy);
                mPath.lineTo(right - head, cy + head);
            }
        }
        if (white) {
            // The copy keeps mPaint's dash effect. Being 2px wider, it leaves a 1px grey rim on
            // each side of the white stroke.
            Paint outline = new Paint(mPaint);
            outline.setColor(Color.LTGRAY);
            outline.setStrokeWidth(mLineWidth + 2);
            canvas.drawPath(mPath, outline);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
