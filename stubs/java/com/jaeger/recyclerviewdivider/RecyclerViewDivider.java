// Stand-in for jaeger's RecyclerViewDivider (com.jaeger.recyclerviewdivider, no registry serves
// it): an item decoration that leaves a gap of the given size between rows (or columns, for a
// horizontal list) and paints it in the given colour.
package com.jaeger.recyclerviewdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    /** Where the dividers go: before each item, after each item, both, or only between items. */
    public static final int STYLE_START = 0;
    public static final int STYLE_END = 1;
    public static final int STYLE_BOTH = 2;
    public static final int STYLE_BETWEEN = 3;

    private final int style;
    private final int size;
    private final Paint paint = new Paint();

    private RecyclerViewDivider(Builder builder) {
        this.style = builder.style;
        this.size = Math.round(builder.sizeDp * builder.context.getResources().getDisplayMetrics().density);
        paint.setColor(builder.color);
    }

    private static boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return !(manager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
    }

    private boolean hasStart(int position) {
        return style == STYLE_START || style == STYLE_BOTH || (style == STYLE_BETWEEN && position > 0);
    }

    private boolean hasEnd() {
        return style == STYLE_END || style == STYLE_BOTH;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int start = hasStart(position) ? size : 0;
        int end = hasEnd() ? size : 0;
        if (isVertical(parent)) {
            outRect.set(0, start, 0, end);
        } else {
            outRect.set(start, 0, end, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (paint.getAlpha() == 0 || size == 0) {
            return;
        }
        boolean vertical = isVertical(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (vertical) {
                if (hasStart(position)) {
                    c.drawRect(child.getLeft(), child.getTop() - size, child.getRight(), child.getTop(), paint);
                }
                if (hasEnd()) {
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
                }
            } else {
                if (hasStart(position)) {
                    c.drawRect(child.getLeft() - size, child.getTop(), child.getLeft(), child.getBottom(), paint);
                }
                if (hasEnd()) {
                    c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
                }
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int style = STYLE_BETWEEN;
        private int color;
        private float sizeDp = 1f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setColorRes(int colorRes) {
            this.color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        /** Thickness of the divider in dp. */
        public Builder setSize(float sizeDp) {
            this.sizeDp = sizeDp;
            return this;
        }

        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(this);
        }
    }
}
