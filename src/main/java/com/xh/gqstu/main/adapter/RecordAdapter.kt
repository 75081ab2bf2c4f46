/*
 * Lists IntegralInfoDto records as two kinds of row, date headers and record rows. getItemViewType
 * gives the TIME type to any item whose ascriptionId equals the empty literal, and getViewHolder
 * then builds a TimeViewHolder for it. Every other item builds a RecordViewHolder. Record rows
 * show a title, an icon and content, and pass clicks to onItemChildViewClick with tag 1. Header
 * rows show only the formatted createTime.
 */
package com.xh.gqstu.main.adapter

import android.content.Context
import android.view.ViewGroup

import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.response.IntegralInfoDto
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R
import kotlinx.android.synthetic.main.item_record.view.*
import kotlinx.android.synthetic.main.item_time.view.*

class RecordAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<IntegralInfoDto>(context) {

    // View-type code for header rows; getItemViewType returns it and getViewHolder checks for it,
    // so both must keep the same value.
    private val TIME = 1000

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<IntegralInfoDto> {
        return if(viewType == TIME){
            TimeViewHolder(context, parent)
        }else{
            RecordViewHolder(context, parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // getItem may return null, and a null item falls through to the base view type, so it is
        // bound as a record row.
        val item = getItem(position)

        // Putting the literal first keeps the test false for a null ascriptionId, so such items
        // are shown as record rows.
        return if (item != null && "" == item.ascriptionId){
            TIME
        }else{
            super.getItemViewType(position)
        }
    }

    class RecordViewHolder(context: Context, parent: ViewGroup) :
        BaseRecyclerViewHolder<IntegralInfoDto>(context, parent) {
        override fun layoutId(): Int {
            return R.layout.item_record
        }

        override fun update(data: IntegralInfoDto) {
            itemView.apply {
                title.text = data.title
                // Only these three titles pick an icon. Any other title shows the layout's default, ic_jiangli.
                when (data.title) {
                    "诚拍分奖励" -> {
                        icon.setImageResource(R.mipmap.ic_jiangli)
                    }
                    "诚拍分扣除" -> {
                        icon.setImageResource(R.mipmap.ic_kouchu)
                    }
                    "诚拍分补偿" -> {
                        icon.setImageResource(R.mipmap.ic_buchang)
                    }
                    else -> {
                        icon.setImageResource(R.mipmap.ic_jiangli)
                    }
                }

                content.text = data.content

                // The click handler is attached again on every bind inside update, unlike
                // HomeSubjectAdapter, which attaches its handler once in initListener.
                shakeClickNoMsg(this) {
                    onItemChildViewClick(it,1)
                }
            }
        }

    }

    class TimeViewHolder(context: Context, parent: ViewGroup) :
        BaseRecyclerViewHolder<IntegralInfoDto>(context, parent) {
        override fun layoutId(): Int {
            return R.layout.item_time
        }

        override fun update(data: IntegralInfoDto) {
            itemView.apply {
                // A header row shows only createTime, formatted by TimeUtils.getDateTime.
                time.text = TimeUtils.getDateTime(data.createTime)
            }
        }

    }
}
