// Stand-in for the maker's list-adapter library (com.chu.adapter), not to be had here:
// a ListView/BaseAdapter over a list, whose rows come from the subclass's getViewHolder().
package com.chu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.chu.adapter.listener.OnItemChildViewClickListener;
import com.chu.adapter.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListViewAdapter<T> extends BaseAdapter {

    protected Context context;
    private List<T> list = new ArrayList<>();
    private OnItemChildViewClickListener onItemChildViewClickListener;
    private final OnItemChildViewClickListener childClickDispatcher = new OnItemChildViewClickListener() {
        @Override
        public void onItemChildViewClick(View view, int position, int id, Object data) {
            if (onItemChildViewClickListener != null) {
                onItemChildViewClickListener.onItemChildViewClick(view, position, id, data);
            }
        }
    };

    public BaseListViewAdapter(Context context) {
        this.context = context;
    }

    /** Creates the holder for a row of the given view type. */
    protected abstract BaseViewHolder<T> getViewHolder(int type);

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        if (position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        BaseViewHolder<T> holder = null;
        // A row is reused only when it was made for the same view type.
        if (convertView != null && convertView.getTag() instanceof BaseViewHolder
                && ((BaseViewHolder<T>) convertView.getTag()).getViewType() == viewType) {
            holder = (BaseViewHolder<T>) convertView.getTag();
        }
        if (holder == null) {
            holder = getViewHolder(viewType);
            holder.setOnItemChildViewClickListener(childClickDispatcher);
            convertView = holder.create(parent, viewType);
        }
        holder.bind(getItem(position), position);
        return convertView;
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener listener) {
        this.onItemChildViewClickListener = listener;
    }
}
