/*
 * Shows each ExamQuestionBean in an ExamView found in item_exam_detail. The holder looks up the
 * view once in initView, forwards its child clicks to the adapter, and hands each bound item to
 * it.
 */
package com.xh.gqstu.classpractice.adapter

import android.content.Context

import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.widget.ExamView

/**
 *
 * 试卷适配器
 */
class ExamAdapter(context: Context) :
    BaseListRecyclerViewAdapter<ExamQuestionBean>(context) {

    override fun getViewHolder(position: Int): BaseRecyclerViewHolder<ExamQuestionBean> {
        return ExamViewHolder(
            context
        )
    }

    class ExamViewHolder(context: Context) : BaseRecyclerViewHolder<ExamQuestionBean>(
        context
    ) {
        private var examView : ExamView?= null
        override fun initView() {
            super.initView()
            examView = itemView.findViewById<ExamView>(R.id.exam)
            // View, position and payload are passed through unchanged, so adapter-level listeners
            // receive clicks from inside ExamView.
            examView?.setOnChildViewClickListener { view, position, any ->
                onItemChildViewClick(view,position,any)
            }
        }
        override fun update(data: ExamQuestionBean) {
            // If the layout lacks R.id.exam, examView stays null and binding does nothing.
            examView?.update(data)
        }

        override fun layoutId(): Int {
            return R.layout.item_exam_detail
        }
    }
}
