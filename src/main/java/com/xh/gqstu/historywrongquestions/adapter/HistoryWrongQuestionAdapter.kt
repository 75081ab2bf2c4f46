/*
 * Load-more list of history wrong questions, each row a HistoryQuestionHolder around a
 * HistoryQuestionView. A selection flag on the adapter is pushed into the holder on every bind. A
 * change made through setShowSelect therefore reaches only rows bound afterwards. Child clicks
 * inside the view are passed to the holder's onItemChildViewClick.
 */
package com.xh.gqstu.historywrongquestions.adapter

import android.content.Context
import android.view.ViewGroup

import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.bean.QuestionBean
import com.xh.common.networkapi.response.WrongQuestionBean
import com.xh.gqstu.questionview.question.HistoryQuestionView
import com.xh.study_helper.R

/**
 * 历史错题集合适配器
 */
class HistoryWrongQuestionAdapter constructor(context: Context) :
    BaseLoadMoreRecyclerViewAdapter<WrongQuestionBean>(context) {

    /**
     * Nullable; null is read as false at bind time.
     */
    var isShowSelect: Boolean? = false

    /**
     * Only stores the flag; visible rows change when they are rebound.
     */
    fun setShowSelect(isShow: Boolean) {
        this.isShowSelect = isShow
    }

    /**
     * Position is ignored, so all rows share one holder type.
     */
    override fun getViewHolder(position: Int): BaseRecyclerViewHolder<WrongQuestionBean> {
        return HistoryQuestionHolder(context, parent)
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<*>, position: Int) {
        // Selection state is applied on every bind, so a recycled holder never keeps the previous
        // row's state.
        super.onBindViewHolder(holder, position)
        if (holder is HistoryQuestionHolder) {
            holder.showSelect(isShowSelect ?: false)
        }
    }

    /**
     * 历史错题题目holder
     */
    class HistoryQuestionHolder constructor(context: Context, parent: ViewGroup) :
        BaseRecyclerViewHolder<WrongQuestionBean>(context, parent) {

        private var qtQuestionView: HistoryQuestionView? = null

        fun showSelect(show: Boolean) {
            qtQuestionView?.setShowSelect(show)
        }

        override fun layoutId(): Int {
            return com.xh.gqstu.R.layout.item_history_wrong_question
        }

        override fun initView() {
            super.initView()
            qtQuestionView = itemView.findViewById(R.id.qt_question_view)
        }

        override fun initListener() {
            super.initListener()
            // The extra argument is discarded; only view and action are forwarded.
            qtQuestionView?.setOnChildViewClickListener { view, action, extra ->
                onItemChildViewClick(view, action)
            }
        }

        override fun update(data: WrongQuestionBean) {
            // Relies on each WrongQuestionBean being a QuestionBean; otherwise the cast throws
            // ClassCastException.
            qtQuestionView?.update(data as QuestionBean)
        }
    }
}
