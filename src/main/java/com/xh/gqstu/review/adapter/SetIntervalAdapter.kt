/*
 * Binds interval options into rows, where the item's isSelect flag drives the checkbox, the row's
 * selected state and whether the review count is shown.
 */
package com.xh.gqstu.review.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.gqstu.R
import com.xh.gqstu.review.bean.SelectNodeBean

class SetIntervalAdapter : BaseQuickAdapter<SelectNodeBean, BaseViewHolder>(R.layout.item_set_interval) {
    override fun convert(holder: BaseViewHolder, item: SelectNodeBean) {
        holder.getView<TextView>(R.id.tv_day).text = item.numDay
        val numCount = holder.getView<TextView>(R.id.tv_review_num)
        numCount.text = item.numCount
        // Unselected rows hide the count as GONE, so it takes no layout space.
        numCount.visibility = if (item.isSelect) View.VISIBLE else View.GONE

        holder.getView<CheckBox>(R.id.checkbox).isChecked = item.isSelect

        holder.itemView.isSelected = item.isSelect
    }
}
