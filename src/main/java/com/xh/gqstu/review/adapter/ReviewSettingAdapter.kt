/*
 * Binds per-subject review settings into rows: the subject's icon and name, and how many times it
 * is reviewed per cycle, with the count coloured through an HTML font tag.
 */
package com.xh.gqstu.review.adapter

import android.text.Html
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.android.view.FontTextView
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.bean.SelectionsConstant
import com.xh.gqstu.review.bean.SelectedNodeInfo

class ReviewSettingAdapter : BaseQuickAdapter<SelectedNodeInfo, BaseViewHolder>(R.layout.item_subject_review_count) {
    init {
        // Clicks on the right-hand icon go to the adapter's child-click listener, not the row
        // click listener.
        addChildClickViewIds(com.xh.study_helper.R.id.iv_right)
    }

    override fun convert(holder: BaseViewHolder, item: SelectedNodeInfo) {
        holder.getView<ImageView>(com.xh.study_helper.R.id.iv_subject).setImageResource(SelectionsConstant.getPicBySubjectId(item.subjectId))
        holder.getView<FontTextView>(com.xh.study_helper.R.id.tv_subject_name).text = item.subjectName
        holder.getView<FontTextView>(R.id.tv_review_count).text = Html.fromHtml("每轮复习周期，复习 <font color='#f5a623'>${item.reviewCount}</font> 次")
    }
}
