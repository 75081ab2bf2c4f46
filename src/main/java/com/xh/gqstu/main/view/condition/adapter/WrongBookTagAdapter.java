/*
 * Backs an AdapterView of text tags for IndexDto items. Each tag shows the item's notes, and its
 * selected view state follows the item's selected flag. No click listener is set here, so any
 * change to selection has to be made on the items and the view rebuilt by the caller. Recycled
 * rows keep their ViewHolder in the view's tag.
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

import java.util.ArrayList;
import java.util.List;

public class WrongBookTagAdapter extends BaseAdapter {
    private Context context;
    private List<IndexDto> list;

    /**
     * A null list reads as empty, but the fresh list is not stored, so items added to it are lost.
     */
    public List<IndexDto> getList() {
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public WrongBookTagAdapter(Context context, List<IndexDto> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_flow_wrong_book_tag, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final IndexDto tagBean = getItem(position);
        holder.tagText.setText(tagBean.getNotes());
        // The view's selected state is what state-list backgrounds or text colours in the layout
        // can react to.
        holder.tagText.setSelected(tagBean.isSelected());
        return convertView;
    }

    static class ViewHolder {
        TextView tagText;

        ViewHolder(View view) {
            tagText = (TextView) view.findViewById(R.id.tagText);
        }

    }
}
