/*
 * Builds a popup of colour swatches in code. The init block lays the names out in rows of six,
 * each item a labelled swatch inside a frame whose background becomes the selection ring. An index
 * into names and backgrounds is the type, and itemViews is filled in the same order so its index
 * matches. show marks the current type and drops the window under an anchor. A tap marks the new
 * type, dismisses and then tells the listener.
 */
package com.xh.gqstu.addition.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.xh.gqstu.R
import com.xh.xhcore.common.util.DensityUtil

/**
 * 手写背景色选择弹窗
 *
 * Offers the backgrounds BgHandWrittingFrameLayout knows, in the order of its type values
 * (0 white … 10 幻紫); a tap hands the chosen type to the listener and closes the window.
 */
class BGColorSelectPopupWindow(private val context: Context) : PopupWindow(context) {

    /**
     * Paired with backgrounds by index, 11 entries each.
     */
    private val names = arrayOf("白色", "黑色", "月白", "碧螺", "博什", "松绿", "深海", "丁香", "焦糖", "青草", "幻紫")

    //色块背景，月白是图片背景
    private val backgrounds = intArrayOf(
        R.color.color_f8f7f6, R.color.color_333333, R.drawable.back_yuebai, R.color.color_d2e0f2,
        R.color.color_ecbb89, R.color.color_c0d4cd, R.color.color_406f95, R.color.color_a0abca,
        R.color.color_9b5a42, R.color.color_8ea26e, R.color.color_7a6ea2
    )

    /**
     * Receives the tapped type; with none set, a tap still marks and closes.
     */
    private var onItemClickListener: ((Int) -> Unit)? = null
    /**
     * Index equals type because createItem runs for types 0 upward in order.
     */
    private val itemViews = ArrayList<FrameLayout>()

    init {
        val padding = DensityUtil.dp2px(12f)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = DensityUtil.dp2px(8f).toFloat()
            }
        }
        var row: LinearLayout? = null
        for (i in names.indices) {
            // Six swatches a row.
            if (i % 6 == 0) {
                // With 11 names this gives a row of six and a row of five; index 0 always creates
                // the first row, so row is set before it is used.
                row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
                root.addView(row)
            }
            row?.addView(createItem(i))
        }
        contentView = root
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable and outside-touchable let a tap outside close the window.
        isFocusable = true
        isOutsideTouchable = true
        // The transparent drawable leaves only the rounded white root visible.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * The swatch is 40 dp square, and the 3 dp frame padding leaves room for the ring around it.
     */
    private fun createItem(type: Int): View {
        val size = DensityUtil.dp2px(40f)
        val margin = DensityUtil.dp2px(6f)
        val item = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(margin, margin, margin, margin)
        }
        // The frame draws the selection ring around the swatch.
        val frame = FrameLayout(context).apply {
            val ring = DensityUtil.dp2px(3f)
            setPadding(ring, ring, ring, ring)
        }
        val swatch = View(context).apply {
            setBackgroundResource(backgrounds[type])
        }
        frame.addView(swatch, FrameLayout.LayoutParams(size, size))
        itemViews.add(frame)
        val label = TextView(context).apply {
            text = names[type]
            textSize = 12f
            setTextColor(ContextCompat.getColor(context, R.color.color_333333))
            gravity = Gravity.CENTER
        }
        item.addView(frame)
        item.addView(label)
        // The ring moves to this item before the window closes and the listener runs.
        item.setOnClickListener {
            updateSelected(type)
            dismiss()
            onItemClickListener?.invoke(type)
        }
        return item
    }

    private fun updateSelected(type: Int) {
        // Only the frame whose index equals type gets the 2 dp ring; any other type, such as -1,
        // clears every ring.
        itemViews.forEachIndexed { index, frame ->
            frame.background = if (index == type) {
                GradientDrawable().apply {
                    setColor(Color.TRANSPARENT)
                    setStroke(DensityUtil.dp2px(2f), ContextCompat.getColor(context, R.color.color_3684F7))
                }
            } else null
        }
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * Shows the window under [anchor], with [currentType] marked as selected.
     */
    fun show(anchor: View, currentType: Int) {
        // Marks first so the ring is in place when the window appears.
        updateSelected(currentType)
        showAsDropDown(anchor)
    }
}
