/*
 * Lets the student flag the questions they got wrong, keeping the flagged ids in the public errors
 * list so callers can read the picks. A row tap toggles that list and the question's right value.
 * update rebuilds the number, stem and check icon from the same list, so a recycled row shows the
 * right mark again.
 */
package com.xh.gqstu.classpractice.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.ext.fromHtml
import com.xh.gqstu.R
import com.xh.gqstu.http.res.QuestionRelation

/**
 * 检查错题：逐题勾选做错的题目
 *
 * A tap marks or unmarks a question as wrong: its id goes into (or out of) [errors] and its
 * right becomes 0 (or 1), then child click type 9 reports the change.
 */
class CheckErrorAdapter(context: Context) : BaseListRecyclerViewAdapter<QuestionRelation>(context) {

    //勾选为错题的题目id
    val errors: MutableList<String> = ArrayList()

    /**
     * Every viewType gets the same holder type.
     */
    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<QuestionRelation> {
        return CheckErrorHolder(context)
    }

    inner class CheckErrorHolder(context: Context) : BaseRecyclerViewHolder<QuestionRelation>(context) {
        /**
         * Null until update binds a question, so a tap before binding is ignored by the early
         * return in the click listener.
         */
        private var mData: QuestionRelation? = null

        override fun layoutId(): Int = R.layout.item_check_error

        override fun initListener() {
            super.initListener()
            itemView.setOnClickListener {
                val data = mData ?: return@setOnClickListener
                // The contains check keeps each id in the list at most once, so the single remove
                // is enough to clear it.
                if (errors.contains(data.questionId)) {
                    errors.remove(data.questionId)
                    data.right = 1
                } else {
                    errors.add(data.questionId)
                    data.right = 0
                }
                // Reads the list again rather than reusing the branch, so the icon always matches
                // errors.
                itemView.findViewById<ImageView>(R.id.cb_check_status).isSelected = errors.contains(data.questionId)
                onItemChildViewClick(it, 9)
            }
        }

        override fun update(data: QuestionRelation) {
            mData = data
            // The number shown is the question's own number, or its place in the list without one.
            val number = if (data.questionNumber > 0) data.questionNumber else adapterPosition + 1
            itemView.findViewById<TextView>(R.id.tv_question_num).text = "${number}."
            val sons = data.sons
            val stem = data.stemContent?.fromHtml() ?: ""
            itemView.findViewById<TextView>(R.id.tv_content).text =
                if (sons.isNullOrEmpty()) stem else "$stem（共${sons.size}小题）"
            itemView.findViewById<TextView>(R.id.tv_content).visibility =
                if (stem.isEmpty() && sons.isNullOrEmpty()) View.GONE else View.VISIBLE
            itemView.findViewById<ImageView>(R.id.cb_check_status).isSelected = errors.contains(data.questionId)
        }
    }
}
