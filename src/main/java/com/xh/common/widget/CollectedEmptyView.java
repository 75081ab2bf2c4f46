package com.xh.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 错题列表空页面
 * Shown by the list's refresh controller while the list of collected questions is empty: a hint
 * text in the middle.
 */
public class CollectedEmptyView extends FrameLayout {

    private final TextView emptyText;

    public CollectedEmptyView(Context context) {
        this(context, null);
    }

    public CollectedEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        emptyText.setTextColor(Color.parseColor("#66000000"));
        emptyText.setText("暂时还没有收藏的错题~");
        addView(emptyText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void updateEmptyText(String text) {
        emptyText.setText(text);
    }
}
