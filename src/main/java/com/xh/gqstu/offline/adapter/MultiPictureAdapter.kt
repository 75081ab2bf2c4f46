/*
 * Shows a list of local image file paths as pictures, with up and down arrow buttons beside each
 * one. Every click goes through onItemChildViewClick: the arrows report code 1 with a position,
 * and the picture reports code 2. When showSpace is true, each bind also sets the picture's side
 * margins and chooses which arrows to show from the item's place in the list. When it is false,
 * the margins and arrows are left as the layout defines them.
 */
package com.xh.gqstu.offline.adapter

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.gqstu.R
import java.io.File

class MultiPictureAdapter(context: Context, var showSpace: Boolean = true) :
    BaseListRecyclerViewAdapter<String>(context) {

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<String> {
        return MultiPictureViewHolder(context, parent)
    }

    inner class MultiPictureViewHolder(context: Context, parent: ViewGroup) :
        BaseRecyclerViewHolder<String>(context, parent) {
        override fun initListener() {
            super.initListener()
            itemView.apply {
                findViewById<ImageView>(R.id.topImage).setOnClickListener {
                    // The up arrow reports the position above and the down arrow the holder's own
                    // position, so each names the upper item of the pair it touches. At position
                    // 2, up reports 1 for pair (1, 2) and down reports 2 for pair (2, 3).
                    onItemChildViewClick(it, 1, adapterPosition - 1)
                }
                findViewById<ImageView>(R.id.bottomImage).setOnClickListener {
                    onItemChildViewClick(it, 1, adapterPosition)
                }
                findViewById<ImageView>(R.id.image).setOnClickListener {
                    onItemChildViewClick(it, 2)
                }
            }
        }

        override fun update(data: String) {

            if (showSpace) {
                handleMargin()
                handleArrow()
            }

            itemView.apply {
                // Decoding errors, such as a missing file, are swallowed by runCatching, so the
                // picture is simply not replaced.
                runCatching {
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        context.contentResolver,
                        Uri.fromFile(File(data))
                    )
                    findViewById<ImageView>(R.id.image).apply {
                        setImageBitmap(bitmap)
                    }
                }
            }

        }

        private fun handleMargin() {
            itemView.apply {
                val params: RelativeLayout.LayoutParams =
                    findViewById<ImageView>(R.id.image).layoutParams as RelativeLayout.LayoutParams
                val margin = resources.getDimension(R.dimen.dp_66).toInt()
                params.leftMargin = margin
                params.rightMargin = margin
                findViewById<ImageView>(R.id.image).layoutParams = params
            }
        }

        // 首项隐藏上移箭头，末项隐藏下移箭头
        private fun handleArrow() {
            itemView.apply {
                // Every branch sets both arrows because holders are reused. With three items,
                // position 0 hides up and shows down, 1 shows both, and 2 shows up and hides down.
                // A single item hides both.
                if (adapterPosition == 0) {
                    findViewById<ImageView>(R.id.topImage).visibility = View.GONE
                    findViewById<ImageView>(R.id.bottomImage).visibility =
                        if (list.size == 1) View.GONE else View.VISIBLE
                } else {
                    if (adapterPosition == list.size - 1) {
                        findViewById<ImageView>(R.id.topImage).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.bottomImage).visibility = View.GONE
                    } else {
                        findViewById<ImageView>(R.id.topImage).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.bottomImage).visibility = View.VISIBLE
                    }
                }

            }
        }

        override fun layoutId(): Int =
            R.layout.item_multi_picture
    }
}
