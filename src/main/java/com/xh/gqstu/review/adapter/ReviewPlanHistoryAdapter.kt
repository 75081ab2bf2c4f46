/*
 * Binds past review days into list rows and marks a day complete when its reviewed count equals
 * its total count. Each bar's width is the row's total relative to the largest total in the
 * adapter's current data, which getMaxCount finds on every bind. The bar's fill is reviewed over
 * total.
 */
package com.xh.gqstu.review.adapter

import android.util.Log
import android.widget.ProgressBar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.utils.TimeUtils
import com.xh.common.utils.ViewUtils
import com.xh.gqstu.R
import com.xh.gqstu.review.bean.RepeatLearnStatisticsDto
import com.xh.xhcore.common.util.DensityUtil

import java.util.Date

class ReviewPlanHistoryAdapter : BaseQuickAdapter<RepeatLearnStatisticsDto, BaseViewHolder>(R.layout.item_review_plan_history) {
    override fun convert(holder: BaseViewHolder, item: RepeatLearnStatisticsDto) {
        holder.setText(com.xh.study_helper.R.id.tv_time, TimeUtils.formatTimeToMonthDateC(Date(item.dateTime)))
        holder.setText(com.xh.study_helper.R.id.tv_week, TimeUtils.formatTimeToWeekDay(item.dateTime))
        holder.setText(R.id.tv_count, "${item.needReviewCount}题")
        // Completed days show a check icon in place of the due count, and the same equality test
        // switches both views.
        holder.setText(R.id.tv_should_review, if (item.reviewedCount == item.reviewCount) "复习完成" else "未复习")
        holder.setVisible(com.xh.gqstu.R.id.iv_complete, item.reviewedCount == item.reviewCount)
        holder.setVisible(com.xh.gqstu.R.id.tv_count, item.reviewedCount != item.reviewCount)
        // Bar width scales with this item's share of the largest review count, never below 16dp
        val maxWidth = ViewUtils.getScreenSize(context).first - DensityUtil.dp2px(296f)
        val bar = holder.getView<ProgressBar>(com.xh.gqstu.R.id.progress_bar_review)
        val lp = bar.layoutParams
        // With maxWidth 400px, reviewCount 5 and a maximum of 20, width is 100px; if every count
        // is 0, 0f/0 gives NaN, which toInt turns into 0, so the 16dp floor applies.
        val width = (item.reviewCount.toFloat() / getMaxCount() * maxWidth).toInt()
        lp.width = if (width <= DensityUtil.dp2px(16f)) DensityUtil.dp2px(16f) else width
        Log.d("ReviewPlanHistory","width:${lp.width}, maxWidth:${maxWidth},reviewCount:${item.reviewCount},reviewedCount:${item.reviewedCount}")
        bar.max = item.reviewCount
        bar.progress = item.reviewedCount
    }

    fun getMaxCount(): Int {
        var max = 0
        data?.forEach {
            if (it.reviewCount > max) {
                max = it.reviewCount
            }
        }

        return max
    }
}
