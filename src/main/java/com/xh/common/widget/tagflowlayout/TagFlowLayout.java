package com.xh.common.widget.tagflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 可选标签流式布局
 * A {@link FlowLayout} of tags from an {@link AbstractTagAdapter}. A tap selects or deselects a
 * tag (View.setSelected); with a maximum of 1 a tap moves the selection, with a larger maximum
 * taps beyond it are ignored. The click listener runs after the selection changed.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private AbstractTagAdapter<?> adapter;
    private int maxSelectCount = -1;
    private final Set<Integer> selectedList = new LinkedHashSet<>();
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractTagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(AbstractTagAdapter<?> adapter) {
        this.adapter = adapter;
        onChanged();
    }

    /** At most this many tags are selected at once; -1 for no limit. */
    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /** Positions of the selected tags, in the order they were selected. */
    public Set<Integer> getSelectedList() {
        return new LinkedHashSet<>(selectedList);
    }

    /** Rebuilds the tags after the adapter's list changed; the selection is cleared. */
    public void onChanged() {
        removeAllViews();
        selectedList.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = tagView(adapter, i);
            final int position = i;
            tag.setOnClickListener(v -> onTagClick(position));
            addView(tag);
        }
    }

    /** Selects the tag at position as a tap would, and tells the click listener. */
    public void setSelected(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        if (!selectedList.contains(position) && !toggle(position)) {
            return;
        }
        notifyClick(position);
    }

    private void onTagClick(int position) {
        if (!toggle(position)) {
            return;
        }
        notifyClick(position);
    }

    /** Flips the selection of a tag; false when the maximum leaves no room for it. */
    private boolean toggle(int position) {
        if (selectedList.contains(position)) {
            selectedList.remove(position);
            getChildAt(position).setSelected(false);
            return true;
        }
        if (maxSelectCount == 1) {
            for (Integer selected : selectedList) {
                getChildAt(selected).setSelected(false);
            }
            selectedList.clear();
        } else if (maxSelectCount > 0 && selectedList.size() >= maxSelectCount) {
            return false;
        }
        selectedList.add(position);
        getChildAt(position).setSelected(true);
        return true;
    }

    private void notifyClick(int position) {
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(getChildAt(position), position, this);
        }
    }

    private <T> View tagView(AbstractTagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }
}
