/*
 * Shows question types as selectable tags in a flow layout and reports the chosen ones to the
 * parent. update builds a WrongBookTagAdapter over the given list, binds it to the tag view, and
 * registers a selection listener. On every selection change, the listener converts selected
 * positions to each item's index and passes them to onChildViewClick.
 */
package com.xh.gqstu.main.view.condition.widget

import android.content.Context
import android.util.AttributeSet
import com.xh.android.base.BaseFrameLayout
import com.xh.common.networkapi.response.IndexDto
import com.xh.common.widget.CollectFlowTagView
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.adapter.WrongBookTagAdapter

class TiZhouFilterView @JvmOverloads constructor(context: Context, attributes: AttributeSet): BaseFrameLayout(context, attributes) {
    override fun layoutId(): Int {
        return R.layout.layout_tizhou_filter_selector
    }

    fun update(questionTypeList: MutableList<IndexDto>){
        var wrongTagAdapter = WrongBookTagAdapter(context, questionTypeList)
        var tagView = rootView.findViewById<CollectFlowTagView>(R.id.flow_do_scene)
        tagView.setmTagCheckMode(2)
        tagView.setAdapter(wrongTagAdapter)
        wrongTagAdapter.notifyDataSetChanged()
        tagView.setOnTagSelectListener { parent, selectedList ->
            run {
                // selectedList holds adapter positions, and mapNotNull drops items whose index is
                // null. For example, selecting positions [0, 2] yields the indices of items 0 and
                // 2.
                var selectList = selectedList.mapNotNull { item ->
                    wrongTagAdapter.getItem(item).index
                }
                // The whole current selection is sent each time, tagged with the fixed code 1
                // together with the tag view.
                onChildViewClick(tagView,1,selectList)
            }
        }

    }

}
