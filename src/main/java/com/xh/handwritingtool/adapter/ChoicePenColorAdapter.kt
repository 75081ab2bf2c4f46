/*
 * Shows the available pen colours, each row drawing the image resource held by its
 * PenColorSelectBean. The row whose penColor equals the selected colour gets the selection
 * drawable as its background, and every other row is reset to a colour background.
 * setSelectPenColor swaps the selection and rebinds every row.
 */
package com.xh.handwritingtool.adapter

import android.widget.FrameLayout
import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.handtoolview.R
import com.xh.handwritingtool.bean.PenColorSelectBean
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.weiget.SelectorImageView

class ChoicePenColorAdapter(
    penColorSelectBeanList: MutableList<PenColorSelectBean>,
    selectPenColor: Int,
    @LayoutRes layoutResId: Int = R.layout.layout_item_hand_writing_tool_pen_color_view
) : BaseQuickAdapter<PenColorSelectBean, BaseViewHolder>(layoutResId, penColorSelectBeanList){

    /**
     * Nullable even though the constructor takes a non-null Int, and convert treats null as no
     * selection.
     */
    private var mSelectPenColor: Int? = selectPenColor

    override fun convert(helper: BaseViewHolder, penColorSelectBean: PenColorSelectBean) {
        val flPenColor = helper.getView<FrameLayout>(R.id.fl_pen_color_hand_writing_tool_view)
        // Rows are recycled, so the unselected branch must reset the background. If two beans
        // share one colour value, both are highlighted.
        if (mSelectPenColor == null || mSelectPenColor != penColorSelectBean.penColor) {
            flPenColor.setBackgroundColor(HandToolUtils.getColor(context, R.color.color_00000000))
        } else {
            flPenColor.setBackgroundResource(R.drawable.shape_hand_writing_item_pen_select_background)
        }
        helper.getView<SelectorImageView>(R.id.iv_pen_color_hand_writing_tool_view).setImageResource(penColorSelectBean.penColorDrawableResId)
    }

    fun setSelectPenColor(selectPenColor: Int){
        mSelectPenColor = selectPenColor
        // Rebinds every row so the previously selected one loses its background.
        notifyDataSetChanged()
    }

}
