/*
 * Shows a paged list of offline questions that the user can check and then hand in. The presenter
 * is set up from the fragment arguments and loads pages through the base refresh controller, and
 * each result arrives in bindData. The adapter holds the checked items. After each selection
 * change, the count and whether every item is checked are reported to the host activity through
 * IActivity. The activity in turn drives selectAll, clearAll, upload and update.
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
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.ext.dp2px
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.qaroom.adapter.OffQARoomHandInAdapter
import com.xh.gqstu.qaroom.contract.OffQARoomHandInContract
import com.xh.gqstu.qaroom.dao.IActivity
import com.xh.gqstu.qaroom.dao.IFragment
import com.xh.gqstu.qaroom.presenter.OffQARoomHandInPresenter

class OffQARoomHandInFragment : BaseRefreshRecyclerListFragment<OffLineQuestion, OffQARoomHandInPresenter>(), OffQARoomHandInContract.IQARoomHandInView, IFragment {
    private lateinit var adapter: OffQARoomHandInAdapter
    private val divider by lazy { 12f.dp2px() }

    override fun initPresenter() = OffQARoomHandInPresenter()

    override fun initView() {
        // The presenter must be set up from the arguments before the adapter is configured,
        // because questionNum is read from it further down.
        presenter.init(arguments)
        adapter = OffQARoomHandInAdapter(context)
        super.initView()
        // Automatic pull-down refresh is turned off so that the explicit refreshBegin call below
        // starts the first load.
        refreshController.setAutoPullDownRefresh(false)
        refreshController.contentView.layoutManager = LinearLayoutManager(context)
        // Each item gets a divider offset of 12dp at the top and bottom, so two neighbouring items
        // end up 24dp apart.
        refreshController.contentView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = divider
                outRect.bottom = divider
                outRect.bottom = divider
                outRect.top = divider
            }
        })
        // When the root view holds a RecyclerView with this id, a two-column vertical grid is set
        // as its layout manager.
        rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        adapter.maxNumber = presenter.questionNum
        setOnRefreshPageListener { page ->
            presenter.onRefresh(page)
        }
        refreshController.refreshBegin()
        // Clicks on positions with no item are ignored.
        adapter.setOnItemChildViewClickListener { view, position, type: Int, data ->
            if (this.adapter.getItem(position) == null) {
                return@setOnItemChildViewClickListener
            }
            // For child clicks of type 9, the selection state is recomputed from the adapter. For
            // example, 3 checked out of 3 items reports check(3, true).
            if (type == 9) {
                val allNum = adapter.itemCount
                val checkNum = adapter.checks.size
                (activity as? IActivity)?.check(checkNum, checkNum == allNum)
            }
        }
    }

    override fun createAdapter(): IListAdapter<OffLineQuestion> {
        return adapter
    }

    override fun onError(failBean: RequestFailBean?, customError: String?) {
        if (!customError.isNullOrEmpty()) {
            ToastUtils.showShort(customError)
            refreshError(Throwable(customError))
            return
        }
        httpFailed(failBean)
        refreshError(Throwable(Utils.getHttpFailedMsg(failBean)))
    }

    override fun bindData(dataList: List<OffLineQuestion>) {
        // A new page of data drops the old selection and reports zero to the activity, so its
        // counter matches the new list.
        adapter.checks.clear()
        (activity as? IActivity)?.check(0, false)
        val layout = rootView?.findViewById<View>(R.id.layout)
        if (dataList.isEmpty()) {
            layout?.visibility = View.VISIBLE
        } else {
            layout?.visibility = View.GONE
        }
        refreshComplete(dataList)
    }

    override fun finish() {
        activity?.finish()
    }


    override fun setUseList(list: List<String>) {
        adapter.setUses(list)
        adapter.notifyDataSetChanged()
    }

    override fun clearAll() {
        adapter.checks.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * The counts are read inside the adapter callback, after checkAll has updated checks, and only
     * then is the caller's callback invoked.
     */
    override fun selectAll(select: Boolean, back: (Boolean) -> Unit) {
        adapter.checkAll(select) {
            val allNum = adapter.itemCount
            val checkNum = adapter.checks.size
            (activity as? IActivity)?.check(checkNum, checkNum == allNum)
            back.invoke(it)
        }
    }

    override fun upload() {
        // The adapter's current checked items are handed directly to the presenter to be recorded.
        presenter.recordOfflineQuestion(adapter.checks)
    }

    override fun update(selectionsBean: SortBean) {
        presenter.sortBean = selectionsBean
        presenter.subjectId = selectionsBean.subjectId
        // After a filter change, the new sort and subject are stored on the presenter and the list
        // reloads from page 1.
        presenter.onRefresh(1)
    }

    override fun layoutId() = R.layout.fragment_list

}
