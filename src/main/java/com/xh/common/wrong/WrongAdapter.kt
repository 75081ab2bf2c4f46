/*
 * Shows a list of DictionaryBean items, where each row is inflated from item_wrong and shows the
 * bean's name in tagText.
 */
package com.xh.common.wrong

import android.content.Context
import android.widget.TextView

import com.chu.adapter.BaseListViewAdapter
import com.chu.adapter.viewholder.BaseViewHolder
import com.xh.common.R
import com.xh.common.databaseapi.table.DictionaryBean

class WrongAdapter(context: Context):BaseListViewAdapter<DictionaryBean>(context) {

    /**
     * A new WrongViewHolder is created on every call, whatever the position.
     */
    override fun getViewHolder(position: Int): BaseViewHolder<DictionaryBean> {
        return WrongViewHolder(context)
    }

    class WrongViewHolder(context: Context): BaseViewHolder<DictionaryBean>(context) {
        var tagText: TextView? = null

        override fun layoutId(): Int {
            return R.layout.item_wrong
        }


        override fun initView() {
            super.initView()
            tagText = rootView.findViewById(R.id.tagText)
        }

        override fun update(data: DictionaryBean) {
            // If initView has not yet run, tagText is still null and the name is not shown.
            tagText?.text = data.name
        }
    }
}
