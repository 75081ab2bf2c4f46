/*
 * Shows a pageable list of export records and lets the user preview, email or delete them, one at
 * a time or several at once in an edit mode. The base class supplies the refresh flow:
 * initPresenter and createAdapter hand it the presenter and adapter, initView sets up the list and
 * the selection listeners, and initListener routes page refreshes and taps on rows. Every delete
 * first asks for confirmation in a dialog, and only then calls the presenter. updateItem removes
 * the given ids from the adapter and brings the select-all checkbox and the count back in line.
 */
package com.xh.gqstu.exported

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chu.adapter.IListAdapter
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.android.utils.ToastUtils
import com.xh.android.view.DefaultEmptyView
import com.xh.android.view.DefaultErrorView
import com.xh.common.networkapi.response.ExportList
import com.xh.gqstu.R
import com.xh.gqstu.exported.dialog.DeleteExportDialogFragment
import com.xh.gqstu.exported.dialog.SendMailDialogFragment
import com.xh.gqstu.exported.presenter.ExportedOfflinePresenter
import com.xh.questiontype.ext.ViewExt

/**
 * 离线导出页面
 */
class ExportedOfflineActivity : BaseRefreshRecyclerListActivity<ExportList>() {
    /**
     * Assigned in createAdapter; if it is still null when setListener runs, the ?. calls skip
     * hooking up the select-all callback.
     */
    var listAdapter: ExportedOfflineAdapter? = null

    var listPresenter: ExportedOfflinePresenter? = null

    val rlSelect: RelativeLayout by lazy {
        findViewById(R.id.rl_select)
    }
    val cbSelectAll: CheckBox by lazy {
        findViewById(R.id.cb_select_all)
    }

    val ivEdit: ImageView by lazy {
        findViewById(R.id.iv_edit)
    }

    val tvCount: TextView by lazy {
        findViewById(R.id.tv_count)
    }
    val tvDelete: TextView by lazy {
        findViewById(R.id.tv_delete)
    }

    /**
     * Mirrors the current edit mode and is written only by setIsEdit.
     */
    var isEdit = false

    override fun initPresenter(): ExportedOfflinePresenter {
        listPresenter = ExportedOfflinePresenter()
        return listPresenter as ExportedOfflinePresenter
    }

    override fun createAdapter(): IListAdapter<ExportList> {
        listAdapter = ExportedOfflineAdapter(context)
        return listAdapter as ExportedOfflineAdapter
    }

    override fun initView() {
        super.initView()
        setTitle("导出记录")
        refreshController.registerAdapterLoadMore(ExportedOfflineAdapter::class.java, true)
        refreshController.contentView.layoutManager = LinearLayoutManager(context)
        refreshController.setEmptyView(DefaultEmptyView(context))
        refreshController.setErrorView(DefaultErrorView(context))
        setListener()
    }

    private fun setListener() {
        ivEdit.setOnClickListener {
            setIsEdit(true)
            listAdapter?.apply {
                checkSelectAll()
            }
        }
        // The adapter reports whether every row is selected and how many are, so the count text
        // and the checkbox follow the selection.
        listAdapter?.onSelectAllListener = { selectAll, selectCount ->
            tvCount.text = selectCount.toString()
            cbSelectAll.isChecked = selectAll
        }
        cbSelectAll.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                listAdapter?.setSelectAll(isChecked)
            }
        }
        tvDelete.setOnClickListener {
            // Rows without an exportId still count as selected and are sent as empty strings.
            val selectedIds = listAdapter?.list?.filter {
                it.isSelect
            }?.map { it.exportId ?: "" }
            if (selectedIds.isNullOrEmpty()) {
                ToastUtils.showShort("请选择要删除的导出记录")
            } else {
                deleteRecord(selectedIds)
            }
        }

        with(ViewExt) {
            // rightText is visible only in edit mode, and tapping it ends the mode.
            rightText.onClick {
                setIsEdit(false)
            }
        }
    }

    /**
     * Edit mode switches the adapter into select mode, shows the selection bar and rightText, and
     * hides the edit icon; leaving it reverses all three.
     */
    private fun setIsEdit(isEdit: Boolean) {
        listAdapter?.selectMode = isEdit
        rlSelect.visibility = if (isEdit) View.VISIBLE else View.GONE
        rightText.visibility = if (isEdit) View.VISIBLE else View.GONE
        ivEdit.visibility = if (!isEdit) View.VISIBLE else View.GONE
        this.isEdit = isEdit
    }

    override fun initListener() {
        super.initListener()
        setOnRefreshPageListener { page ->
            listPresenter?.onRefresh(page)
        }
        // viewType tells which child was tapped: the delete action, the email action, or anything
        // else, which opens the preview.
        listAdapter?.setOnItemChildViewClickListener { _, position, viewType, data ->
            listAdapter?.getItem(position)?.let {
                if (viewType == ExportedOfflineAdapter.DELETE_ACTION) {
                    deleteRecord(listOf(it.exportId!!))
                } else if (viewType == ExportedOfflineAdapter.SEND_EMAIL) {
                    val dialogFragment = SendMailDialogFragment()
                    dialogFragment.setLastMail(it.mail)
                    dialogFragment.setExportId(it.exportId)
                    dialogFragment.show(supportFragmentManager)
                } else {
                    val intent = Intent(this, ExportRecordPreviewActivity::class.java)
                    intent.putExtra("exportId", it.exportId)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Only shows the dialog; the presenter deletes the ids when the user confirms.
     */
    private fun deleteRecord(list: List<String>) {
        val deleteExportDialogFragment = DeleteExportDialogFragment()
        deleteExportDialogFragment.confirm = {
            listPresenter?.deleteRecord(list)
        }
        deleteExportDialogFragment.show(supportFragmentManager, "")
    }

    override fun getLayoutResId(): Int = R.layout.activity_exported_offline

    /**
     *
     * 方法说明: 更新list
     */
    fun updateItem(list: List<String>) {
        // Several ids are removed by filtering followed by a full refresh. A single id is found by
        // index so that only its row is animated out; for example, an id at position 3 gives
        // removeAt(3) and then notifyItemRemoved(3). The list is expected to be non-empty.
        if (list.size > 1) {
            val remove = listAdapter?.list?.filter { list.contains(it.exportId) } ?: ArrayList()
            listAdapter?.list?.removeAll(remove)
            listAdapter?.notifyDataSetChanged()
        } else {
            val index = listAdapter?.list?.indexOfFirst {
                it.exportId == list[0]
            }
            listAdapter?.list?.removeAt(index ?: 0)
            listAdapter?.notifyItemRemoved(index ?: 0)
        }
        // Recomputes the select-all state and the count after the rows are gone.
        listAdapter?.checkSelectAll()
    }

    /**
     * A successful load shows the tab bar, syncs the selection state and always leaves edit mode.
     */
    override fun refreshComplete(list: List<ExportList>?) {
        super.refreshComplete(list)
        findViewById<LinearLayout>(R.id.tabLayout).visibility = View.VISIBLE
        findViewById<View>(R.id.tabLine).visibility = View.VISIBLE
        listAdapter?.checkSelectAll()
        setIsEdit(false)
    }

    /**
     * On a load failure the tab bar and its divider are hidden.
     */
    override fun refreshError(ex: Throwable?) {
        super.refreshError(ex)
        findViewById<LinearLayout>(R.id.tabLayout).visibility = View.GONE
        findViewById<View>(R.id.tabLine).visibility = View.GONE
    }

}
