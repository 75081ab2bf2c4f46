package com.xh.android.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.chu.adapter.listener.OnChildViewClickListener;

/**
 * Compound view built from layoutId(): the constructor inflates the layout into this view as
 * rootView, then runs initView and initListener. Clicks inside are passed on to the owner through
 * onChildViewClick with a code the subclass chooses.
 */
public abstract class BaseFrameLayout extends FrameLayout {
    protected View rootView;
    protected Context context;
    private OnChildViewClickListener onChildViewClickListener;

    public BaseFrameLayout(Context context) {
        this(context, null);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(layoutId(), this, false);
        addView(rootView);
        initView();
        initListener();
    }

    protected abstract int layoutId();

    protected void initView() {
    }

    protected void initListener() {
    }

    public void setOnChildViewClickListener(OnChildViewClickListener listener) {
        this.onChildViewClickListener = listener;
    }

    public void onChildViewClick(View view, int type) {
        onChildViewClick(view, type, null);
    }

    public void onChildViewClick(View view, int type, Object data) {
        if (onChildViewClickListener != null) {
            onChildViewClickListener.onChildViewClick(view, type, data);
        }
    }
}
