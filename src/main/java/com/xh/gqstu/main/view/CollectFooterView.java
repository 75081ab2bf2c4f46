/*
 * A footer view that inflates the base-list footer layout and passes any tap on its root view to
 * onChildViewClick with code 99.
 */
package com.xh.gqstu.main.view;

import android.content.Context;

import com.xh.android.base.BaseFrameLayout;
import com.xh.gqstu.R;

public class CollectFooterView extends BaseFrameLayout {


    public CollectFooterView(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.item_dialog_base_list_footer;
    }

    @Override
    protected void initListener() {
        super.initListener();
        rootView.setOnClickListener(v -> onChildViewClick(v, 99));
    }
}
