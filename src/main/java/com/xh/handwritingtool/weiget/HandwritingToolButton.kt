/*
 * A tool button made from an inflated layout that holds two SelectorImageView icons, one on top
 * and one below. setToolDrawable decides from the number of resource ids it gets whether only the
 * top icon is shown or both are. Each id goes through SelectorImageView.setImageResource, so both
 * icons get the pressed-alpha drawable.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.xh.handtoolview.R

class HandwritingToolButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * 按钮上图标
     */
    private var mButtonTopIcon: SelectorImageView? = null

    /**
     * 按钮下图标
     */
    private var mButtonBottomIcon: SelectorImageView? = null

    init {
        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context)
            .inflate(R.layout.layout_hand_writing_tool_button, this)
        mButtonTopIcon = findViewById(R.id.hand_writing_tool_button_top_icon)
        // If an id is absent from the layout, the field stays null and the safe calls in
        // setToolDrawable do nothing.
        mButtonBottomIcon = findViewById(R.id.hand_writing_tool_button_bottom_icon)
    }

    /**
     * 设置 的 图标
     * @param iconDrawableRes 要设置的图标
     */
    fun setToolDrawable(vararg iconDrawableRes: Int) {
        // One id sets the top icon and hides the bottom one. Two ids set both and make the bottom
        // one visible again. Zero ids, or three or more, change nothing.
        when (iconDrawableRes.size) {
            1 -> {
                // 设置上半部分图标
                mButtonTopIcon?.setImageResource(iconDrawableRes[0])
                // 隐藏下半部分图标
                mButtonBottomIcon?.visibility = View.GONE
            }
            2 -> {
                // 设置上半部分图标
                mButtonTopIcon?.setImageResource(iconDrawableRes[0])
                // 设置下半部分图标
                mButtonBottomIcon?.setImageResource(iconDrawableRes[1])
                // 显示下半部分图标
                mButtonBottomIcon?.visibility = View.VISIBLE
            }
        }
    }


}
