/*
 * Binds label tags into list items, each showing the label text or, for labelId "-1", a separate
 * "more" entry in place of the text. A click on an item is reported through onItemChildViewClick
 * with child code 2 for that entry and 1 for ordinary tags. Tag width grows with label length, and
 * isNormalStyle switches the text to a colour state list that reacts to the selected flag.
 */
package com.xh.gqstu.offline.view

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.networkapi.response.LabelBean
import com.xh.gqstu.R
import com.xh.xhcore.common.util.DensityUtil
import kotlinx.android.synthetic.main.item_flex_tag.view.*

/**
 * 标签流浮式布局
 */
class TagFlexAdapter(context: Context) : BaseListRecyclerViewAdapter<LabelBean>(context) {

    //未选择时是否为默认样式
    var isNormalStyle = false


    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<LabelBean> {
        return TagFlexViewHolder(context, parent)
    }

    inner class TagFlexViewHolder(context: Context, parent: ViewGroup) : BaseRecyclerViewHolder<LabelBean>(context, parent) {
        /**
         * Holds the bound item, because the click listener is attached once and must read
         * whichever label is currently shown.
         */
        var mData: LabelBean? = null
        override fun initListener() {
            super.initListener()
            itemView.setOnClickListener {
                //labelId为-1时是“更多”入口
                if (mData?.labelId == "-1") {
                    onItemChildViewClick(it, 2)
                } else {
                    onItemChildViewClick(it, 1)
                }
            }
        }

        override fun update(data: LabelBean?) {
            mData = data
            if (data == null) return
            itemView.apply {
                if (isNormalStyle) {
                    flexTagText.setTextColor(ContextCompat.getColorStateList(this.context,
                            R.color.color_wrong_book_tag))
                }
                // Both views are reset on every bind because holders are recycled; otherwise a
                // reused "more" item would keep the text hidden.
                ll_more.visibility = View.GONE
                flexTagText.visibility = View.VISIBLE
                if ((mData?.labelId == "-1")) {
                    ll_more.visibility = View.VISIBLE
                    flexTagText.visibility = View.GONE
                }
                // Selection is shown through the view's selected state, which the colour state
                // list can react to.
                flexTagText.isSelected = data.isSelected
                val labelLength = data.labelName.length
                // Labels up to five characters get a fixed 116dp width with no padding; longer
                // ones get 24dp per character plus 8dp side padding, so an 8-character label is
                // 192dp wide.
                if (labelLength <= 5) {
                    flexTagText.width = DensityUtil.dp2px(116f)
                    flexTagText.setPadding(0,0,0,0)
                } else {
                    flexTagText.width = DensityUtil.dp2px(24f * labelLength)
                    flexTagText.setPadding(DensityUtil.dp2px(8f),0,DensityUtil.dp2px(8f),0)
                }

                flexTagText.text = data.labelName

            }
        }

        override fun layoutId(): Int {
            return R.layout.item_flex_tag
        }

    }
}
