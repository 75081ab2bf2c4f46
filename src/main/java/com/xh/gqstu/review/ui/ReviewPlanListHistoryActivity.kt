/*
 * Shows a paged list of past review plans with pull-to-refresh and load-more when scrolled to the
 * bottom. onResume and the swipe gesture call refreshData, and reaching the bottom calls
 * getNextPage. Both feed reviewListLiveData, whose observer replaces the list on page 1 and
 * appends on later pages. Tapping a row opens ReviewDetailActivity for that plan's date, and
 * refreshFail messages appear as toasts.
 */
package com.xh.gqstu.review.ui

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.xh.android.utils.ToastUtils
import com.xh.common.base.BaseVmActivity
import com.xh.common.ext.shakeClickNoMsg
import com.xh.gqstu.R
import com.xh.gqstu.review.adapter.ReviewPlanHistoryAdapter
import com.xh.gqstu.review.bean.RepeatLearnStatisticsDto
import com.xh.gqstu.review.model.ReviewPlanListHistoryViewModel
import com.xh.gqstu.review.util.RecycleViewCheckUnits
import kotlinx.android.synthetic.main.activity_review_list_history.*

/**
 * 查看历史复习计划
 */
class ReviewPlanListHistoryActivity : BaseVmActivity<ReviewPlanListHistoryViewModel>(),
    SwipeRefreshLayout.OnRefreshListener {

    // Created lazily and shared by the RecyclerView setup, the LiveData observer and the click
    // handler.
    val reviewPlanAdapter by lazy { ReviewPlanHistoryAdapter() }

    override fun initView() {
        super.initView()

        // If rootView is null, none of the list, exit button, refresh or click wiring is set up.
        rootView?.let { view ->

            iv_exit?.shakeClickNoMsg {
                finish()
            }

            rc_content.adapter = reviewPlanAdapter
            rc_content.layoutManager = LinearLayoutManager(view.context)

            // A transparent divider of size 16 serves only as spacing between rows.
            rc_content.addItemDecoration(
                RecyclerViewDivider.Builder(this)
                    .setStyle(0) //分割线类型，水平或者竖直
                    .setColorRes(R.color.transparent) //分割线颜色
                    .setSize(16f) //分割线的宽度或者高度
                    .build()
            )

            srl?.setOnRefreshListener(this)


            rc_content?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Checking only when scrolling comes to rest gives one bottom check per scroll
                    // instead of one per frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (RecycleViewCheckUnits.isSlideToBottom(rc_content)) {
                            mViewModel.getNextPage()
                        }
                    }
                }
            })

            reviewPlanAdapter.setOnItemClickListener { adapter, _, position ->
                (adapter.getItem(position) as RepeatLearnStatisticsDto).run {
                    val intent = Intent(view.context, ReviewDetailActivity::class.java)
                    intent.putExtra(ReviewDetailActivity.REVIEW_DETAIL_TIME, this.dateTime)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onResume() {
        // Runs on every return to this screen, including coming back from the detail screen.
        super.onResume()
        //刷新历史复习计划列表
        mViewModel.refreshData()
    }

    override fun initData() {
        super.initData()

        mViewModel.run {
            
            reviewListLiveData.observe(this@ReviewPlanListHistoryActivity) { reviewPlanList ->

                srl?.isRefreshing = false

                reviewPlanList?.run {
                    tv_no_question_hint?.visibility = View.GONE
                    // On page 1 the whole list is replaced, so a refresh does not duplicate rows;
                    // for page 2 and later, the received items are appended after the existing
                    // ones.
                    if (mViewModel.curPageIndex == 1) {
                        reviewPlanAdapter.setList(reviewPlanList)
                    }else {
                        this.let { reviewPlanAdapter.addData(it) }
                        reviewPlanAdapter.notifyDataSetChanged()
                    }
                } ?: let {
                    tv_no_question_hint?.visibility = View.VISIBLE
                }

            }

            refreshFail.observe(this@ReviewPlanListHistoryActivity) { errMsg ->
                srl?.isRefreshing = false
                if (errMsg != null) {
                    ToastUtils.showLong(errMsg)
                }
            }

        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_review_list_history
    }

    override fun onRefresh() {
        mViewModel.refreshData()
    }

}
