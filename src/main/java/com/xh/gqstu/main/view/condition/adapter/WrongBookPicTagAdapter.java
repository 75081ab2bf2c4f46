/*
 * Backs an AdapterView of picture tags for IndexDto items. Each tag's background is picked by
 * SelectionsConstant.getTagPic from the item's index and selected flag. Tapping a tag flips that
 * flag on the item itself and redraws only that view, so the selection lives in the list objects
 * that getList hands to callers. Recycled rows keep their ViewHolder in the view's tag.
 */
package com.xh.gqstu.main.view.condition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xh.common.networkapi.response.IndexDto;
import com.xh.gqstu.R;
import com.xh.gqstu.main.view.condition.bean.SelectionsConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WrongBookPicTagAdapter extends BaseAdapter {
    private Context context;
    private List<IndexDto> list;

    /**
     * A null list reads as empty, but the fresh list is not stored, so items added to it never
     * reach the adapter.
     */
    public List<IndexDto> getList() {
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public void setList(List<IndexDto> list) {
        this.list = list;
    }

    public WrongBookPicTagAdapter(Context context, List<IndexDto> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public IndexDto getItem(int position) {
        // This reads the field directly, so it needs a non-null list and a position below
        // getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 判断是否缓存
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_flow_wrong_book_pic_tag, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final IndexDto tagBean = getItem(position);
        // The AtomicInteger is a mutable box that the click lambda can update, because a lambda
        // may only capture effectively final locals.
        AtomicInteger picRes = new AtomicInteger(SelectionsConstant.getTagPic(tagBean.getIndex(), tagBean.isSelected()));
        holder.tagText.setBackgroundResource(picRes.get());
        ViewHolder finalHolder = holder;
        // Each bind replaces the listener left by the row's previous item, so a recycled view
        // toggles the bean for its current position. No notifyDataSetChanged follows a toggle.
        holder.tagText.setOnClickListener((v) -> {
            tagBean.setSelected(!tagBean.isSelected());
            picRes.set(SelectionsConstant.getTagPic(tagBean.getIndex(), tagBean.isSelected()));
            finalHolder.tagText.setBackgroundResource(picRes.get());
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tagText;

        ViewHolder(View view) {
            tagText = (TextView) view.findViewById(R.id.tagText);
        }

    }
}
