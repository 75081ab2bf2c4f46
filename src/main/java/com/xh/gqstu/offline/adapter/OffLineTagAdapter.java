/*
 * Keeps its own list of items and shows each one as a text tag. Callers load data with addAll or
 * clearAndAddAll, and both notify the attached view. Only String items get their text set. For any
 * other type the row is returned as it is, so a recycled row keeps the text it last showed.
 */
package com.xh.gqstu.offline.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xh.gqstu.R;

import java.util.ArrayList;
import java.util.List;

public class OffLineTagAdapter<T> extends BaseAdapter {
    /**
     * This is final and created in the constructor, so it is never null. Callers' elements are
     * added into it rather than their list being kept.
     */
    private final List<T> mDataList;

    public OffLineTagAdapter() {
        mDataList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_off_line_tag, parent, false);
            holder = new TagViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }
        T t = mDataList.get(position);
        if (t instanceof String) {
            // findViewById gives null when the layout lacks tv_off_tag, and this check skips the
            // text in that case.
            if (holder.mTvTag != null) {
                holder.mTvTag.setText((String) t);
            }
        }
        return convertView;
    }

    public void addAll(List<T> list) {
        mDataList.addAll(list);
        this.notifyDataSetChanged();
    }

    public void clearAndAddAll(List<T> list) {
        // Clearing first and then calling addAll means one notifyDataSetChanged covers both the
        // removal and the new items.
        mDataList.clear();
        addAll(list);
    }

    static class TagViewHolder {

        TextView mTvTag;

        TagViewHolder(View itemView) {
            mTvTag = itemView.findViewById(R.id.tv_off_tag);
        }

    }
}
