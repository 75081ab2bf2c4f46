// Stand-in for the maker's list-adapter library (com.chu.adapter), not to be had here:
// a RecyclerView row that inflates layoutId() and binds one item through update().
package com.chu.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chu.adapter.listener.OnItemChildViewClickListener;

/**
 * The row is inflated in the constructor; initView() and initListener() run once after the holder
 * is fully constructed (the adapter calls {@link #init()}), so subclass fields are ready.
 * A layout inflated from layoutId() sits in a frame that takes over its layout params, because a
 * ViewHolder must hand its item view to the super constructor before layoutId() can be asked.
 */
public abstract class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    protected Context context;
    private OnItemChildViewClickListener onItemChildViewClickListener;
    private boolean initialized;

    public BaseRecyclerViewHolder(Context context) {
        this(context, null);
    }

    public BaseRecyclerViewHolder(Context context, ViewGroup parent) {
        super(new FrameLayout(context));
        this.context = context;
        int layoutId = layoutId();
        if (layoutId != 0) {
            FrameLayout frame = (FrameLayout) itemView;
            LayoutInflater inflater = LayoutInflater.from(context);
            if (parent != null) {
                // The frame takes the row's params as the list makes them (size, margins, and
                // what the layout manager reads, e.g. flexbox attributes).
                View content = inflater.inflate(layoutId, parent, false);
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                frame.addView(content, new FrameLayout.LayoutParams(lp.width, lp.height));
                frame.setLayoutParams(lp);
            } else {
                View content = inflater.inflate(layoutId, frame, false);
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                frame.addView(content);
                frame.setLayoutParams(new RecyclerView.LayoutParams(lp.width, lp.height));
            }
        }
    }

    /** For rows whose view is built by the caller; layoutId() is then not used. */
    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
    }

    protected abstract int layoutId();

    protected abstract void update(T data);

    protected void initView() {
    }

    protected void initListener() {
    }

    /** Runs initView() and initListener() once. */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        initView();
        initListener();
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener listener) {
        this.onItemChildViewClickListener = listener;
    }

    /** Binds the item of this row. */
    public void bind(T data) {
        update(data);
    }

    protected void onItemChildViewClick(View view, int id) {
        onItemChildViewClick(view, id, null);
    }

    /** Reports a click on a child view with the row's current position. */
    protected void onItemChildViewClick(View view, int id, Object data) {
        if (onItemChildViewClickListener != null) {
            onItemChildViewClickListener.onItemChildViewClick(view, getAdapterPosition(), id, data);
        }
    }
}
