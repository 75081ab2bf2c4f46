/*
 * Keeps a multi-choice selection over a load-more list of questions, with the subclass supplying
 * each item's question id, how its checked flag is stored and how its picture is loaded. The
 * selection lives in checks, a list apart from the items. After every change, from checkAll or
 * from a tap in a row, each affected item's own flag is rewritten from checks. handedIn keeps
 * items out of both paths, while maxNumber only blocks new additions, so lowering it does not trim
 * a selection that is already made.
 */
package com.xh.gqstu.qaroom.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.utils.ToastUtils
import com.xh.gqstu.R

/**
 * 问答室上交：错题选择列表（线上、线下共用）
 *
 * A tap checks or unchecks a question (child click type 9); questions already handed in can't
 * be picked, and at most [maxNumber] questions can be (0 means no limit).
 */
abstract class QARoomHandInAdapter<T>(context: Context) : BaseLoadMoreRecyclerViewAdapter<T>(context) {

    //已上交的题目id
    protected var handedIn: List<String> = ArrayList()

    //最多可选题数
    var maxNumber: Int = 0

    //已选题目
    val checks: MutableList<T> = ArrayList()

    /**
     * A null id is never found in handedIn, so such an item always counts as selectable.
     */
    protected abstract fun questionIdOf(data: T): String?

    protected abstract fun setChecked(data: T, checked: Boolean)

    /**
     * Runs on every bind, so it receives recycled ImageViews that may still show an earlier row's
     * picture.
     */
    protected abstract fun loadImage(data: T, imageView: ImageView)

    /**
     * Checks every question not handed in yet, or clears the choice. [back] gets false, with
     * nothing changed, when checking all would go over [maxNumber].
     */
    fun checkAll(select: Boolean, back: (Boolean) -> Unit) {
        if (select) {
            // A null list gives no candidates, so selecting then just clears checks and still
            // reports true.
            val candidates = (list ?: emptyList<T>()).filter { !handedIn.contains(questionIdOf(it)) }
            // Rejects only when a limit is set and is smaller than the candidate count: with
            // maxNumber 5, six candidates fail and five pass, and 0 never fails.
            if (maxNumber in 1 until candidates.size) {
                back(false)
                return
            }
            checks.clear()
            checks.addAll(candidates)
        } else {
            checks.clear()
        }
        // Every row's flag is rewritten from checks, so an item that was checked before but is now
        // handed in ends up unchecked.
        list?.forEach { setChecked(it, checks.contains(it)) }
        notifyDataSetChanged()
        back(true)
    }

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<T> {
        return HandInHolder(context)
    }

    inner class HandInHolder(context: Context) : BaseRecyclerViewHolder<T>(context) {
        private var mData: T? = null

        override fun layoutId(): Int = R.layout.item_collected_question_stagger

        override fun initListener() {
            super.initListener()
            itemView.findViewById<View>(R.id.cv_question).setOnClickListener { onCheckClick(it) }
            itemView.findViewById<CheckBox>(R.id.cb_check_status).setOnClickListener { onCheckClick(it) }
        }

        private fun onCheckClick(view: View) {
            val data = mData ?: return
            if (handedIn.contains(questionIdOf(data))) {
                ToastUtils.showShort("该题已上交")
            } else if (checks.contains(data)) {
                checks.remove(data)
            } else if (maxNumber in 1..checks.size) {
                ToastUtils.showShort("最多可选择${maxNumber}道题")
            } else {
                checks.add(data)
            }
            // Flag and box are rewritten on every branch, so the toast cases just restore the
            // state, and type 9 is reported even when nothing changed.
            setChecked(data, checks.contains(data))
            itemView.findViewById<CheckBox>(R.id.cb_check_status).isChecked = checks.contains(data)
            onItemChildViewClick(view, 9)
        }

        override fun update(data: T?) {
            mData = data
            // A null item leaves mData null, so taps on this row are ignored.
            if (data == null) return
            loadImage(data, itemView.findViewById<ImageView>(R.id.iv_question))
            itemView.findViewById<View>(R.id.iv_question_updated).visibility = View.GONE
            // Handed-in questions are greyed out and have no check box.
            val used = handedIn.contains(questionIdOf(data))
            itemView.findViewById<View>(R.id.layout_mask).visibility = if (used) View.VISIBLE else View.GONE
            itemView.findViewById<CheckBox>(R.id.cb_check_status).apply {
                visibility = if (used) View.GONE else View.VISIBLE
                isChecked = checks.contains(data)
            }
        }
    }
}
