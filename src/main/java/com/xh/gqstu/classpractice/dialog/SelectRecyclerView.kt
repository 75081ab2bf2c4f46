/*
 * Shows SelectBean entries as wrapping chips in a RecyclerView and keeps at most one of them
 * checked. Construction installs a FlexboxLayoutManager, attaches the adapter, loads the list and
 * registers the click handler. A tap flips the chip's selected state and reports it upward. The
 * handler then rewrites isChecked across the whole list and redraws, and getSelect reads the
 * result back.
 */
package com.xh.gqstu.classpractice.dialog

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
import com.xh.common.networkapi.response.SelectBean
import com.xh.gqstu.R

class SelectRecyclerView(val recyclerView: RecyclerView, list: List<SelectBean>) {

    private val listAdapter: SelectAdapter by lazy {
        SelectAdapter(recyclerView.context)
    }

    init {
        recyclerView.layoutManager = FlexboxLayoutManager(recyclerView.context)
                .apply {
                    flexDirection = FlexDirection.ROW
                    flexWrap = FlexWrap.WRAP
                    // Rows wrap onto new lines when an item does not fit, so chips of different
                    // widths flow like text.
                    alignItems = AlignItems.STRETCH
                }

        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = listAdapter
        listAdapter.list = list
        initListener()
    }

    fun getSelect(): SelectBean? {
        // Returns the first checked entry, or null when none is checked, which includes the case
        // where the checked chip was tapped again.
        return listAdapter.list?.find { it.isChecked }
    }

    class SelectAdapter(context: Context) : BaseListRecyclerViewAdapter<SelectBean>(context) {
        override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<SelectBean> {
            return SelectViewHolder(context, parent)
        }

        inner class SelectViewHolder(context: Context, parent: ViewGroup) : BaseRecyclerViewHolder<SelectBean>(context, parent) {
            override fun layoutId(): Int {
                return R.layout.item_subject
            }

            override fun update(data: SelectBean) {
                tvName.text = data.selectName
                tvName.isSelected = data.isChecked
            }

            lateinit var tvName: TextView
            override fun initListener() {
                super.initListener()
                tvName = itemView.findViewById(com.syrelix.R.id.tvName)
                tvName.setOnClickListener {
                    // The selected flag is flipped before reporting, so the value passed on is the
                    // new state.
                    tvName.isSelected = !tvName.isSelected
                    onItemChildViewClick(it, 0x4D, tvName.isSelected)
                }
            }
        }
    }

    fun initListener() {
        // Single-choice rule: the entry whose index equals childIndex takes the reported state and
        // every other entry is cleared. For example, tapping index 2 of three checks only index 2,
        // and tapping it again leaves none checked.
        listAdapter.setOnItemChildViewClickListener { view, childIndex, parentIndex, result ->
            listAdapter.list.forEachIndexed { index, selectBean ->
                selectBean.isChecked = if (index == childIndex) {
                    result as Boolean
                } else
                    false
            }
            listAdapter.notifyDataSetChanged()
        }
    }
}
