/*
 * Shows the pen draw types in a list, taking each row's icon from a four-entry drawable array by
 * adapter position and highlighting the row equal to the selected DrawType. The list order must
 * match the array order. setSelectedPenType replaces the selection and rebinds all rows. Unlike
 * the graph adapter, the selection here is non-null from construction.
 */
package com.xh.handwritingtool.adapter

import android.widget.FrameLayout
import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.handtoolview.R
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.weiget.SelectorImageView
import com.pelnotor.xh_handwriting.DrawType

class ChoicePenDrawTypeAdapter(
    penDrawTypeList: MutableList<DrawType>,
    selectPenDrawType: DrawType,
    @LayoutRes layoutResId: Int = R.layout.layout_item_hand_writing_tool_pen_draw_type_view
) : BaseQuickAdapter<DrawType, BaseViewHolder>(layoutResId, penDrawTypeList){
    /**
     * Looked up by adapter position, so the list may have at most four entries. A fifth one makes
     * convert throw an index-out-of-bounds error.
     */
    private val mPopupPenDrawTypeDrawableArray = intArrayOf( //画笔样式的选择drawable
        R.drawable.hand_writing_tool_pen_line_shuxie,
        R.drawable.hand_writing_tool_pen_line_zhixian,
        R.drawable.hand_writing_tool_pen_line_xuxian,
        R.drawable.hand_writing_tool_pen_line_xuzhixian
    )
    private var mSelectedPenType:DrawType = selectPenDrawType // 弹出窗口选择的笔绘制样式
    override fun convert(helper: BaseViewHolder, penDrawType: DrawType) {
        val position = helper.adapterPosition
        val flPenDrawTypeView =
            helper.getView<FrameLayout>(R.id.fl_pen_draw_type_hand_writing_tool_view)
        // Both branches set a colour, which matters because recycled rows keep the previous
        // highlight otherwise.
        flPenDrawTypeView. setBackgroundColor(
            HandToolUtils.getColor(context,
                if (mSelectedPenType == penDrawType) R.color.color_1AFFFFFF else R.color.color_00000000
            )
        )
        val flPenDrawTypeTVView =
            helper.getView<SelectorImageView>(R.id.iv_pen_draw_type_hand_writing_tool_view)
        // For example, the row at position 2 always gets the third drawable, whatever DrawType it
        // holds.
        flPenDrawTypeTVView.setImageResource(
            mPopupPenDrawTypeDrawableArray[position]
        )
    }

    fun setSelectedPenType(selectedPenType: DrawType) {
        mSelectedPenType = selectedPenType
        // Refreshes all rows so only the new selection keeps the highlighted background.
        notifyDataSetChanged()
    }
}
