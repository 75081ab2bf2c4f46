/*
 * Binds a two-level catalog list of WorkCatalog entries in a RecyclerView, with view type 0 drawn
 * as a header row and type 1 as a content row. Both kinds show the title and check state, and
 * entries that have children are not clickable and hide their radio button. Each row picks its
 * rounded background by looking at the next item: a following top-level entry, or no next item,
 * means this row closes its card.
 */
package com.xh.gqstu.textbook.adapter

import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.ext.show
import com.xh.common.networkapi.response.WorkCatalog
import com.xh.gqstu.R

class ChooseTextbookCatalogAdapter: BaseMultiItemQuickAdapter<WorkCatalog, BaseViewHolder>() {
    init {
        // These ids must match the item type each WorkCatalog reports, since convert dispatches on
        // them and any other type binds nothing.
        addItemType(0, R.layout.item_choose_head)
        addItemType(1, R.layout.item_choose_content)
    }

    override fun convert(holder: BaseViewHolder, item: WorkCatalog) {
        when (holder.itemViewType) {
            0 -> {
                convertHeader(holder, item)
            }
            1 -> {
                convertContent(holder, item)
            }
        }
    }

    private fun convertContent(holder: BaseViewHolder, item: WorkCatalog) {
        val contentLayout = holder.getView<ViewGroup>(R.id.contentLayout)
        val tvContent = holder.getView<TextView>(R.id.tvContent)
        val radioButton = holder.getView<RadioButton>(com.xh.study_helper.R.id.radioButton)
        tvContent.text = item.catalogName.toString()
        radioButton.isChecked = item.isChecked
        contentLayout.isClickable = !item.hasSon  //内容是否可以点击取决于是否拥有子目录
        radioButton.show(!item.hasSon)  // 拥有子目录时隐藏 RadioButton
        // getItem fails past the end of the data, so a failed lookup is treated as no next item;
        // for example, the last of five rows asks for index 5 and gets bottom-rounded corners.
        runCatching { getItem(holder.layoutPosition + 1) }.run {
            if (this.isSuccess) {
                // A top-level next entry starts a new card, so this row rounds its bottom;
                // otherwise it stays square to join the next row.
                contentLayout.setBackgroundResource(if (this.getOrThrow().isTopLevel())
                    R.drawable.shape_white_bottom_corner8 else R.drawable.shape_white)
            }
            if (this.exceptionOrNull() != null) {
                // 没有下一项，包含空集合
                contentLayout.setBackgroundResource(R.drawable.shape_white_bottom_corner8)
            }
        }
    }

    private fun convertHeader(holder: BaseViewHolder, item: WorkCatalog) {
        val contentLayout = holder.getView<ViewGroup>(R.id.contentLayout)
        val tvHeadTitle = holder.getView<TextView>(R.id.tvHeadTitle)
        val params = contentLayout.layoutParams as RecyclerView.LayoutParams
        // Every header except the first row gets a top margin of dp_24, which separates cards.
        params.setMargins(
            0,
            if (holder.layoutPosition != 0) context.resources.getDimension(R.dimen.dp_24)
                .toInt() else 0,
            0,
            0
        )
        contentLayout.layoutParams = params
        tvHeadTitle.text = item.catalogName
        val radioButton = holder.getView<RadioButton>(com.xh.study_helper.R.id.radioButton)
        radioButton.isChecked = item.isChecked
        contentLayout.isClickable = !item.hasSon  //内容是否可以点击取决于是否拥有子目录
        radioButton.show(!item.hasSon)  // 拥有子目录时隐藏 RadioButton
        // A header alone in its card is fully rounded; one followed by child rows rounds only its
        // top corners.
        runCatching { getItem(holder.layoutPosition + 1) }.run {
            if (this.isSuccess) {
                contentLayout.setBackgroundResource(
                    if (this.getOrThrow().isTopLevel())
                        R.drawable.shape_white_corner8 else R.drawable.shape_white_top_corner8)
            }
            if (this.exceptionOrNull() != null) {
                // 没有下一项，包含空集合
                contentLayout.setBackgroundResource(R.drawable.shape_white_corner8)
            }
        }
    }
}
