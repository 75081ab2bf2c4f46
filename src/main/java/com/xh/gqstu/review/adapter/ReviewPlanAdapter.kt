/*
 * Binds daily review statistics into list rows showing the date, weekday, a progress bar and the
 * number of questions still due, where each bar is scaled against the adapter-wide maxCount.
 */
package com.xh.gqstu.review.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R
import com.xh.gqstu.review.bean.RepeatLearnStatisticsDto
import com.xh.gqstu.review.widget.CustomProgressBar

import java.util.Date

class ReviewPlanAdapter : BaseQuickAdapter<RepeatLearnStatisticsDto, BaseViewHolder>(R.layout.item_review_plan) {

    /**
     * Shared maximum for every row's bar and 0 until the owner sets it; convert is the only place
     * it is applied, so rows already bound keep the old scale until rebound.
     */
    var maxCount = 0

    override fun convert(holder: BaseViewHolder, item: RepeatLearnStatisticsDto) {
        holder.setText(com.xh.study_helper.R.id.tv_time, TimeUtils.formatTimeToMonthDateC(Date(item.dateTime)))
        holder.setText(com.xh.study_helper.R.id.tv_week, TimeUtils.formatTimeToWeekDay(item.dateTime))

        val progressBar = holder.getView<CustomProgressBar>(R.id.progress_bar_review)
        progressBar.max = maxCount
        progressBar.progress = item.reviewCount
        holder.setText(R.id.tv_count, "${item.needReviewCount}题")
    }
}
