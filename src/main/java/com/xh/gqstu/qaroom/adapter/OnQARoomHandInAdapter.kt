package com.xh.gqstu.qaroom.adapter

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.utils.ToastUtils
import com.xh.common.utils.PicUtils
import com.xh.common.utils.ResourceUtils
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean

/**
 * 问答室上交：在线错题选择列表
 *
 * A tap checks or unchecks a question (child click type 9); questions already handed in
 * ([uses]) can't be picked, and at most [maxNumber] questions can be (0 means no limit).
 */
class OnQARoomHandInAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<CollectedQuestionBean>(context) {

    //已上交的题目id
    var uses: List<String> = ArrayList()

    //最多可选题数
    var maxNumber: Int = 0

    //已选题目
    val checks: MutableList<CollectedQuestionBean> = ArrayList()

    /**
     * Checks every question not handed in yet, or clears the choice. [back] gets false, with
     * nothing changed, when checking all would go over [maxNumber].
     */
    fun checkAll(select: Boolean, back: (Boolean) -> Unit) {
        if (select) {
            val candidates = (list ?: emptyList<CollectedQuestionBean>()).filter { !uses.contains(it.questionId) }
            if (maxNumber in 1 until candidates.size) {
                back(false)
                return
            }
            checks.clear()
            checks.addAll(candidates)
        } else {
            checks.clear()
        }
        list?.forEach { it.isChecked = checks.contains(it) }
        notifyDataSetChanged()
        back(true)
    }

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<CollectedQuestionBean> {
        return HandInHolder(context)
    }

    inner class HandInHolder(context: Context) : BaseRecyclerViewHolder<CollectedQuestionBean>(context) {
        private var mData: CollectedQuestionBean? = null

        override fun layoutId(): Int = R.layout.item_collected_question_stagger

        override fun initListener() {
            super.initListener()
            itemView.findViewById<View>(R.id.cv_question).setOnClickListener { onCheckClick(it) }
            itemView.findViewById<CheckBox>(R.id.cb_check_status).setOnClickListener { onCheckClick(it) }
        }

        private fun onCheckClick(view: View) {
            val data = mData ?: return
            if (uses.contains(data.questionId)) {
                ToastUtils.showShort("该题已上交")
            } else if (checks.contains(data)) {
                checks.remove(data)
            } else if (maxNumber in 1..checks.size) {
                ToastUtils.showShort("最多可选择${maxNumber}道题")
            } else {
                checks.add(data)
            }
            data.isChecked = checks.contains(data)
            itemView.findViewById<CheckBox>(R.id.cb_check_status).isChecked = data.isChecked
            onItemChildViewClick(view, 9)
        }

        override fun update(data: CollectedQuestionBean?) {
            mData = data
            if (data == null) return
            val imageView = itemView.findViewById<ImageView>(R.id.iv_question)
            val path = data.bigBitmapPath
            if (!path.isNullOrEmpty()) {
                PicUtils.loadImageFile(context, path, imageView)
            } else {
                imageView.setImageDrawable(ColorDrawable(ResourceUtils.getColor(context, R.color.color_white)))
            }
            itemView.findViewById<View>(R.id.iv_question_updated).visibility = View.GONE
            // Handed-in questions are greyed out and have no check box.
            val used = uses.contains(data.questionId)
            itemView.findViewById<View>(R.id.layout_mask).visibility = if (used) View.VISIBLE else View.GONE
            itemView.findViewById<CheckBox>(R.id.cb_check_status).apply {
                visibility = if (used) View.GONE else View.VISIBLE
                isChecked = checks.contains(data)
            }
        }
    }
}
