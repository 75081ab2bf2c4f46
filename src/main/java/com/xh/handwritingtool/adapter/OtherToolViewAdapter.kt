/*
 * Binds tool buttons described by OtherToolViewParameterBean, styling each row from its selected
 * and enabled flags, its toolType and its position. The layoutStyle given at construction picks
 * the selected background of the last item. In styles 0 and 2 it also sets item widths. Tool type
 * 5 marks selection on its image instead of on the row background. Divider lines are decided only
 * for the first row, from its toolType and the item count.
 */
package com.xh.handwritingtool.adapter

import android.util.Log
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.handtoolview.R
import com.xh.handwritingtool.bean.OtherToolViewParameterBean
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.weiget.SelectorImageView

class OtherToolViewAdapter(
    @LayoutRes layoutResId: Int, data: MutableList<OtherToolViewParameterBean>, layoutStyle: Int
) :
    BaseQuickAdapter<OtherToolViewParameterBean, BaseViewHolder>(layoutResId, data) {

    companion object {
        private const val TAG = "OtherToolViewAdapter"
    }
    /**
     * Expected values are 0, 1 or 2, as the comment in convert lists. Any other value is treated
     * like 0 for the background and gets no width change.
     */
    private val layoutStyle: Int
    init {
        this.layoutStyle = layoutStyle
    }

    override fun convert(helper: BaseViewHolder, otherToolType: OtherToolViewParameterBean) {
        val position = helper.adapterPosition
        val count = itemCount
        val toolType = otherToolType.toolType
        val isSelect = otherToolType.isSelect
        val clickEnable = otherToolType.isClickEnable
        Log.d(TAG, "convert: toolType=$toolType clickEnable=$clickEnable")
        val rootLayout =helper.getView<FrameLayout>(R.id.fl_item_other_tool_view)
        val selectorImageView = helper.getView<SelectorImageView>(R.id.iv_item_other_tool_view)
        selectorImageView.isEnabled = clickEnable
        if (isSelect) {
            // The last item gets a shaped drawable that depends on the layout style instead of the
            // flat tint used by the other selected rows.
            if (position == count - 1) {
                val backgroundSelect: Int
                // layout style: 0 horizontal, 1 vertical, 2 folded
                backgroundSelect = when (layoutStyle) {
                    0 -> {
                        R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_h
                    }
                    1 -> {
                        R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_v
                    }
                    2 -> {
                        R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_f
                    }
                    else -> R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_h
                }
                rootLayout .setBackgroundResource(backgroundSelect)
            }else{
                // Tool type 5 shows selection through the image's selected state and leaves the
                // row background as it was.
                if (toolType == 5) {
                    selectorImageView.isSelected = true
                } else {
                    rootLayout.setBackgroundColor(
                        HandToolUtils.getColor(
                            context,
                            R.color.color_1A000000
                        )
                    )
                }
            }
        } else {
            // Recycled holders keep the earlier state, so unselected rows must clear it here.
            if (toolType == 5) {
                selectorImageView.isSelected = false
            } else{
                rootLayout.setBackgroundColor(
                    HandToolUtils.getColor(
                        context,
                        R.color.color_00000000
                    )
                )
            }
        }
        // Style 1 leaves the width from the layout resource untouched.
        if (layoutStyle == 0 || layoutStyle == 2) {
            val itemParams = rootLayout.layoutParams
            // For example, with five items, positions 0 to 3 get dp_48 and position 4 gets dp_56.
            if (position == count - 1) {
                itemParams.width =
                    HandToolUtils.getDimension(context, R.dimen.dp_56)
            } else {
                itemParams.width =
                    HandToolUtils.getDimension(context, R.dimen.dp_48)
            }
            rootLayout.layoutParams = itemParams
        }
        // Runs after the branches above, so the image's selected state always ends equal to the
        // bean's flag, for tool type 5 as well.
        selectorImageView.isSelected = isSelect
        selectorImageView.setImageResource(otherToolType.drawableRes)
        // These are gone flags for setGone. At position 0 the left line is hidden unless the
        // toolType is 1, and it is shown at every other position.
        val mLeftLineRes = if (position == 0) {
            toolType != 1
        } else {
            false
        }
        // For example, a first item of toolType 1 in a list of three hides the right line and
        // shows the left one. A single item of toolType 1 shows both.
        val mRightLineRes: Boolean = if (position == 0) {
            toolType == 1 && count > 1
        } else {
            false
        }
        helper.setGone(R.id.left_line_item_other_tool_view, mLeftLineRes)
        helper.setGone(R.id.right_line_item_other_tool_view, mRightLineRes)
    }

}
