// Stand-in for the maker's list-adapter library (com.chu.adapter), not to be had here:
// a ListView row that inflates layoutId() and binds one item through update().
package com.chu.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chu.adapter.listener.OnItemChildViewClickListener;

/**
 * The adapter creates the row view through {@link #create(ViewGroup, int)} (inflate, then initView()
 * and initListener()), keeps the holder as the view's tag and binds it with {@link #bind}.
 */
public abstract class BaseViewHolder<T> {

    protected Context context;
    protected View rootView;
    private int position = -1;
    private int viewType;
    private OnItemChildViewClickListener onItemChildViewClickListener;

    public BaseViewHolder(Context context) {
        this.context = context;
    }

    protected abstract int layoutId();

    protected abstract void update(T data);

    protected void initView() {
    }

    protected void initListener() {
    }

    public View create(ViewGroup parent, int viewType) {
        this.viewType = viewType;
        rootView = LayoutInflater.from(context).inflate(layoutId(), parent, false);
        rootView.setTag(this);
        initView();
        initListener();
        return rootView;
    }

    /** The view type the row was made for. */
    public int getViewType() {
        return viewType;
    }

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener listener) {
        this.onItemChildViewClickListener = listener;
    }

    public void bind(T data, int position) {
        this.position = position;
        update(data);
    }

    protected void onItemChildViewClick(View view, int id) {
        onItemChildViewClick(view, id, null);
    }

    /** Reports a click on a child view with the position this row was last bound to. */
    protected void onItemChildViewClick(View view, int id, Object data) {
        if (onItemChildViewClickListener != null) {
            onItemChildViewClickListener.onItemChildViewClick(view, position, id, data);
        }
    }
}
