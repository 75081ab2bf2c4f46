/*
 * Shows a paged list of exported files, each with its name and creation time, and lets the screen
 * switch between a delete mode and a multi-select mode. Selection is kept in each ExportList
 * item's isSelect flag. selectMode, setSelectAll and the row checkbox change it, and each checkbox
 * tap and setSelectAll call ends in checkSelectAll, which sends the all-selected state and the
 * selected count to onSelectAllListener. The inner view holder reads selectMode on every bind and
 * forwards delete, e-mail and row taps to onItemChildViewClick with the action codes from the
 * companion object.
 */
package com.xh.gqstu.exported

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.view.FontTextView
import com.xh.common.networkapi.response.ExportList
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R

class ExportedOfflineAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<ExportList>(context) {
    /**
     * Toggling refreshes the whole list so each row re-runs update and swaps between its checkbox
     * and its delete icon; it does not clear any item's isSelect.
     */
    var selectMode: Boolean = false
        set(isSelectMode) {
            AppMethodBeat.i(1432)
            field = isSelectMode
            notifyDataSetChanged() //刷新
            AppMethodBeat.o(1432)
        }
    /**
     * Called with (true if every item is selected, number of selected items); an empty list
     * reports (true, 0).
     */
    var onSelectAllListener: ((Boolean, Int) -> Unit)? = null

    /**
     * Marks every loaded item, refreshes the rows so their checkboxes follow, then reports the new
     * totals through checkSelectAll.
     */
    fun setSelectAll(select: Boolean) {
        AppMethodBeat.i(1431)
        for (observable in list) {
            observable.isSelect = select
        }
        notifyDataSetChanged()
        checkSelectAll()
        AppMethodBeat.o(1431)
    }

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<ExportList> {
        AppMethodBeat.i(1433)
        val holder = ExportedOfflineViewHolder(context, parent) as BaseRecyclerViewHolder<ExportList>
        AppMethodBeat.o(1433)
        return holder
    }

    /**
     * Walks the whole list once; for three items with two selected it reports (false, 2). Nothing
     * is reported while no listener is set.
     */
    fun checkSelectAll() {
        AppMethodBeat.i(1436)
        var selectAll = true
        var number = 0
        for (observable in list) {
            if (!observable.isSelect) {
                selectAll = false
            } else {
                number++
            }
        }
        if (onSelectAllListener != null) {
            onSelectAllListener!!.invoke(selectAll, number)
        }
        AppMethodBeat.o(1436)
    }

    /**
     * Inner so it can read selectMode and call checkSelectAll on the adapter.
     */
    inner class ExportedOfflineViewHolder(context: Context, parent: ViewGroup) : BaseRecyclerViewHolder<ExportList>(context, parent) {
        override fun layoutId(): Int {
            return R.layout.item_exported_offline
        }

        override fun initListener() {
            AppMethodBeat.i(1439)
            super.initListener()
            // Reports action 1; update installs a SEND_EMAIL listener on the same view, which
            // replaces this one once the row is bound.
            itemView.findViewById<FontTextView>(R.id.mailText).setOnClickListener { view ->
                AppMethodBeat.i(1449)
                onItemChildViewClick(view, 1)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                AppMethodBeat.o(1449)
            }
            AppMethodBeat.o(1439)
        }

        override fun update(data: ExportList) {
            AppMethodBeat.i(1447)
            itemView.findViewById<FontTextView>(R.id.nameText).text = data.fileName
            itemView.findViewById<FontTextView>(R.id.timeText).text = TimeUtils.format(data.createTime, "yyyy-MM-dd HH:mm")
            // The checkbox shows only in select mode and the delete icon only outside it, so a row
            // never shows both.
            itemView.findViewById<CheckBox>(R.id.cb_select).visibility = if (selectMode) View.VISIBLE else View.GONE
            itemView.findViewById<ImageView>(R.id.iv_delete).visibility = if (selectMode) View.GONE else View.VISIBLE

            //删除
            itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener { view ->
                AppMethodBeat.i(1452)
                onItemChildViewClick(view, DELETE_ACTION)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                AppMethodBeat.o(1452)
            }
            //发邮件
            itemView.findViewById<FontTextView>(R.id.mailText).setOnClickListener { view ->
                AppMethodBeat.i(1453)
                onItemChildViewClick(view, SEND_EMAIL)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                AppMethodBeat.o(1453)
            }
            //选择框
            itemView.findViewById<CheckBox>(R.id.cb_select).isChecked = data.isSelect
            itemView.findViewById<CheckBox>(R.id.cb_select).setOnCheckedChangeListener { buttonView, isChecked ->
                AppMethodBeat.i(1454)
                if (buttonView.isPressed) {//通过isPress判断是不是人为手动去选择的
                    // Only user taps reach here, so the item keeps its selection across rebinding
                    // and the totals are recomputed.
                    data.isSelect = isChecked
                    checkSelectAll()
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
                AppMethodBeat.o(1454)
            }
            // A tap on the row itself reports action -1.
            itemView.setOnClickListener { view ->
                AppMethodBeat.i(1455)
                onItemChildViewClick(view, -1)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                AppMethodBeat.o(1455)
            }
            AppMethodBeat.o(1447)
        }
    }

    /**
     * Action codes passed to onItemChildViewClick together with the tapped view.
     */
    companion object {
        /**
         * 删除按钮
         */
        val DELETE_ACTION = 1

        /**
         * 发送邮件
         */
        val SEND_EMAIL = 2
    }
}
