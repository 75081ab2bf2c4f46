/*
 * Hosts a RecyclerView that lays FlexItem tags out in wrapping rows through FlexLayoutAdapter. It
 * relays each adapter click as a child-view click that carries the clicked item.
 */
package com.xh.gqstu.offline.flex

import android.content.Context
import android.util.AttributeSet

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.xh.android.base.BaseFrameLayout
import com.xh.gqstu.R
import kotlinx.android.synthetic.main.view_flex_layout.view.*

class FlexLayoutView(context: Context,
                     attributeSet: AttributeSet?) : BaseFrameLayout(context, attributeSet) {

    private var flexAdapter: FlexLayoutAdapter? = null

    override fun layoutId(): Int {
        return R.layout.view_flex_layout
    }

    override fun initView() {
        super.initView()
        val layoutManager = FlexboxLayoutManager(context)
        // 设置为横向布局
        layoutManager.flexDirection = FlexDirection.ROW
        // 设置自动换行
        layoutManager.flexWrap = FlexWrap.WRAP
        // 设置child拉伸填充
        layoutManager.alignItems = AlignItems.STRETCH

        rootView.recyclerView.layoutManager = layoutManager
        // Tells RecyclerView that changes to the adapter's content don't change its own size.
        rootView.recyclerView.setHasFixedSize(true)
        flexAdapter = FlexLayoutAdapter(context)
        rootView.recyclerView.adapter = flexAdapter
    }

    override fun initListener() {
        super.initListener()
        // Relies on initView having already created flexAdapter; if it is still null, the safe
        // call registers nothing. The item is looked up by position when the click happens.
        flexAdapter?.setOnItemChildViewClickListener { view, position, childId, _ ->
            onChildViewClick(view, childId, flexAdapter?.getItem(position))
        }
    }

    fun update(flexItems: MutableList<FlexItem>) {
        // Redraws every cell, which also recomputes the view types so that the new last item
        // becomes the image cell.
        flexAdapter?.list = flexItems
        flexAdapter?.notifyDataSetChanged()
    }
}
