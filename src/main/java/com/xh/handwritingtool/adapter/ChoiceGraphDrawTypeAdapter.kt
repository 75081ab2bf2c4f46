/*
 * Shows each DrawType as a row whose icon is taken from a fixed drawable array by adapter position
 * and whose background marks the currently selected type. The list order must therefore match the
 * array order. Calling setSelectedGraphType stores a new selection and rebinds every row, so the
 * old highlight is cleared and the new one drawn. The item at index 9 is shown only when the
 * hasGraphicsArc2 flag given at construction is true.
 */
package com.xh.handwritingtool.adapter

import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.handtoolview.R
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.weiget.SelectorImageView
import com.pelnotor.xh_handwriting.DrawType

class ChoiceGraphDrawTypeAdapter(
    graphDrawTypeList: MutableList<DrawType>,
    selectedGraphDrawType: DrawType?,
    hasGraphicsArc2: Boolean,
    @LayoutRes layoutResId: Int = R.layout.layout_item_hand_writing_tool_graph_draw_type_view
) : BaseQuickAdapter<DrawType, BaseViewHolder>(layoutResId, graphDrawTypeList){
    /**
     * Indexed by adapter position, not by DrawType, so a list longer than ten entries makes
     * convert throw an index-out-of-bounds error.
     */
    private val mPopupGraphDrawableArray = intArrayOf(//弹出窗口图形绘制样式 的绘制图形id
        R.drawable.hand_writing_tool_tuxing_jiantou,
        R.drawable.hand_writing_tool_tuxing_shuzhou,
        R.drawable.hand_writing_tool_tuxing_zuobiaozhou,
        R.drawable.hand_writing_tool_tuxing_sanjiaoxing,
        R.drawable.hand_writing_tool_tuxing_tixing,
        R.drawable.hand_writing_tool_tuxing_juxing,
        R.drawable.hand_writing_tool_tuxing_yuan,
        R.drawable.hand_writing_tool_tuxing_yuanxingdaiyuanxin,
        R.drawable.hand_writing_tool_tuxing_tuoyuan,
        R.drawable.hand_writing_tool_tuxing_yuanhu
    )

    /**
     * May be null, which equals no row, so no row is highlighted until setSelectedGraphType is
     * called.
     */
    private var mSelectedGraphType = selectedGraphDrawType // 弹出窗口选择的图形绘制样式
    private var mHasGraphicsArc2 = hasGraphicsArc2

    override fun convert(helper: BaseViewHolder, graphDrawType: DrawType) {
        val position = helper.adapterPosition
        val flGraphDrawTypeView = helper.getView<FrameLayout>(R.id.fl_graph_draw_type_hand_writing_tool_view)
        // Uses equality with the stored selection, so every entry equal to it is highlighted, not
        // just the first.
        flGraphDrawTypeView.setBackgroundColor(HandToolUtils.getColor(context,if (mSelectedGraphType == graphDrawType) R.color.color_1AFFFFFF else R.color.color_00000000))
        val ivGraphDrawTypeView =
            helper.getView<SelectorImageView>(R.id.iv_graph_draw_type_hand_writing_tool_view)
        ivGraphDrawTypeView.setImageResource(mPopupGraphDrawableArray[position])
        // For example, position 9 with the flag false collapses to GONE, while positions 0 to 8
        // stay visible either way.
        flGraphDrawTypeView.visibility = if (position != 9 || mHasGraphicsArc2) View.VISIBLE else View.GONE
    }

    fun setSelectedGraphType(selectedGraphType: DrawType){
        mSelectedGraphType = selectedGraphType
        // Rebinds all rows rather than just the two that changed, since the old selected position
        // is not tracked.
        notifyDataSetChanged()
    }
}
