/*
 * Renders a flat list of WorkCatalog entries as rounded white cards, with view type 0 as a card
 * header and type 1 as a row inside the card. Each row chooses its corner shape by peeking at the
 * next item. If the next item is top-level, or there is no next item, the current row closes its
 * card. Radio buttons are shown, and rows are clickable, only for items without children.
 */
package com.xh.gqstu.classpractice.adapter

import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.ext.show
import com.xh.common.networkapi.response.WorkCatalog
import com.xh.gqstu.R

class ChooseZYJAdapter : BaseMultiItemQuickAdapter<WorkCatalog, BaseViewHolder>(null) {
    init {
        addItemType(0, R.layout.item_choose_head)
        addItemType(1, R.layout.item_choose_content)
    }

    /**
     * Items whose type is neither 0 nor 1 are bound with nothing.
     */
    override fun convert(holder: BaseViewHolder, wrap: WorkCatalog) {
        when (holder.itemViewType) {
            0 -> {
                convertHeader(holder, wrap)
            }
            1 -> {
                convertContent(holder, wrap)
            }
        }
    }

    fun convertContent(holder: BaseViewHolder,item : WorkCatalog){
        val clContent = holder.getView<ViewGroup>(R.id.contentLayout)
        val tv = holder.getView<TextView>(R.id.tvContent)
        val radioButton = holder.getView<RadioButton>(com.xh.study_helper.R.id.radioButton)
        tv.text = item.catalogName.toString()
        radioButton.isChecked = item.isChecked
        clContent.isClickable = !item.hasSon
        radioButton.show(!item.hasSon)
        // 没有下一项时按最后一项处理
        runCatching {
             getItem(holder.adapterPosition+1)
        }.onSuccess {
            // A row followed by a top-level item gets rounded bottom corners. A row followed by
            // another row stays square, so stacked rows form one continuous card.
            clContent.setBackgroundResource(when {
                it.isTopLevel() -> {
                    R.drawable.shape_white_bottom_corner8
                }
                else -> {
                    R.drawable.shape_white
                }
            })

        }.onFailure {
            clContent.setBackgroundResource(R.drawable.shape_white_bottom_corner8)
        }
    }

    fun convertHeader(holder: BaseViewHolder, item: WorkCatalog) {
        val clContent = holder.getView<ViewGroup>(R.id.contentLayout)
        val tvTitle = holder.getView<TextView>(R.id.tvHeadTitle)
        val params = clContent.layoutParams as RecyclerView.LayoutParams
        // The first header has no top margin, and every later header gets dp_24 to separate the
        // cards.
        params.setMargins(0,if (holder.adapterPosition == 0) 0 else context.resources.getDimension(R.dimen.dp_24).toInt(),0,0)
        clContent.layoutParams = params
        tvTitle.text = item.catalogName
        val radioButton = holder.getView<RadioButton>(com.xh.study_helper.R.id.radioButton)
        radioButton.isChecked = item.isChecked
        clContent.isClickable = !item.hasSon
        radioButton.show(!item.hasSon)
        runCatching {
            getItem(holder.adapterPosition+1)
        }.onSuccess {
            // A header whose next item is top-level is a card with no rows, so it is rounded on
            // all sides; otherwise only its top corners are rounded.
            clContent.setBackgroundResource(when {
                it.isTopLevel() -> {
                    R.drawable.shape_white_corner8
                }
                else -> {
                    R.drawable.shape_white_top_corner8
                }
            })

        }.onFailure {
            clContent.setBackgroundResource(R.drawable.shape_white_corner8)
        }
    }
}
