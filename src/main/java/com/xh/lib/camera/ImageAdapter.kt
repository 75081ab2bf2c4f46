/*
 * Shows a list of image strings as fixed-size thumbnails in a RecyclerView, each cell with an
 * image view and a delete button. Assigning imageList replaces the data and refreshes every row.
 * onCreateViewHolder sizes each cell and attaches both click listeners once per view.
 * onBindViewHolder loads the image with Glide and stores the bound position in the item view's
 * tag, and the listeners read that tag back at click time to tell onItemClickCallback which item
 * was clicked or deleted.
 */
package com.xh.lib.camera

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.matrix.trace.core.AppMethodBeat

/**
 * Cell sizes are converted from dp with portraitMetrics rather than with the parent's resources,
 * so the pixel size depends only on the density in these metrics.
 */
class ImageAdapter(val portraitMetrics: DisplayMetrics) :
    RecyclerView.Adapter<ImageAdapter.ImageHolder>() {
    var imageList: List<String>? = null
        set(value) {
            AppMethodBeat.i(8754)
            field = value
            // Every assignment rebinds all rows, so each thumbnail is reloaded. Assigning null
            // makes getItemCount return 0.
            notifyDataSetChanged()
            AppMethodBeat.o(8754)
        }
    private var context: Context? = null
    var onItemClickCallback: OnItemClickCallback? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        AppMethodBeat.i(8755)
        super.onAttachedToRecyclerView(recyclerView)
        this.context = recyclerView.context
        AppMethodBeat.o(8755)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        AppMethodBeat.i(8758)
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)
        // For example, at density 2.0 the cell is 224 by 176 px. toInt() drops any fractional
        // pixel.
        val width =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112f, portraitMetrics)
        val height =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88f, portraitMetrics)
        view.layoutParams.width = width.toInt()
        view.layoutParams.height = height.toInt()
        // The position is read from the tag when the click happens, not captured here, so a
        // recycled view reports the position from its latest bind. Before any bind, or if the tag
        // is not an Int, the callback receives null.
        view.findViewById<ImageView>(R.id.iv_image).setOnClickListener {
            if (onItemClickCallback != null) {
                onItemClickCallback!!.onImageClick(view.tag as? Int)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        view.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            if (onItemClickCallback != null) {
                onItemClickCallback!!.onDelete(view.tag as? Int)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val holder = ImageHolder(view)
        AppMethodBeat.o(8758)
        return holder
    }

    override fun getItemCount(): Int {
        AppMethodBeat.i(8760)
        val size = imageList?.size ?: 0
        AppMethodBeat.o(8760)
        return size
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        AppMethodBeat.i(8762)
        // With no list, the method returns early after the matching AppMethodBeat.o call, and the
        // view keeps its old tag and image.
        val item = imageList?.get(position) ?: run {
            AppMethodBeat.o(8762)
            return
        }
        // All list changes go through the setter's full refresh, so every row's tag is rewritten
        // whenever the data changes.
        holder.itemView.tag = position
        Glide.with(holder.itemView.context).load(item).centerCrop()
            .into(holder.itemView.findViewById<ImageView>(R.id.iv_image))
        AppMethodBeat.o(8762)
    }

    /**
     * Positions are nullable because they come from a safe cast of the view tag.
     */
    interface OnItemClickCallback {
        fun onDelete(position: Int?)
        fun onImageClick(position: Int?)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view)
}
