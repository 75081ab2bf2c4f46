/*
 * Load-more list of offline wrong questions, showing the photo, date, mastery, wrong reasons,
 * review state and examine/appeal state. Each row's SwipeRevealLayout is bound to binderHelper by
 * question id, and boundIds records every id bound so closeAll can close them. Manage mode locks
 * swiping and shows check boxes for questions that can be checked. Most taps go to the host as
 * child click types, while add-to-review and appeal go through helper listeners built with the
 * holder. addListener, notifyChanged and showAppealDialog are the holder members that update that
 * row.
 */
package com.xh.gqstu.offline.adapter

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.CommonUtils
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R
import com.xh.gqstu.offline.model.AppealModel
import com.xh.xhcore.common.util.DensityUtil
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * 线下错题列表适配器
 *
 * Child click types: 1 opens the question, 5 deletes it, 6 sends it, 9 a check changed.
 * Rows swipe open to show delete; only one row is open at a time.
 */
class OffLineQuestionAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<OffLineQuestion>(context) {

    /**
     * Binds each swipe layout to a question id; closeLayout with the same id closes that row.
     */
    private val binderHelper = ViewBinderHelperFactory()

    //绑定过的侧滑条目id
    private val boundIds = HashSet<String>()

    /**
     * Read through inManageMode and changed only in setInManageMode.
     */
    private var manageMode = false

    val inManageMode: Boolean
        get() = manageMode

    /**
     * 管理模式下显示勾选框，且条目不能侧滑
     */
    fun setInManageMode(inManageMode: Boolean) {
        manageMode = inManageMode
        // Closes open rows before swiping is locked, so no delete button stays revealed in manage
        // mode.
        closeAll()
        // Rebinds every row so the drag lock, check box and send icon follow the new mode.
        notifyDataSetChanged()
    }

    fun closeAll() {
        // Ids are only ever added, in update, so this also closes rows that have scrolled away.
        boundIds.forEach { binderHelper.closeLayout(it) }
    }

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<OffLineQuestion> {
        return OffLineQuestionHolder(context)
    }

    inner class OffLineQuestionHolder(context: Context) : BaseRecyclerViewHolder<OffLineQuestion>(context) {

        /**
         * Set in update; the listeners read it, so they depend on the row being bound first, and
         * reading it earlier throws.
         */
        lateinit var mData: OffLineQuestion

        /**
         * 加入复习的回调：成功后本地标记已加入复习并刷新条目
         */
        val addListener: AbstractOnApiListener<String> = object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                ToastUtils.showShort("已加入复习计划")
                // Marks the question as joined with the current time, so the rebind shows "已加入复习"
                // and disables the button without reloading.
                mData.lastRepeatLearnTime = System.currentTimeMillis()
                // Finds the row by the question itself rather than by the holder's position.
                notifyChanged(mData)
            }

            override fun onError(bean: RequestFailBean?) {
                ToastUtils.showShort(Utils.getHttpFailedMsg(bean))
            }
        }

        override fun layoutId(): Int = R.layout.item_offline_question

        override fun initListener() {
            super.initListener()
            // In manage mode a row tap toggles the check instead of opening the question.
            itemView.findViewById<View>(R.id.rl_container).setOnClickListener {
                if (manageMode) {
                    onCheckClick(it)
                } else {
                    onItemChildViewClick(it, 1)
                }
            }
            itemView.findViewById<CheckBox>(R.id.cb_check_status).setOnClickListener {
                onCheckClick(it)
            }
            itemView.findViewById<View>(R.id.tv_delete).setOnClickListener {
                // Closes the row before reporting the delete, so a reused view is not left swiped
                // open.
                binderHelper.closeLayout(mData.questionId)
                onItemChildViewClick(it, 5)
            }
            itemView.findViewById<View>(R.id.iv_send_question).setOnClickListener {
                onItemChildViewClick(it, 6)
            }
            // One listener per holder, built with the holder itself.
            val addReviewClick = AddReviewClickListener(this)
            itemView.findViewById<View>(R.id.tv_add_review).setOnClickListener { addReviewClick(it) }
            itemView.findViewById<View>(R.id.tv_appeal).setOnClickListener {
                // The dialog opens only when the month still has appeals left.
                AppealModel.getAppealCount(ExamineCountListener(this, mData))
            }
        }

        private fun onCheckClick(view: View) {
            // Only approved questions can be picked for export or batch changes.
            if (!mData.isCanChecked) {
                // A CheckBox toggles itself before its click listener runs, so it is forced back
                // to unchecked here.
                itemView.findViewById<CheckBox>(R.id.cb_check_status).isChecked = false
                ToastUtils.showShort("审核通过的题目才可选择")
                return
            }
            // The model flips first and the box is set from it, so both agree whether the tap came
            // from the box (already toggled) or from the row.
            mData.isChecked = !mData.isChecked
            itemView.findViewById<CheckBox>(R.id.cb_check_status).isChecked = mData.isChecked
            onItemChildViewClick(view, 9)
        }

        override fun update(data: OffLineQuestion) {
            mData = data
            val swipeLayout = itemView.findViewById<SwipeRevealLayout>(R.id.swipe_layout)
            // Binding by question id makes the open or closed state follow the question, not the
            // recycled view.
            binderHelper.bind(swipeLayout, data.questionId)
            boundIds.add(data.questionId)
            // Manage mode locks the swipe so only the check can be used.
            swipeLayout.setLockDrag(manageMode)

            itemView.findViewById<CheckBox>(R.id.cb_check_status).apply {
                visibility = if (manageMode && data.isCanChecked) View.VISIBLE else View.GONE
                // Set even while hidden, so the box is correct as soon as manage mode shows it.
                isChecked = data.isChecked
            }
            // The corrected photo wins over the original one.
            val url = if (data.updateOfflineUrl.isNullOrEmpty()) data.offlineUrl else data.updateOfflineUrl
            Glide.with(context).load(url).into(itemView.findViewById<ImageView>(R.id.iv_question))

            // createTime wins when present; either value is passed to Date as milliseconds.
            val time = data.createTime ?: data.realCreateTime
            itemView.findViewById<TextView>(R.id.tv_time).text = TimeUtils.getYearMonthDayFromDate(Date(time), "-")
            itemView.findViewById<TextView>(R.id.tv_mastery).text = "掌握程度：" + CommonUtils.formatMastery(data.masteryId)
            val reasons = data.wrongLabelList
            itemView.findViewById<TextView>(R.id.tv_reason).apply {
                visibility = if (reasons.isNullOrEmpty()) View.GONE else View.VISIBLE
                // For example, reasons ["计算","审题"] show "错因：计算、审题".
                text = "错因：" + (reasons?.joinToString("、") ?: "")
            }
            bindExamine(data)
            // Joining the review plan is offered for approved questions not joined yet.
            itemView.findViewById<TextView>(R.id.tv_add_review).apply {
                visibility = if (data.examineStatus == 1) View.VISIBLE else View.GONE
                isEnabled = data.lastRepeatLearnTime <= 0
                text = if (data.lastRepeatLearnTime > 0) "已加入复习" else "加入复习"
            }
            itemView.findViewById<View>(R.id.iv_send_question).visibility =
                if (data.examineStatus == 1 && !manageMode) View.VISIBLE else View.GONE
        }

        private fun bindExamine(data: OffLineQuestion) {
            val result = itemView.findViewById<TextView>(R.id.examine_result)
            val info = itemView.findViewById<TextView>(R.id.examine_info)
            val appeal = itemView.findViewById<TextView>(R.id.tv_appeal)
            // The info and appeal views are reset to hidden first, because rows are reused and
            // only status 2 shows them.
            info.visibility = View.GONE
            appeal.visibility = View.GONE
            // Status 0 shows "审核中", status 2 shows the failure text, and any other status hides
            // the label.
            when (data.examineStatus) {
                0 -> {
                    result.visibility = View.VISIBLE
                    result.text = "审核中"
                }
                2 -> {
                    result.visibility = View.VISIBLE
                    result.text = if (data.isViolation) "审核未通过（违规）" else "审核未通过"
                    // The extra failure text shows only when examineFailShow is non-null.
                    data.examineFailShow?.let {
                        info.visibility = View.VISIBLE
                        info.text = it
                    }
                    // appealStatus: -1 older question, 0 not appealed, 1 appealing, 2 solved, 3 rejected.
                    when (data.appealStatus) {
                        // Only status 0 leaves the appeal button clickable; -1 and any unlisted
                        // value keep it hidden.
                        0 -> {
                            appeal.visibility = View.VISIBLE
                            appeal.isEnabled = true
                            appeal.text = "申诉"
                        }
                        1, 2, 3 -> {
                            appeal.visibility = View.VISIBLE
                            appeal.isEnabled = false
                            // For example, appealStatus 3 shows the disabled label "申诉已驳回".
                            appeal.text = when (data.appealStatus) {
                                1 -> "申诉中"
                                2 -> "申诉已解决"
                                else -> "申诉已驳回"
                            }
                        }
                    }
                }
                else -> result.visibility = View.GONE
            }
        }

        /**
         * Redraws the row of [question] after a local change.
         */
        fun notifyChanged(question: OffLineQuestion) {
            // indexOf compares with equals; a null list or a missing question gives -1, and
            // nothing is redrawn.
            val index = list?.indexOf(question) ?: -1
            if (index >= 0) {
                notifyItemChanged(index)
            }
        }

        /**
         * Asks for confirmation before appealing [question]; [count] appeals are left this month.
         */
        fun showAppealDialog(count: Int, question: OffLineQuestion) {
            // The button listeners are built before the dialog exists, so they get this holder,
            // which is filled in just before show.
            val dialogRef = Ref.ObjectRef<Dialog>()
            // 24dp in pixels; half of it is used for the bottom and button padding.
            val padding = DensityUtil.dp2px(24f)
            val content = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(padding, padding, padding, padding / 2)
            }
            content.addView(TextView(context).apply {
                text = "本月还可申诉${count}次，确认对该题的审核结果提交申诉吗？"
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                setTextColor(ContextCompat.getColor(context, R.color.color_333333))
            })
            val buttons = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.END
                setPadding(0, padding, 0, 0)
            }
            buttons.addView(TextView(context).apply {
                text = "取消"
                setPadding(padding, padding / 2, padding, padding / 2)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                setTextColor(ContextCompat.getColor(context, R.color.color_66000000))
                val dismissClick = DismissDialogClickListener(dialogRef)
                setOnClickListener { dismissClick(it) }
            })
            buttons.addView(TextView(context).apply {
                text = "确认申诉"
                setPadding(padding, padding / 2, padding, padding / 2)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                setTextColor(ContextCompat.getColor(context, R.color.color_3684F7))
                // The submit listener gets the dialog holder, the question and this row's holder.
                val submitClick = SubmitAppealClickListener(dialogRef, question, this@OffLineQuestionHolder)
                setOnClickListener { submitClick(it) }
            })
            content.addView(buttons)
            val dialog = AlertDialog.Builder(context).setView(content).create()
            // Filled before show, so the reference is already set by the time a button can be
            // tapped.
            dialogRef.element = dialog
            dialog.show()
        }
    }
}
