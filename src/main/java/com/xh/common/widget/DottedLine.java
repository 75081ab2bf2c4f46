package com.xh.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 目录树虚线
 * A vertical dotted line in the middle of the view, one indent column of a catalogue tree.
 * halfType picks the part that is drawn: 0 the whole height, 1 from the split point down,
 * 2 from the top to the split point, 3 nothing. The split point is the middle of the view unless
 * set through {@link #setSpace(int, int)}.
 */
public class DottedLine extends View {

    public static final int TYPE_FULL = 0;
    public static final int TYPE_LOWER_HALF = 1;
    public static final int TYPE_UPPER_HALF = 2;
    public static final int TYPE_NONE = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int halfType = TYPE_FULL;
    private int dotSpace;
    private int splitY = -1;

    public DottedLine(Context context) {
        this(context, null);
    }

    public DottedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.parseColor("#33000000"));
        paint.setStyle(Paint.Style.FILL);
        dotSpace = (int) (6 * density);
    }

    public int getHalfType() {
        return halfType;
    }

    public void setHalfType(int halfType) {
        this.halfType = halfType;
        invalidate();
    }

    /**
     * @param dotSpace distance between two dots
     * @param splitY   distance from the top where the upper and the lower half meet
     */
    public void setSpace(int dotSpace, int splitY) {
        this.dotSpace = Math.max(1, dotSpace);
        this.splitY = splitY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (halfType == TYPE_NONE) {
            return;
        }
        int height = getHeight();
        int split = splitY >= 0 ? Math.min(splitY, height) : height / 2;
        int top = halfType == TYPE_LOWER_HALF ? split : 0;
        int bottom = halfType == TYPE_UPPER_HALF ? split : height;
        float x = getWidth() / 2f;
        float radius = Math.max(1f, getResources().getDisplayMetrics().density);
        // Dots are placed from the split point outwards, so both halves line up with each other.
        for (float y = split; y >= top; y -= dotSpace) {
            if (y <= bottom) {
                canvas.drawCircle(x, y, radius, paint);
            }
        }
        for (float y = split + dotSpace; y <= bottom; y += dotSpace) {
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
