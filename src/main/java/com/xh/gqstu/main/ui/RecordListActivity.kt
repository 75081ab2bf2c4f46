/*
 * Shows a pull-to-refresh, load-more list of IntegralInfoDto score records, with a total score
 * above the list. The base class supplies the refresh controller that initView configures.
 * createAdapter stores the RecordAdapter it builds, and initListener later uses that stored
 * adapter to open a record's detail screen. Page refreshes go to RecordListPresenter.
 */
package com.xh.gqstu.main.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chu.adapter.IListAdapter
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.android.view.FontTextView
import com.xh.common.networkapi.response.IntegralInfoDto
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.main.adapter.RecordAdapter
import com.xh.gqstu.main.presenter.RecordListPresenter
import com.xh.gqstu.main.view.RecordEmptyView

/**
 * 描述:积分记录列表
 */
class RecordListActivity : BaseRefreshRecyclerListActivity<IntegralInfoDto>(), IRecordListView {


    /**
     * Stays null until createAdapter runs; if it is still null when initListener runs, no item
     * click listener is attached.
     */
    private var adapter: RecordAdapter? = null

    override fun initPresenter(): RecordListPresenter {
        return RecordListPresenter()
    }

    override fun initView() {
        super.initView()
        getRefreshController().registerAdapterLoadMore(RecordAdapter::class.java, true)
        val controller = getRefreshController()
        controller.contentView.layoutManager = LinearLayoutManager(context)//需要设置的布局管理
        controller.setEmptyView(RecordEmptyView(context))
    }

    protected override fun createAdapter(): IListAdapter<IntegralInfoDto> {
        adapter = RecordAdapter(this)
        // The same instance is kept so initListener can attach the click handler and read items by
        // position.
        return adapter!!
    }

    protected override fun initListener() {
        super.initListener()
        // The cast only holds because initPresenter returns a RecordListPresenter.
        setOnRefreshPageListener { refreshType -> (presenter as RecordListPresenter).onRefresh(refreshType) }
        if (adapter != null) {
            adapter!!.setOnItemChildViewClickListener { view, position, extra, data ->
                val ascriptionId = adapter?.getItem(position)?.ascriptionId
                // Items with a null or empty ascriptionId do nothing when tapped.
                if (ascriptionId != null && "" != ascriptionId) {
                    AppRouter.nextIntegralDetail(this@RecordListActivity, ascriptionId)
                }
            }
        }
    }

    override fun notifyView(total: Int) {
        val score: FontTextView
        score = findViewById<View>(R.id.score) as FontTextView
        // For example, a total of 80 shows "诚拍分：80".
        score.text = "诚拍分：" + total
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_record_list
    }

}
