/*
 * A popup that lists saved mail addresses and hands the tapped one to selectedItem, then closes.
 * The init block inflates the layout into rootView and contentView. It then calls initView, which
 * needs rootView to find the RecyclerView and sets listAdapter. Next comes initListener, which
 * needs listAdapter. Last, initData fills the list from MmkvUtils. A tap on an item's text sends
 * that text through the adapter's child-click callback to selectedItem.
 */
package com.xh.gqstu.exported.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.syrelix.R
import com.xh.android.view.FontTextView
import com.xh.common.mmkv.MmkvUtils

class MailPopupWindow(context: Context) : PopupWindow(context) {

    var listAdapter: MailListAdapter? = null
    var context: Context? = context

    var rootView: View? = null

    //选定发送邮箱的接口
    var selectedItem:((String) -> Unit)? = null


    fun initView(){
        // 设置弹窗的宽度和高度
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(null)
        val recyclerView = rootView?.findViewById<RecyclerView?>(R.id.recyclerView)
        //设置 LinearLayoutManager
        recyclerView?.layoutManager = LinearLayoutManager(context)
        //创建适配器并设置
        val adapter = MailListAdapter(context)
        listAdapter = adapter
        recyclerView?.adapter = adapter
    }

    fun initListener(){
        // Position and type are ignored; data is the clicked row's text.
        listAdapter?.setOnItemChildViewClickListener { v, position, type, data ->
            selectedItem?.invoke(data.toString())
            dismiss()
        }
    }

    fun initData() {
        // Replaces the whole list, so notifyDataSetChanged redraws every row.
        listAdapter?.list = MmkvUtils.getSendMailList()
        listAdapter?.notifyDataSetChanged()

    }

    private fun getLayoutId(): Int {
        return com.xh.gqstu.R.layout.pop_mail
    }

    /**
     * Kept after the property declarations because initializers and init blocks run in textual
     * order; placed earlier, the "= null" initializers would later wipe rootView and listAdapter.
     */
    init {
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), null)
        contentView = rootView

        initView()
        initListener()
        initData()
    }

    inner class MailListAdapter(context: Context?): BaseListRecyclerViewAdapter<String>(context) {

        override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<String> {
            return MailListViewHolder(context, parent)
        }

        inner class MailListViewHolder(context: Context, parent: ViewGroup?) : BaseRecyclerViewHolder<String>(context, parent) {
            override fun initListener() {
                super.initListener()

                // Reads the text back from the view, so the value delivered is exactly what update
                // displayed.
                itemView.findViewById<FontTextView>(com.xh.gqstu.R.id.mailTextView).setOnClickListener {
                    onItemChildViewClick(
                        it,
                        12,
                        (it as TextView).text.toString()
                    )
                }
            }

            override fun layoutId(): Int {
                return com.xh.gqstu.R.layout.item_mail
            }

            override fun update(data: String) {
                itemView.findViewById<FontTextView>(com.xh.gqstu.R.id.mailTextView).text = data
            }

        }
    }

}
