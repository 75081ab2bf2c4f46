/*
 * Binds collected-question beans to tiled question item views built in code, with a manage-mode
 * flag that every holder copies onto its view. Changing the flag triggers a payload refresh of the
 * whole range. onBindViewHolder then sends rows with a payload to a check-status-only update. Rows
 * without a payload go through the base full bind, which reaches the holder's update. There the
 * row number, the question scene and the content are rendered.
 */
package com.xh.gqstu.collectedquestions.adapter

import android.content.Context

import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfTiled

class CollectedQuestionsTiledAdapter(context: Context) :
    BaseLoadMoreRecyclerViewAdapter<CollectedQuestionBean>(context) {

    /**
     * Shared by all holders and read on both bind paths. The setter notifies rows 0 to itemCount
     * with payload 0, so rows that are already bound take the partial-bind branch below.
     */
    var inManageMode: Boolean = false
        set(value) {
            field = value
            // 带 payload 刷新，仅更新选中状态
            notifyItemRangeChanged(0, itemCount, 0)

        }

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<CollectedQuestionBean> {
        return CollectedQuestionHolder(QuestionViewItemOfTiled(context))
    }

    /**
     * The item view passed to the base holder is the QuestionViewItemOfTiled itself, which is why
     * the casts of itemView to that type inside this holder hold.
     */
    inner class CollectedQuestionHolder constructor(private val questionItem: QuestionViewItemOfTiled) :
        BaseRecyclerViewHolder<CollectedQuestionBean>(questionItem) {

        override fun layoutId(): Int {

            return 0
        }

        /**
         * Forwards clicks on child views of the item to the adapter's onItemChildViewClick,
         * passing through the view, position and data the item view reports.
         */
        override fun initListener() {
            super.initListener()
            (itemView as QuestionViewItemOfTiled).setOnChildViewClickListener { view, position, data ->
                onItemChildViewClick(view, position, data)
            }
        }

        /**
         * Partial bind that copies the current flag onto the view and refreshes only its check
         * state, leaving the rendered question as it was.
         */
        fun updateCheckStatus() {
            val questionView = itemView as QuestionViewItemOfTiled
            questionView.inManageMode = inManageMode
            questionView.setCheckStatus()
        }

        override fun update(data: CollectedQuestionBean?) {

            (itemView as QuestionViewItemOfTiled).inManageMode = inManageMode
            if (data == null) {
                return
            }
            // The number shown is 1-based, so the row at adapter position 0 gets index 1 and
            // position 4 gets index 5.
            data.index = adapterPosition + 1
            // The scene is set only for a non-empty list and always before update(data), so the
            // view has its questions when it renders.
            if (!data.qtQuestionList.isNullOrEmpty()) {
                questionItem.setQtQuestionScene(data.qtQuestionList!!)
            }
            questionItem.update(data)
        }

    }

    override fun onBindViewHolder(
        holder: BaseRecyclerViewHolder<CollectedQuestionBean>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payload the base class performs the full bind. Any payload, such as the 0 sent
        // by the inManageMode setter, goes to updateCheckStatus instead. Holders of another type
        // fall back to the full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val collectedQuestionHolder = (holder as? CollectedQuestionHolder) ?: run {
                super.onBindViewHolder(holder, position, payloads)
                return
            }
            collectedQuestionHolder.updateCheckStatus()
        }

    }

}
