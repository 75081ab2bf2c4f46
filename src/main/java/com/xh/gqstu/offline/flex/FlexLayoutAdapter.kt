/*
 * Shows FlexItem tags in a RecyclerView using two holder kinds: text tags styled by their id, and
 * a trailing image cell. getItemViewType picks the kind for each position, getViewHolder builds
 * the matching holder, and both holders report clicks through onItemChildViewClick with child id
 * 11, which FlexLayoutView passes on. A list made only of the "empty" item shows an add prompt
 * instead of the image cell.
 */
package com.xh.gqstu.offline.flex

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.gqstu.R
import kotlinx.android.synthetic.main.item_flex.view.*

class FlexLayoutAdapter(context: Context) : BaseListRecyclerViewAdapter<FlexItem>(context) {

    companion object {
        private const val TYPE_TEXT = 0

        private const val TYPE_IMAGE = 1
    }

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<FlexItem> {
        return if (viewType == TYPE_TEXT) {
            FlexLayoutViewHolder(context, parent)
        } else {
            FlexLayoutImageViewHolder(context, parent)
        }

    }

    // The image cell goes only at the last position, unless the sole item is "empty". With three
    // tags, positions 0 and 1 are text and 2 is the image; with one ordinary tag, that tag itself
    // becomes the image cell; with just "empty", position 0 stays text.
    override fun getItemViewType(position: Int): Int {
        return if (list.size == 1 && list[0].id == "empty") {
            TYPE_TEXT
        } else {
            if (position == list.size - 1) {
                TYPE_IMAGE
            } else TYPE_TEXT
        }
    }

    inner class FlexLayoutViewHolder(context: Context,
                                     parent: ViewGroup) : BaseRecyclerViewHolder<FlexItem>(context, parent) {
        override fun layoutId(): Int {
            return R.layout.item_flex
        }

        override fun initListener() {
            super.initListener()
        }

        /**
         * Read lazily on the first update, before any id colour is applied, so it keeps the
         * layout's own colours for resetting recycled holders.
         */
        private val defaultTextColors by lazy { itemView.flexText.textColors }

        override fun update(data: FlexItem) {
            // Holders are recycled, so the click listener, text colour, background and drawable left by a
            // previous item are cleared before this item's id is applied.
            itemView.setOnClickListener(null)
            with(itemView) {
                flexText.text = data.name
                flexText.setBackgroundResource(R.drawable.shape_tag0)
                flexText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                flexText.setTextColor(defaultTextColors)
                // Ids "1" to "4" each pick a fixed colour and a matching tag shape; any other id
                // keeps the defaults reset above.
                when (data.id) {
                    "1" -> {
                        flexText.setTextColor(Color.parseColor("#D88401"))
                        flexText.setBackgroundResource(R.drawable.shape_tag1)
                    }
                    "2" -> {
                        flexText.setTextColor(Color.parseColor("#E77620"))
                        flexText.setBackgroundResource(R.drawable.shape_tag2)
                    }
                    "3" -> {
                        flexText.setTextColor(Color.parseColor("#437ED4"))
                        flexText.setBackgroundResource(R.drawable.shape_tag3)
                    }
                    "4" -> {
                        flexText.setTextColor(Color.parseColor("#33AD71"))
                        flexText.setBackgroundResource(R.drawable.shape_tag4)
                    }
                    "empty" -> {
                        flexText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_add_12, 0, 0, 0)
                        flexText.text = "添加分类与标签"
                        // Only the "empty" item is clickable in this holder, and it reports child
                        // id 11, the same id as the image cell.
                        itemView.setOnClickListener {
                            onItemChildViewClick(it, 11)
                        }
                    }
                    "end" -> {
                        // Replaces the tag shape with an arrow drawable and clears the name, so
                        // only the arrow shows.
                        flexText.background = ContextCompat.getDrawable(context, R.mipmap.qt_ic_correct_arrow_right)
                        flexText.text = ""
                    }
                }
            }
        }
    }

    inner class FlexLayoutImageViewHolder(context: Context,
                                          parent: ViewGroup) : BaseRecyclerViewHolder<FlexItem>(context, parent) {
        override fun layoutId(): Int {
            return R.layout.item_flex_image
        }

        /**
         * Nothing to bind, because the image cell looks the same for every item.
         */
        override fun update(data: FlexItem) {

        }

        override fun initListener() {
            super.initListener()

            // Set once per holder rather than on each update, because the click does not depend on
            // the bound item.
            itemView.setOnClickListener {
                onItemChildViewClick(it, 11)
            }
        }
    }
}
