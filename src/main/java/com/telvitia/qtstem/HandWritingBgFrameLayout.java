/*
 * Draws ruled guide lines behind a handwriting area: horizontal lines for the reply style (type 0)
 * or a square grid for the revise style (type 1). The style is read once from the
 * qt_hand_writing_bg_type attribute. The constructor fixes the line spacing and paint, onLayout
 * caches the view size, and onDraw passes control to one of two drawing methods. Nothing is drawn
 * until a non-zero size has been cached.
 */
package com.telvitia.qtstem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.questiontype.utils.QTLogUtils;
import com.xh.questiontype.utils.QTUtils;
import com.xh.xhcore.common.util.DensityUtil;
import com.telvitia.R;

/**
 * 手写板绘制背景辅助
 *
 */
public class HandWritingBgFrameLayout extends FrameLayout {

    /**
     * Values of the qt_hand_writing_bg_type attribute; 0 is used when the attribute is absent.
     */
    private static final int REPLY_BG_TYPE = 0;
    private static final int REVISE_BG_TYPE = 1;

    /**
     * Cached view size, set in onLayout and read by both drawing methods; it stays 0 until the
     * first changed layout, and onDraw skips drawing while either value is 0.
     */
    private int mHWWidth;
    private int mHWHeight;
    private final int mHWPadding = 0;
    private final Paint mHWPaint;
    /**
     * Gap in pixels between guide lines; it stays 0 for any type value other than the two known
     * ones.
     */
    private int mHWLineSpacing;
    private static final String TAG = "HandWritingBgFrameLayout";

    private final int mCurBgType;

    public HandWritingBgFrameLayout(Context context) {
        this(context, null);
    }

    public HandWritingBgFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWritingBgFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw by default, so without clearing this flag no guide lines would
        // appear.
        setWillNotDraw(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QTHandWritingBgFrameLayout);
        mCurBgType = typedArray.getInt(R.styleable.QTHandWritingBgFrameLayout_qt_hand_writing_bg_type, REPLY_BG_TYPE);
        typedArray.recycle();
        switch (mCurBgType) {
            case REPLY_BG_TYPE:
                mHWLineSpacing = DensityUtil.dp2px(56);
                break;
            case REVISE_BG_TYPE:
                mHWLineSpacing = DensityUtil.dp2px(48);
            default:
                break;
        }
        // All lines share one stroke paint; its width also shifts the reply lines upward in
        // onDrawReplyBg.
        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.qt_handwriting_bg_stroke_width);
        mHWPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mHWPaint.setStyle(Paint.Style.STROKE);
        mHWPaint.setStrokeWidth(strokeWidth);
        mHWPaint.setColor(getResources().getColor(R.color.hand_writing_bg_paint_color));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is refreshed only when the bounds changed, so unchanged layouts keep the last
        // cached values.
        if (changed) {
            mHWWidth = getWidth();
            mHWHeight = getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHWWidth == 0 || mHWHeight == 0) {
            return;
        }
        if (QTUtils.IS_DEBUG) {
            QTLogUtils.i("HandWritingBgFrameLayout", "mHWWidth = [" + mHWWidth + "], mHWHeight = [" + mHWHeight + "], mCurBgType = [" + (mCurBgType == REPLY_BG_TYPE ? "REPLY_BG_TYPE" : "REVISE_BG_TYPE") + "]");
        }
        switch (mCurBgType) {
            case REPLY_BG_TYPE:
                onDrawReplyBg(canvas);
                break;
            case REVISE_BG_TYPE:
                onDrawReviseBg(canvas);
                break;
            default:
                break;
        }
    }

    private void onDrawReplyBg(Canvas canvas) {
        if (mHWLineSpacing <= 0) {
            return;
        }
        // With a 500 px tall view and 56 px spacing, 500 / 56 gives 8 lines at y = 56·i minus the
        // stroke width, so each line sits just above its multiple of the spacing.
        int sceneLineNum = mHWHeight / mHWLineSpacing;
        for (int i = 1; i <= sceneLineNum; i++) {
            float rectLineY = mHWPadding + (i * mHWLineSpacing - mHWPaint.getStrokeWidth());
            canvas.drawLine(mHWPadding, rectLineY, mHWPadding + mHWWidth, rectLineY, mHWPaint);
        }
    }

    private void onDrawReviseBg(Canvas canvas) {
        if (mHWLineSpacing <= 0) {
            return;
        }
        // Example: a 300 x 200 view with 48 px spacing gets 6 vertical lines at x = 48 … 288 and 4
        // horizontal lines at y = 48 … 192, each spanning the full view.
        int sceneRowNum = mHWWidth / mHWLineSpacing;
        int sceneColNum = mHWHeight / mHWLineSpacing;
        int rectLineY = mHWPadding + mHWHeight;
        for (int i = 1; i <= sceneRowNum; i++) {
            float rectLineX = mHWPadding + (i * mHWLineSpacing);
            canvas.drawLine(rectLineX, mHWPadding, rectLineX, rectLineY, mHWPaint);
        }
        int rectLineX = mHWPadding + mHWWidth;
        for (int i = 1; i <= sceneColNum; i++) {
            float realRectLineY = mHWPadding + (i * mHWLineSpacing);
            canvas.drawLine(mHWPadding, realRectLineY, rectLineX, realRectLineY, mHWPaint);
        }
    }
}
