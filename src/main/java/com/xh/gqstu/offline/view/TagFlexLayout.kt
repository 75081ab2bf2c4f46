/*
 * Vertical view with a title row (name plus a red asterisk) above a wrapping flexbox RecyclerView
 * of tags from a LabelInfoBean. updateData supplies the group. A tap of type 1 runs the selection
 * rules in onTagClick on the tapped LabelBean, and every tap is then passed to the outer listener
 * with its label. getSelectDataList reads the selection back and skips any tag whose id is "-1".
 * The title row hides when the name is empty, and the asterisk shows only with needVisible and a
 * selectMin above 0.
 */
package com.xh.gqstu.offline.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.listener.OnChildViewClickListener
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.xh.android.utils.ToastUtils
import com.xh.common.networkapi.response.LabelBean
import com.xh.common.networkapi.response.LabelInfoBean
import com.xh.gqstu.R
import com.xh.xhcore.common.util.DensityUtil

/**
 * 标签组：标题 + 流式排列的标签
 *
 * Selection follows the group's selectMin/selectMax: with selectMax 1 a tap moves the single
 * choice, otherwise it toggles the tag, never going under selectMin or over selectMax
 * (selectMax 0 or less means no upper limit).
 */
class TagFlexLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val nameText: TextView
    private val needText: TextView
    private val nameLayout: LinearLayout
    private val recyclerView: RecyclerView
    /**
     * Created once with the view; updateData only swaps its list.
     */
    private val adapter = TagFlexAdapter(context)
    /**
     * Null until updateData; selectMin and selectMax then count as 0, so there is no minimum and
     * no maximum.
     */
    private var labelInfo: LabelInfoBean? = null
    private var needVisible = true
    private var onChildViewClickListener: OnChildViewClickListener? = null

    init {
        orientation = VERTICAL
        nameLayout = LinearLayout(context).apply {
            orientation = HORIZONTAL
            setPadding(0, DensityUtil.dp2px(8f), 0, DensityUtil.dp2px(8f))
        }
        nameText = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(ContextCompat.getColor(context, R.color.color_333333))
        }
        //必选标记
        needText = TextView(context).apply {
            text = "*"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(Color.RED)
        }
        nameLayout.addView(nameText)
        nameLayout.addView(needText)
        addView(nameLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        recyclerView = RecyclerView(context)
        val layoutManager = FlexboxLayoutManager(context)
        // Tags run left to right and wrap onto new lines.
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.flexWrap = FlexWrap.WRAP
        // Tags on the same line stretch to the height of the tallest one.
        layoutManager.alignItems = AlignItems.STRETCH
        recyclerView.layoutManager = layoutManager
        // The outer container does the scrolling; with WRAP_CONTENT the list takes the height of
        // all its tags.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        adapter.setOnItemChildViewClickListener { view, position, type, _ ->
            val label = adapter.getItem(position) ?: return@setOnItemChildViewClickListener
            // Type 2 is the "更多" entry: it is only passed on, it is never selected.
            if (type == 1) {
                onTagClick(label)
            }
            // Runs for every tap type, after any selection change for type 1.
            onChildViewClickListener?.onChildViewClick(view, type, label)
        }
        // Hides the title row at start, because the name is still empty.
        updateNameVisible()
    }

    private fun onTagClick(label: LabelBean) {
        val list = adapter.list ?: return
        val info = labelInfo
        val min = info?.selectMin ?: 0
        val max = info?.selectMax ?: 0
        // Counted before the change, so the rules below compare against the current selection.
        val selectedCount = list.count { it.isSelected }
        if (label.isSelected) {
            // For example, with selectMin 1 and one tag selected, tapping that tag leaves it
            // selected.
            if (selectedCount <= min) return
            label.isSelected = false
        } else if (max == 1) {
            // With a single choice, the min check applies only to deselecting, so with selectMin 0
            // a second tap on the chosen tag clears it.
            list.forEach { it.isSelected = false }
            label.isSelected = true
        } else {
            // For example, with selectMax 3 and three tags selected, a fourth tap shows "最多选择3个"
            // and changes nothing.
            if (max > 0 && selectedCount >= max) {
                ToastUtils.showShort("最多选择${max}个")
                return
            }
            label.isSelected = true
        }
        // A full refresh is needed because single-choice mode can clear other rows too.
        adapter.notifyDataSetChanged()
    }

    private fun updateNameVisible() {
        nameLayout.visibility = if (nameText.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        needText.visibility = if (needVisible && (labelInfo?.selectMin ?: 0) > 0) View.VISIBLE else View.GONE
    }

    /**
     * Shows [labelInfo]'s title and tags; the tags keep their own isSelected.
     */
    fun updateData(labelInfo: LabelInfoBean) {
        this.labelInfo = labelInfo
        nameText.text = labelInfo.name
        adapter.list = labelInfo.labelList
        adapter.notifyDataSetChanged()
        updateNameVisible()
    }

    /**
     * Selects the tag with [bean]'s id and clears every other one.
     */
    fun updateSingle(bean: LabelBean) {
        // Ids are compared as strings; if none matches, every tag ends up unselected.
        adapter.list?.forEach { it.isSelected = it.labelId == bean.labelId }
        adapter.notifyDataSetChanged()
    }

    fun getSelectDataList(): MutableList<LabelBean> {
        // Always returns a new list, which is empty when the adapter has none.
        return adapter.list?.filter { it.isSelected && it.labelId != "-1" }?.toMutableList() ?: mutableListOf()
    }

    fun setName(name: String) {
        nameText.text = name
        updateNameVisible()
    }

    fun setNameColor(colorRes: Int) {
        nameText.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    fun setNameSize(sizeSp: Float) {
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    }

    /**
     * Whether the required mark shows next to the title of a group that needs a choice.
     */
    fun setNeedVisible(visible: Boolean) {
        needVisible = visible
        updateNameVisible()
    }

    /**
     * true: unselected tags use the plain tag colours.
     */
    fun setNormalStyle(normal: Boolean) {
        // Rebinds so that tags already shown take the new style.
        adapter.isNormalStyle = normal
        adapter.notifyDataSetChanged()
    }

    fun setOnChildViewClickListener(listener: OnChildViewClickListener?) {
        onChildViewClickListener = listener
    }
}
