/*
 * Shows a review plan screen: a summary of newly added, pending and reviewed counts, plus a list
 * of review entries, both fed by LiveData from the view model. initView attaches the adapter and
 * requests the first refresh, and onRestart refreshes again when the screen comes back into view.
 * initListener wires the clicks and the observers. The statistics observer picks a status that
 * sets the review button's text and whether it can be pressed, and the list observer finds the
 * highest review count before handing the list to the adapter. Item clicks and the review button
 * both open the detail screen with a time extra.
 */
package com.xh.gqstu.review.ui

import android.content.Intent
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.xh.common.base.BaseVmActivity
import com.xh.common.ext.shakeClickNoMsg
import com.xh.gqstu.R
import com.xh.gqstu.review.adapter.ReviewPlanAdapter
import com.xh.gqstu.review.bean.RepeatLearnStatisticsDto
import com.xh.gqstu.review.viewmodel.ReviewPlanListViewModel
import kotlinx.android.synthetic.main.activity_review_plan_activity.view.*

class ReviewPlanListActivity : BaseVmActivity<ReviewPlanListViewModel>() {

    val reviewPlanAdapter by lazy {
        ReviewPlanAdapter()
    }

    override fun initView() {
        super.initView()
        rootView?.apply {
            recyclerView.adapter = reviewPlanAdapter
            recyclerView.addItemDecoration(
                RecyclerViewDivider.Builder(this@ReviewPlanListActivity)
                    .setStyle(0)
                    .setColorRes(R.color.transparent)
                    .setSize(16f)
                    .build()
            )
        }
        mViewModel.refresh()
    }

    // Refreshes again whenever the activity returns from the stopped state, so counts changed on
    // the screens it opens are shown on return.
    override fun onRestart() {
        super.onRestart()
        mViewModel.refresh()
    }

    override fun getLayoutResId() = R.layout.activity_review_plan_activity

    override fun initListener() {
        super.initListener()
        // Opens the detail screen for the tapped entry, passing that entry's dateTime under the
        // detail time key.
        reviewPlanAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as RepeatLearnStatisticsDto
            val intent = Intent(context, ReviewDetailActivity::class.java)
            intent.putExtra(ReviewDetailActivity.REVIEW_DETAIL_TIME, item.dateTime)
            startActivity(intent)
        }
        rootView?.apply {
            // 退出复习计划视图
            iv_exit?.shakeClickNoMsg {
                finish()
            }
            // 复习文档说明
            iv_introduce?.shakeClickNoMsg {
                startActivity(Intent(this@ReviewPlanListActivity, ReviewPlanIntroduceActivity::class.java))
            }
            // 跳转历史复习总视图
            iv_review_list.shakeClickNoMsg {
                val intent = Intent(context, ReviewPlanListHistoryActivity::class.java)
                startActivity(intent)
            }
            // 跳转开始/下一个复习文档详情视图
            btn_review?.shakeClickNoMsg {
                val intent = Intent(context, ReviewDetailActivity::class.java)
                // Unlike an item click, this passes the current time rather than an entry's date.
                intent.putExtra(ReviewDetailActivity.REVIEW_DETAIL_TIME, System.currentTimeMillis())
                startActivity(intent)
            }
            srl.setOnRefreshListener {
                srl.isRefreshing = true
                mViewModel.refresh()
            }
            // 跳转复习设置详情视图
            iv_shezhi.shakeClickNoMsg {
                startActivity(Intent(this@ReviewPlanListActivity, ReviewSettingActivity::class.java))
            }
        }

        // Only stops the pull-to-refresh spinner; the numbers and list already shown stay as they
        // were.
        mViewModel.refreshFail.observe(this) {
            rootView.srl.isRefreshing = false
        }
        mViewModel.reviewStatisticLiveData.observe(this) {
            // A null statistics object is treated as all counts zero, which leads to the no-review
            // status.
            val needReviewed = it?.needReviewCount ?: 0
            val hadReviewed = it?.reviewedCount ?: 0
            val newlyAdded = it?.addCount ?: 0

            var status = ReviewPlanListViewModel.NO_REVIEW
            // Branch order matters: with 0 pending and 3 reviewed, the first branch fails and the
            // second gives the finished status; with 2 pending, the third gives the start status.
            when {
                // 没有复习文档
                needReviewed + hadReviewed == 0 -> {
                    status = ReviewPlanListViewModel.NO_REVIEW
                } // 没有待复习文档
                needReviewed == 0 -> {
                    status = ReviewPlanListViewModel.FINISH_REVIEW
                } // 有待复习文档
                needReviewed > 0 -> {
                    status = ReviewPlanListViewModel.START_REVIEW
                }
            }

            rootView?.apply {
                tv_newly_add?.text = newlyAdded.toString()
                tv_wait_reviewed?.text = needReviewed.toString()
                tv_had_reviewed?.text = hadReviewed.toString()
                btn_review?.isEnabled = status == ReviewPlanListViewModel.START_REVIEW
                btn_review?.text = ReviewPlanListViewModel.map[status]
            }
            rootView.srl.isRefreshing = false
        }
        mViewModel.reviewListLiveData.observe(this) {
            it?.apply {
                // For review counts 1, 4 and 2 this gives 4; an empty list leaves it at 0.
                var maxCount = 0
                this.forEach { repeat ->
                    if (repeat.reviewCount > maxCount) {
                        maxCount = repeat.reviewCount
                    }
                }
                // Set before setList so the maximum is already in place when the new rows are
                // bound.
                reviewPlanAdapter.maxCount = maxCount
                reviewPlanAdapter.setList(it)
            }
        }
    }
}
