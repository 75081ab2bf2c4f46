/*
 * Binds each ExamQuestionBean to a QuestionView taken from the item_question_detail layout. Clicks
 * on that view's children are forwarded into the adapter's child-click handling, so the list owner
 * receives them as ordinary item child clicks.
 */
package com.xh.gqstu.classpractice.adapter

import android.content.Context

import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.widget.QuestionView

class QuestionAdapter(context: Context) : BaseListRecyclerViewAdapter<ExamQuestionBean>(context) {
    /**
     * The position argument is ignored, so every row gets the same ExamViewHolder.
     */
    override fun getViewHolder(position: Int): BaseRecyclerViewHolder<ExamQuestionBean> {
        return ExamViewHolder(context)
    }

    class ExamViewHolder(context: Context) : BaseRecyclerViewHolder<ExamQuestionBean>(context) {

        private var examView: QuestionView? = null

        /**
         * Finds the QuestionView once after the base setup has created itemView. If that lookup
         * fails, examView stays null and the safe calls make update do nothing.
         */
        override fun initView() {
            super.initView()
            examView = itemView.findViewById(R.id.exam)
            examView?.setOnChildViewClickListener { view, id, data ->
                onItemChildViewClick(view, id, data)
            }
        }

        override fun layoutId(): Int {
            return R.layout.item_question_detail
        }

        override fun update(data: ExamQuestionBean) {
            examView?.update(data)
        }
    }
}
