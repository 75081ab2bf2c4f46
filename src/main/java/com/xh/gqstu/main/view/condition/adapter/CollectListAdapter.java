/*
 * Binds CollectCategoryBean items to list rows that show a category name, its question count and a
 * radio button mirroring the item's checked flag. Every view type gets the same ListViewHolder.
 * The holder looks up its views once in initView and fills them from the bean in update.
 */
package com.xh.gqstu.main.view.condition.adapter;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chu.adapter.BaseListViewAdapter;
import com.chu.adapter.viewholder.BaseViewHolder;
import com.syrelix.R;
import com.xh.common.networkapi.response.CollectCategoryBean;
import com.xh.common.utils.ResourceUtils;

public class CollectListAdapter extends BaseListViewAdapter<CollectCategoryBean> {


    public CollectListAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder<CollectCategoryBean> getViewHolder(int type) {
        return new ListViewHolder(context);
    }

    static class ListViewHolder extends BaseViewHolder<CollectCategoryBean> {

        TextView contentText;
        TextView sortNum;
        RadioButton radioButton;

        public ListViewHolder(Context context) {
            super(context);
        }

        @Override
        protected int layoutId() {
            return com.xh.gqstu.R.layout.item_dialog_base_list;
        }

        @Override
        protected void initView() {
            super.initView();
            contentText = (TextView) rootView.findViewById(R.id.contentText);
            sortNum = rootView.findViewById(com.xh.gqstu.R.id.sortNum);
            radioButton = (RadioButton) rootView.findViewById(com.xh.study_helper.R.id.radioButton);
            // The radio button is display-only, so taps go to the row's root listener instead of
            // toggling it, and its state comes only from the bean in update.
            radioButton.setClickable(false);
        }

        @Override
        protected void initListener() {
            super.initListener();
            // A tap anywhere on the row is reported through onItemChildViewClick with code 11.
            rootView.setOnClickListener((v) -> onItemChildViewClick(v, 11));
        }

        @Override
        protected void update(CollectCategoryBean o) {
            contentText.setTextColor(ResourceUtils.getColor(context, com.xh.gqstu.R.color.color_333333));
            // String.valueOf is needed because setText with a plain int would be read as a string
            // resource id.
            sortNum.setText(String.valueOf(o.getQuestionCount()));
            contentText.setText(o.getCategoryName());
            radioButton.setChecked(o.isChecked());
        }
    }
}
