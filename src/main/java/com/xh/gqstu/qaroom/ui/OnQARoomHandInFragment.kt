/*
 * Shows a paged, refreshable list of collected questions in a two-column grid where the user
 * checks items and submits them. The adapter is created in initView, and its checks collection is
 * the selection state used by the click handler, select-all, clearAll and upload. After an item
 * click, a select-all or a first-page load, a hosting activity that implements IActivity is told
 * how many items are checked and whether all are. Filter changes go through update, which stores
 * the SortBean and asks the presenter for page 1.
 */
package com.xh.gqstu.qaroom.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.IListAdapter
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.BaseRefreshRecyclerListFragment
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.ext.dp2px
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfStagger
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.qaroom.adapter.OnQARoomHandInAdapter
import com.xh.gqstu.qaroom.contract.OnQARoomHandInContract
import com.xh.gqstu.qaroom.dao.IActivity
import com.xh.gqstu.qaroom.dao.IFragment
import com.xh.gqstu.qaroom.presenter.OnQARoomHandInPresenter

class OnQARoomHandInFragment(
) : BaseRefreshRecyclerListFragment<CollectedQuestionBean, OnQARoomHandInPresenter>(), OnQARoomHandInContract.IQARoomHandInView,
    IFragment {
    private lateinit var adapter: OnQARoomHandInAdapter
    /**
     * Twelve dp converted to pixels, computed on first use by the item decoration.
     */
    private val divider by lazy {
        12f.dp2px()
    }
    /**
     * Latest filter, copied into the presenter on every page request.
     */
    private var sortBean = SortBean()
    /**
     * Kept here so a list set before initView still reaches the adapter when it is created.
     */
    var uses: List<String> = ArrayList()

    override fun initView() {
        // Runs first so that presenter.questionNum is ready when it is read further down.
        presenter.init(arguments)
        adapter = OnQARoomHandInAdapter(context)
        // The adapter is assigned before the base setup runs, since createAdapter returns this
        // field.
        adapter.uses = uses
        super.initView()
        // Auto refresh is off; loading starts explicitly with refreshBegin below.
        refreshController.autoPullDownRefresh = false
        refreshController.contentView.layoutManager = LinearLayoutManager(context)
        // Each item gets 12dp above and below, so adjacent rows sit 24dp apart.
        refreshController.contentView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.bottom = divider
                outRect.top = divider
                outRect.bottom = divider
                outRect.top = divider
            }
        })
        // Replaces the linear manager with a vertical two-column grid when contentView is found in
        // rootView.
        rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager =
            GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        adapter.maxNumber = presenter.questionNum

        refreshController.refreshBegin()
        adapter.setOnItemChildViewClickListener { v, position, viewType, data ->
            adapter.getItem(position) ?: return@setOnItemChildViewClickListener
            when (viewType) {
                // Only child clicks of view type 9 report to the activity; with 5 items and 5
                // checked, it receives check(5, true).
                9 -> {
                    // report the checked count to the hosting activity
                    val size = adapter.itemCount
                    val num = adapter.checks.size
                    if (activity is IActivity && activity != null) {
                        (activity as IActivity).check(num, num == size)
                    }
                }
            }
        }
        // Every page request, including later pages, uses the current sortBean and its subjectId.
        setOnRefreshPageListener { pageIndex ->
            presenter.sortBean = sortBean
            presenter.subjectId = sortBean.subjectId
            presenter.onRefresh(pageIndex)
        }
    }

    override fun initPresenter(): OnQARoomHandInPresenter {
        return OnQARoomHandInPresenter()
    }

    override fun createAdapter(): IListAdapter<CollectedQuestionBean> {
        return adapter
    }

    /**
     * A custom message is both toasted and used as the refresh failure; otherwise the base
     * httpFailed handles failBean and the message comes from Utils.
     */
    override fun onError(failBean: RequestFailBean?, customError: String?) {
        when {
            !customError.isNullOrEmpty() -> {
                //有自定义错误
                ToastUtils.showShort(customError)
                refreshError(Throwable(customError))
            }
            else -> {
                httpFailed(failBean)
                refreshError(Throwable(Utils.getHttpFailedMsg(failBean)))
            }
        }
    }

    /**
     * Page 1 drops the old selection, shows the empty layout only when no data came back, and
     * resets the activity to zero checked; later pages just hide it.
     */
    override fun refreshDataList(pageIndex: Int, dataList: List<CollectedQuestionBean>) {
        when (pageIndex) {
            1 -> {
                adapter.checks.clear()
                if (dataList.isEmpty()) {
                    rootView?.findViewById<View>(R.id.layout)?.visibility = View.VISIBLE
                } else {
                    rootView?.findViewById<View>(R.id.layout)?.visibility = View.GONE
                }
                if (activity is IActivity && activity != null) {
                    (activity as IActivity).check(0, false)
                }
            }
            else -> rootView?.findViewById<View>(R.id.layout)?.visibility = View.GONE
        }
        refreshComplete(dataList)
    }

    /**
     * Builds a new wrapper around the list view on every read.
     */
    override val staggerQuestionViewItem: QuestionViewItemOfStagger
        get() = QuestionViewItemOfStagger(rootView.findViewById<RecyclerView>(R.id.contentView))

    override fun finish() {
        activity?.finish()
    }

    override fun setUseList(list: List<String>) {
        uses = list
        // Before the presenter exists, the list is only stored and picked up in initView.
        if (presenter != null) {
            adapter.uses = list
            adapter.notifyDataSetChanged()
        }
    }

    override fun clearAll() {
        adapter.checks.clear()
        adapter.notifyDataSetChanged()
    }

    override fun selectAll(select: Boolean, back: (Boolean) -> Unit) {
        // After checkAll, the activity gets the new count, then the caller's callback receives the
        // flag from checkAll.
        adapter.checkAll(select) { b: Boolean ->
            val size = adapter.itemCount
            val num = adapter.checks.size
            if (activity is IActivity && activity != null) {
                (activity as IActivity).check(num, num == size)
            }
            back(b)
        }
    }

    override fun upload() {
        // Sends the checked items as they are at the moment of the call.
        presenter.recordOnlineQuestion(adapter.checks)
    }

    override fun update(selectionsBean: SortBean) {
        sortBean = selectionsBean
        // Without a presenter, only the filter is stored; the next refresh picks it up through the
        // page listener.
        if (presenter != null) {
            presenter.sortBean = selectionsBean
            presenter.subjectId = selectionsBean.subjectId
            presenter.onRefresh(1)
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_list
    }

}
