package com.xh.common.widget.tagflowlayout;

import android.view.View;

import java.util.List;

/**
 * 标签适配器
 * Supplies the tag views of a {@link TagFlowLayout} from a list. The list is kept by reference:
 * change it in place and call {@link TagFlowLayout#onChanged()}.
 */
public abstract class AbstractTagAdapter<T> {

    private final List<T> data;

    public AbstractTagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
