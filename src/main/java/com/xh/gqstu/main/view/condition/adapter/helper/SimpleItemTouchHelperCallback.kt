/*
 * Drag-to-reorder callback for an ItemTouchHelper: a long press starts a vertical drag, and
 * swiping is off. onMove reorders the adapter's backing list and reports the move. The moved flag
 * makes clearView, which runs when the drag ends, call onOrderChanged once per drag instead of
 * once per step. Rows that are SortListViewHolder get a drag flag while they are held.
 */
package com.xh.gqstu.main.view.condition.adapter.helper

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.xh.gqstu.main.view.condition.adapter.SortListAdapter
import java.util.Collections

/**
 * 列表长按拖拽排序
 *
 * Moves rows of a BaseListRecyclerViewAdapter (list and display together); [onOrderChanged] runs
 * once a drag that moved a row is dropped.
 */
class SimpleItemTouchHelperCallback(private val onOrderChanged: () -> Unit) : ItemTouchHelper.Callback() {

    /**
     * Set in onMove and reset in clearView, so it covers exactly one drag.
     */
    private var moved = false

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Only up and down drag flags; 0 means no swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // A null adapter or any other adapter type refuses the move.
        val adapter = recyclerView.adapter as? BaseListRecyclerViewAdapter<*> ?: return false
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        val list = adapter.list ?: return false
        // Adapter positions can be -1 while a layout change is pending, and the list may be
        // shorter than the display, so such moves are refused.
        if (from < 0 || to < 0 || from >= list.size || to >= list.size) return false
        // Step one place at a time so every row between keeps its relative order.
        if (from < to) {
            // For example, from 1 to 4 swaps (1,2), (2,3), (3,4): the dragged item ends at 4 and
            // items 2 to 4 shift up by one.
            for (i in from until to) Collections.swap(list, i, i + 1)
        } else {
            for (i in from downTo to + 1) Collections.swap(list, i, i - 1)
        }
        // One move notification matches the chain of swaps, because the net effect is a single
        // item moving.
        adapter.notifyItemMoved(from, to)
        moved = true
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // Only the start of a drag is handled here; the flag is cleared in clearView when the row
        // is released.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            (viewHolder as? SortListAdapter.SortListViewHolder)?.setIsDrag(true)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? SortListAdapter.SortListViewHolder)?.setIsDrag(false)
        if (moved) {
            moved = false
            onOrderChanged()
        }
    }
}
