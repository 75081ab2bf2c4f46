package com.xh.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 筛选条件流式标签
 * A {@link FlowTagView} for filter conditions. In multiple choice the first tag is "全部" (all)
 * unless {@link #setAll(boolean)} turns that off: choosing it clears the other tags, and choosing
 * any other tag clears it.
 */
public class CollectFlowTagView extends FlowTagView {

    private boolean all = true;

    public CollectFlowTagView(Context context) {
        this(context, null);
    }

    public CollectFlowTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the first tag stands for all the others. */
    public void setAll(boolean all) {
        this.all = all;
    }

    @Override
    protected void onMultiClick(int position, boolean select) {
        if (all && select && getTagCount() > 1) {
            if (position == 0) {
                selectOnly(0);
                return;
            }
            setTagSelected(0, false);
        }
        super.onMultiClick(position, select);
    }
}
