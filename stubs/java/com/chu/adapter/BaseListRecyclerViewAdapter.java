// Stand-in for the maker's list-adapter library (com.chu.adapter), not to be had here:
// a RecyclerView adapter over a list, whose rows come from the subclass's getViewHolder().
package com.chu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chu.adapter.listener.OnItemChildViewClickListener;
import com.chu.adapter.viewholder.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder<T>>
        implements IListAdapter<T> {

    protected Context context;
    /** The RecyclerView asking for rows; set before each getViewHolder() call. */
    protected ViewGroup parent;
    private List<T> list = new ArrayList<>();
    private OnItemChildViewClickListener onItemChildViewClickListener;
    // Handed to every holder, so a listener set later still reaches rows made earlier.
    private final OnItemChildViewClickListener childClickDispatcher = new OnItemChildViewClickListener() {
        @Override
        public void onItemChildViewClick(View view, int position, int id, Object data) {
            if (onItemChildViewClickListener != null) {
                onItemChildViewClickListener.onItemChildViewClick(view, position, id, data);
            }
        }
    };

    public BaseListRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /** Creates the holder for a row of the given view type. */
    protected abstract BaseRecyclerViewHolder<T> getViewHolder(int viewType);

    @NonNull
    @Override
    public BaseRecyclerViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.parent = parent;
        BaseRecyclerViewHolder<T> holder = getViewHolder(viewType);
        holder.setOnItemChildViewClickListener(childClickDispatcher);
        holder.init();
        return holder;
    }

    // Raw holder type: subclasses may override with any holder parameterisation.
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        if (position >= 0 && position < list.size()) {
            holder.bind(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public List<T> getList() {
        return list;
    }

    @Override
    public void setList(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public void addList(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = this.list.size();
        try {
            this.list.addAll(list);
        } catch (UnsupportedOperationException e) {
            // A read-only list was set: continue on a copy.
            List<T> copy = new ArrayList<>(this.list);
            copy.addAll(list);
            this.list = copy;
        }
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public T getItem(int position) {
        if (position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    /** Removes the item from the list; the caller tells the RecyclerView. */
    public T remove(int position) {
        if (position < 0 || position >= list.size()) {
            return null;
        }
        return list.remove(position);
    }

    @Override
    public void clear() {
        // A new list, so a list handed in by a caller is left as it was.
        list = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener listener) {
        this.onItemChildViewClickListener = listener;
    }
}
