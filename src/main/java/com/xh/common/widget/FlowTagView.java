package com.xh.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.xh.common.widget.tagflowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式标签
 * Lays the views of a ListAdapter out in rows that wrap at the right edge (spacing comes from the
 * children's margins) and lets the user select tags by tapping them.
 * Check modes: 0 no selection (display only), 1 single choice, 2 multiple choice (limited by
 * {@link #setMaxCount} when {@link #setUseMaxCount} is on), 3 single choice that a second tap
 * clears. A selected tag has View.setSelected(true); the initial selection is read from the views
 * the adapter returns. The listener gets the selected positions in ascending order.
 */
public class FlowTagView extends FlowLayout {

    public interface OnTagSelectListener {
        void onItemSelect(FlowTagView parent, List<Integer> selectedList);
    }

    public static final int FLOW_TAG_CHECKED_NONE = 0;
    public static final int FLOW_TAG_CHECKED_SINGLE = 1;
    public static final int FLOW_TAG_CHECKED_MULTI = 2;
    public static final int FLOW_TAG_CHECKED_SINGLE_CANCELABLE = 3;

    private ListAdapter adapter;
    private int tagCheckMode = FLOW_TAG_CHECKED_NONE;
    private boolean useMaxCount;
    private int maxCount = Integer.MAX_VALUE;
    private OnTagSelectListener onTagSelectListener;
    private final List<Boolean> selected = new ArrayList<>();
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadTags();
        }

        @Override
        public void onInvalidated() {
            reloadTags();
        }
    };

    public FlowTagView(Context context) {
        this(context, null);
    }

    public FlowTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        reloadTags();
    }

    public void setmTagCheckMode(int tagCheckMode) {
        this.tagCheckMode = tagCheckMode;
        reloadTags();
    }

    public void setUseMaxCount(boolean useMaxCount) {
        this.useMaxCount = useMaxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        this.onTagSelectListener = listener;
    }

    /** Positions of the selected tags, ascending. */
    private List<Integer> getSelectedList() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i)) {
                result.add(i);
            }
        }
        return result;
    }

    /** Rebuilds the tags from the adapter, reusing the old views as convert views. */
    private void reloadTags() {
        int count = adapter == null ? 0 : adapter.getCount();
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        selected.clear();
        for (int i = 0; i < count; i++) {
            View convertView = i < old.size() ? old.get(i) : null;
            View child = adapter.getView(i, convertView, this);
            final int position = i;
            if (tagCheckMode != FLOW_TAG_CHECKED_NONE) {
                child.setOnClickListener(v -> onTagClick(position));
            } else {
                child.setOnClickListener(null);
                child.setClickable(false);
            }
            selected.add(tagCheckMode != FLOW_TAG_CHECKED_NONE && isSelectedTree(child));
            addView(child);
        }
    }

    /** Applies a tap on the tag at position according to the check mode. */
    private void onTagClick(int position) {
        boolean wasSelected = selected.get(position);
        switch (tagCheckMode) {
            case FLOW_TAG_CHECKED_SINGLE:
                if (wasSelected) {
                    return;
                }
                selectOnly(position);
                break;
            case FLOW_TAG_CHECKED_SINGLE_CANCELABLE:
                if (wasSelected) {
                    setTagSelected(position, false);
                } else {
                    selectOnly(position);
                }
                break;
            case FLOW_TAG_CHECKED_MULTI:
                if (!wasSelected && useMaxCount && getSelectedList().size() >= maxCount) {
                    Toast.makeText(getContext(), "最多选择" + maxCount + "个", Toast.LENGTH_SHORT).show();
                    return;
                }
                onMultiClick(position, !wasSelected);
                break;
            default:
                return;
        }
        if (onTagSelectListener != null) {
            onTagSelectListener.onItemSelect(this, getSelectedList());
        }
    }

    /** Multiple choice: the tag is added to or removed from the selection. */
    protected void onMultiClick(int position, boolean select) {
        setTagSelected(position, select);
    }

    protected void selectOnly(int position) {
        for (int i = 0; i < selected.size(); i++) {
            setTagSelected(i, i == position);
        }
    }

    protected void setTagSelected(int position, boolean select) {
        selected.set(position, select);
        getChildAt(position).setSelected(select);
    }

    protected int getTagCount() {
        return selected.size();
    }

    private static boolean isSelectedTree(View view) {
        if (view.isSelected()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (isSelectedTree(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
