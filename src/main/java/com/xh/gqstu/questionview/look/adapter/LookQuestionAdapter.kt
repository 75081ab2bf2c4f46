/*
 * Binds each question in the look-question list to a LookQuestionView row. It passes that view's
 * child clicks up as item child clicks, which the activity dispatches by action code.
 */
package com.xh.gqstu.questionview.look.adapter

import android.content.Context
import android.view.ViewGroup
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.bean.QuestionBean
import com.xh.gqstu.R
import com.xh.gqstu.questionview.question.LookQuestionView

class LookQuestionAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<QuestionBean>(context) {

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<QuestionBean> {
        // viewType is ignored, so every row uses the same holder and layout.
        return LookQuestionViewHolder(context, parent)
    }

    inner class LookQuestionViewHolder(context: Context, parent: ViewGroup) :
        BaseRecyclerViewHolder<QuestionBean>(context, parent) {

        override fun initListener() {
            super.initListener()
            // Only the action is forwarded; the view's data argument is dropped, so the listener
            // reads the item by position instead.
            itemView.findViewById<LookQuestionView>(R.id.qt_question_view)
                .setOnChildViewClickListener { view, action, data ->
                    onItemChildViewClick(view, action)
                }
        }

        override fun update(questionBean: QuestionBean) {
            itemView.findViewById<LookQuestionView>(R.id.qt_question_view)
                .update(questionBean)
        }

        override fun layoutId(): Int {
            return R.layout.item_look_question
        }

    }

}
