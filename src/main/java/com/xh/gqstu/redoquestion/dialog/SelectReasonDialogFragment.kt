/*
 * Shows a dialog where the user picks one or more reasons from a list and gets back their option
 * codes. The reason list must be set before the view is built, because initView passes it to the
 * adapter only once, and later assignments to list do not reach the adapter. Each row flips the
 * isSelected flag on its own ReasonOption, so the selection is kept on the items themselves. The
 * OK button collects the option values of the selected items in list order. It rejects an empty
 * selection with a toast, otherwise it calls onClickListener and closes.
 */
package com.xh.gqstu.redoquestion.dialog

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.syrelix.R
import com.xh.android.base.BaseDialogFragment
import com.xh.android.utils.ToastUtils
import com.xh.common.networkapi.response.ReasonOption

class SelectReasonDialogFragment : BaseDialogFragment() {

    /**
     * Reasons to display; must be assigned before initView runs, since that is the only point
     * where it is handed to the adapter.
     */
    var list: List<ReasonOption> = mutableListOf()
    /**
     * Receives the option values of the chosen reasons, and is only invoked when at least one is
     * selected.
     */
    var onClickListener: ((List<Int>) -> Unit)? = null

    override fun getLayoutId(): Int {
        return com.xh.gqstu.R.layout.dialog_select_reason
    }

    lateinit var selectReasonAdapter: SelectReasonAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var tvCancel: TextView
    lateinit var tvOk: TextView

    override fun initView() {
        super.initView()
        recyclerView = rootView.findViewById(R.id.recyclerView)
        tvCancel = rootView.findViewById(com.xh.gqstu.R.id.tvCancel)
        tvOk = rootView.findViewById(com.xh.gqstu.R.id.tvOk)

        // Flexbox rows that wrap let reason tags of different widths flow onto several lines.
        recyclerView.setLayoutManager(FlexboxLayoutManager(context).apply {
            this.flexDirection = FlexDirection.ROW
            this.flexWrap = FlexWrap.WRAP
            alignItems = AlignItems.STRETCH
        })
        recyclerView.setHasFixedSize(true)
        // context!! throws if the fragment is not attached when initView runs.
        selectReasonAdapter = SelectReasonAdapter(context!!)
        recyclerView.setAdapter(selectReasonAdapter)
        selectReasonAdapter.list = list
        selectReasonAdapter.notifyDataSetChanged()
    }

    override fun initListener() {
        super.initListener()
        tvCancel.setOnClickListener {
            dismissDialog()
        }

        tvOk.setOnClickListener {
            val options: MutableList<Int> = mutableListOf()
            val list = selectReasonAdapter.list
            list
                ?.filter { item -> item.isSelected }
                ?.forEach { item -> options.add(item.option) }
            // With nothing selected, the dialog stays open and no callback fires.
            if (options.size < 1) {
                ToastUtils.showToast("请选择原因")
                return@setOnClickListener
            }
            // The callback runs before dismissal, so it runs while the dialog is still showing.
            onClickListener?.invoke(options)
            dismissDialog()
        }
    }


    class SelectReasonAdapter(context: Context) :
        BaseListRecyclerViewAdapter<ReasonOption>(context) {

        override fun getViewHolder(i: Int): BaseRecyclerViewHolder<ReasonOption> {
            return createViewHolder(i)
        }

        protected fun createViewHolder(viewType: Int): SelectReasonViewHolder {
            return SelectReasonViewHolder(context, parent)
        }

        inner class SelectReasonViewHolder : BaseRecyclerViewHolder<ReasonOption> {
            constructor(context: Context, parent: ViewGroup) : super(context, parent)

            lateinit var tvReason: TextView
            lateinit var data: ReasonOption

            override fun initListener() {
                super.initListener()
                tvReason = itemView.findViewById(com.xh.gqstu.R.id.tv_reason)
                // Updating both the view state and data.isSelected keeps the highlight correct
                // when the row is rebound, and lets the OK button read the selection from the
                // data.
                tvReason.setOnClickListener {
                    tvReason.isSelected = !tvReason.isSelected
                    data.isSelected = tvReason.isSelected
                }
            }

            /**
             * Must run before any click, because the click handler reads the lateinit data.
             */
            override fun update(data: ReasonOption) {
                this.data = data
                tvReason.text = data.optionName
                tvReason.isSelected = data.isSelected
            }

            override fun layoutId(): Int {
                return com.xh.gqstu.R.layout.item_reason
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            list: List<ReasonOption>,
            onClickListener: ((List<Int>) -> Unit)? = null
        ): SelectReasonDialogFragment {

            return SelectReasonDialogFragment().apply {
                this.list = list
                this.onClickListener = onClickListener
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
