/*
 * Holds its own tag list, which clearAndAddAll replaces as a whole before telling the attached
 * view to redraw. getView reuses a recycled view only when it is a TextView, otherwise it builds a
 * new chip in createChip. It sets the text on every call, so a reused chip never shows its old
 * tag. Item ids are positions, so an id names a place in the list, not a tag.
 */
package com.xh.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xh.common.databaseapi.table.bean.StudentTagBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签适配器
 * Shows tags as small rounded chips in a flow view: a {@link StudentTagBean} by its tag name,
 * anything else by its text.
 */
public class TagAdapter<T> extends BaseAdapter {

    /**
     * The adapter owns this copy, so later changes to the caller's list do not change what is
     * shown.
     */
    private final List<T> list = new ArrayList<>();

    /** Replaces the tags; null gives none. */
    public void clearAndAddAll(List<T> items) {
        list.clear();
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView chip = convertView instanceof TextView ? (TextView) convertView : createChip(parent.getContext());
        T item = getItem(position);
        // Any item that is not a StudentTagBean goes through String.valueOf, so a null item shows
        // the text "null".
        chip.setText(item instanceof StudentTagBean ? ((StudentTagBean) item).getTagName() : String.valueOf(item));
        return chip;
    }

    private static TextView createChip(Context context) {
        // Sizes below are dp multiplied by this density and truncated to pixels. E.g. at density
        // 2.75 the 10 dp side padding becomes (int) 27.5 = 27 px.
        float density = context.getResources().getDisplayMetrics().density;
        TextView chip = new TextView(context);
        chip.setGravity(Gravity.CENTER);
        chip.setSingleLine(true);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        chip.setTextColor(Color.parseColor("#FF4893B0"));
        int horizontal = (int) (10 * density);
        int vertical = (int) (3 * density);
        chip.setPadding(horizontal, vertical, horizontal, vertical);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#1A4893B0"));
        background.setCornerRadius(4 * density);
        chip.setBackground(background);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) (4 * density);
        // Each chip gets 8 dp to its right and 4 dp above and below. There is no left margin, so
        // the first chip lines up with the parent's edge.
        lp.setMargins(0, margin, (int) (8 * density), margin);
        chip.setLayoutParams(lp);
        return chip;
    }
}
