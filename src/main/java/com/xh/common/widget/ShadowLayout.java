/*
 * Paints a white rounded card with a drop shadow inside the padding, then lets the FrameLayout
 * draw its children on top.
 */
package com.xh.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 阴影布局
 * A FrameLayout that draws a soft shadow around a white rounded card behind its children; the
 * padding leaves room for the shadow.
 */
public class ShadowLayout extends FrameLayout {

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cardRect = new RectF();
    private final float shadowRadius;
    private final float cornerRadius;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        shadowRadius = 8 * density;
        cornerRadius = 12 * density;
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setShadowLayer(shadowRadius, 0, 2 * density, Color.parseColor("#26000000"));
        // Shadow layers are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // ViewGroups skip onDraw() unless this is cleared, and the card is drawn there.
        setWillNotDraw(false);
        int pad = (int) shadowRadius;
        // Padding is raised to at least the shadow radius on each side so the blur fits inside the
        // view: density 2 gives 16px, and larger padding from attributes is kept.
        setPadding(Math.max(getPaddingLeft(), pad), Math.max(getPaddingTop(), pad),
                Math.max(getPaddingRight(), pad), Math.max(getPaddingBottom(), pad));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        cardRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // The card goes down before super.onDraw() and the children, which are drawn after
        // onDraw().
        canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, shadowPaint);
        super.onDraw(canvas);
    }
}
