/*
 * Activity that shows per-knowledge-point results for one exam in a refreshable list. initData
 * passes the exam id from the intent to the presenter. The base refresh controller then calls the
 * page listener, which forwards to the presenter. Results come back through refreshComplete, which
 * also toggles the empty-state layout.
 */
package com.xh.gqstu.classpractice.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chu.adapter.IListAdapter
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.common.networkapi.response.NodeAnalyzeInfo
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.adapter.WeakKnowledgePointsListAdapter
import com.xh.gqstu.classpractice.contract.WeakKnowledgePointsContract
import com.xh.gqstu.classpractice.presenter.WeakKnowledgePointsPresenter
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil

/**
 * 薄弱知识点：一次考试中各知识点的个人得分率、班级得分率和对应题号
 */
class WeakKnowledgePointsAct : BaseRefreshRecyclerListActivity<NodeAnalyzeInfo>(),
    WeakKnowledgePointsContract.View {

    /**
     * Created on first use; createAdapter hands the base class this same instance every time.
     */
    private val adapter by lazy { WeakKnowledgePointsListAdapter(context) }

    override fun initPresenter() = WeakKnowledgePointsPresenter()

    override fun createAdapter(): IListAdapter<NodeAnalyzeInfo> = adapter

    override fun getLayoutResId(): Int = R.layout.activity_weak_knowledge_points

    override fun initView() {
        super.initView()
        TextViewAdaptationUtil.setIsNewVersion(true)
        setTitle("薄弱知识点")
        // The base class's content view is the RecyclerView; a vertical linear list is used here.
        refreshController.contentView.layoutManager = LinearLayoutManager(context)
    }

    override fun initListener() {
        super.initListener()
        // The whole list comes in one request, so every page load reloads it.
        setOnRefreshPageListener { page ->
            (presenter as WeakKnowledgePointsPresenter).onRefresh(page)
        }
    }

    override fun initData() {
        super.initData()
        // Set before the controller's first load, which starts once onCreate is done.
        (presenter as WeakKnowledgePointsPresenter).examId = intent.getStringExtra("KEY_EXAM_ID")
    }

    override fun refreshComplete(list: MutableList<NodeAnalyzeInfo>?) {
        super.refreshComplete(list)
        // R.id.layout is shown for a null or empty result and hidden once any item arrives.
        findViewById<View>(R.id.layout).visibility = if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Passes window focus changes to the Matrix tracing library.
        AppMethodBeat.at(this, hasFocus)
    }
}
