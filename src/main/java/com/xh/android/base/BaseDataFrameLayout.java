package com.xh.android.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * BaseFrameLayout that shows one data item, handed to it through update.
 */
public abstract class BaseDataFrameLayout<T> extends BaseFrameLayout {

    public BaseDataFrameLayout(Context context) {
        super(context);
    }

    public BaseDataFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void update(T data);
}
