/*
 * Shows a list of review nodes loaded by the view model and lets the user change each node's
 * review interval. The view model publishes results and errors through observed streams, and every
 * load (initial, swipe refresh, or after a saved interval) ends in one of those observers. Tapping
 * a row passes that row's node to an interval dialog. The dialog's success callback triggers a
 * fresh load.
 */
package com.xh.gqstu.review.ui

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.xh.android.utils.ToastUtils
import com.xh.common.base.BaseVmActivity
import com.xh.common.util.QuickClickCheckHelper
import com.xh.gqstu.R
import com.xh.gqstu.review.adapter.ReviewSettingAdapter
import com.xh.gqstu.review.bean.SelectedNodeInfo
import com.xh.gqstu.review.ui.dialog.SetIntervalDialog
import com.xh.gqstu.review.viewmodel.ReviewSettingViewModel

class ReviewSettingActivity : BaseVmActivity<ReviewSettingViewModel>() {

    val rv: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view) }
    val adapter by lazy { ReviewSettingAdapter() }
    val srl: SwipeRefreshLayout by lazy { findViewById<SwipeRefreshLayout>(com.xh.study_helper.R.id.srl) }
    val ivBack: ImageView by lazy { findViewById<ImageView>(com.xh.study_helper.R.id.iv_exit) }

    override fun getLayoutResId(): Int {
        return R.layout.activity_setting_review
    }

    override fun initView() {
        super.initView()
        rv.addItemDecoration(
            RecyclerViewDivider
                .Builder(this)
                .setStyle(3)
                .setColorRes(R.color.transparent)
                .setSize(16f)
                .build()
        )
        rv.adapter = adapter
        // Starts the first load; the list shows up later through the result observer registered in
        // initListener.
        mViewModel.getReviewCountList()
    }

    override fun initListener() {
        super.initListener()
        // Both observers clear the refresh spinner, so it stops whether a load succeeds or fails.
        mViewModel.result.observe(this) { list ->
            adapter.setList(list)
            srl.isRefreshing = false
        }
        mViewModel.error.observe(this) { error ->
            srl.isRefreshing = false
            error?.let { ToastUtils.showShort(it) }
        }
        adapter.setOnItemClickListener { adapter, _, position ->
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnItemClickListener
            }
            SetIntervalDialog().apply {
                // Reload the list once a new interval has been saved
                successCallback = {
                    mViewModel.getReviewCountList()
                }
            }.apply {
                arguments = Bundle().apply {
                    // Every adapter item must be a SelectedNodeInfo, or this cast throws.
                    putParcelable(SetIntervalDialog.NODE_DATA, adapter.data[position] as SelectedNodeInfo)
                }
                show(supportFragmentManager)
            }
        }
        srl.setOnRefreshListener {
            mViewModel.getReviewCountList()
        }
        ivBack.setOnClickListener {
            // The back icon just closes the screen.
            finish()
        }
    }
}
