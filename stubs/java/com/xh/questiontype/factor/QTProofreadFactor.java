// Stand-in for the maker's question-type library (com.xh.questiontype), not to be had here: shows
// proofread results. The marks are drawn in code: a tick (right), a cross (wrong), a tick with a
// stroke (half right); red when a teacher marked, green when marked automatically.
package com.xh.questiontype.factor;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.xh.questiontype.bean.QTResultEntity;

public class QTProofreadFactor {

    public static final int RESULT_NONE = 0;
    public static final int RESULT_RIGHT = 1;
    public static final int RESULT_WRONG = 2;
    public static final int RESULT_HALF = 3;

    private static final int COLOR_RED = 0xFFF44336;
    private static final int COLOR_GREEN = 0xFF4CAF50;

    /**
     * The result shown for an answer area: its section result when it has one, else its own; 0
     * for null.
     */
    public static int getShowResult(QTResultEntity resultEntity) {
        if (resultEntity == null) {
            return RESULT_NONE;
        }
        byte section = resultEntity.getSectionProofreadResult();
        return section == -1 ? resultEntity.getProofreadResult() : section;
    }

    /**
     * Shows the mark of resultEntity in imageView, or hides it when there is none (not proofread).
     */
    public static void initShowProofreadResult(ImageView imageView, QTResultEntity resultEntity) {
        int result = getShowResult(resultEntity);
        if (result != RESULT_RIGHT && result != RESULT_WRONG && result != RESULT_HALF) {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
            return;
        }
        int color = resultEntity.isShowProofreadRed() ? COLOR_RED : COLOR_GREEN;
        imageView.setImageDrawable(new MarkDrawable(result, color));
        imageView.setVisibility(View.VISIBLE);
    }

    private static class MarkDrawable extends Drawable {

        private final int result;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MarkDrawable(int result, int color) {
            this.result = result;
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public int getIntrinsicWidth() {
            return 48;
        }

        @Override
        public int getIntrinsicHeight() {
            return 48;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float w = b.width();
            float h = b.height();
            paint.setStrokeWidth(Math.max(2f, Math.min(w, h) / 10f));
            Path path = new Path();
            if (result == RESULT_WRONG) {
                path.moveTo(b.left + w * 0.2f, b.top + h * 0.2f);
                path.lineTo(b.left + w * 0.8f, b.top + h * 0.8f);
                path.moveTo(b.left + w * 0.8f, b.top + h * 0.2f);
                path.lineTo(b.left + w * 0.2f, b.top + h * 0.8f);
            } else {
                path.moveTo(b.left + w * 0.15f, b.top + h * 0.55f);
                path.lineTo(b.left + w * 0.4f, b.top + h * 0.8f);
                path.lineTo(b.left + w * 0.85f, b.top + h * 0.2f);
                if (result == RESULT_HALF) {
                    path.moveTo(b.left + w * 0.45f, b.top + h * 0.35f);
                    path.lineTo(b.left + w * 0.75f, b.top + h * 0.65f);
                }
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
