/*
 * Shows a month-grouped list of cloud homework for filtering. Title rows and homework rows share
 * one flat list and are told apart by isTitle. Rows with the same monthTime form one group, and
 * the first of them in list order is treated as the group's title. Checkbox clicks from both
 * holders reach the child-click listener set up in init. That listener either pushes a title's
 * state to every row of its month, or recomputes the title's state after one homework changes. The
 * isChecked flag on each CloudHomework is the selection state that both holders read when they
 * bind.
 */
package com.xh.gqstu.main.view.condition.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.view.FontTextView
import com.xh.common.networkapi.response.CloudHomework
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R

import java.util.Calendar

/**
 * 历史错题 云错题本作业筛选 适配器
 */
class HistoryCloudHomeworkAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<CloudHomework>(context) {

    companion object {
        /**
         * 云错题作业标题
         */
        const val ITEM_TYPE_OF_HOMEWORK_TITLE = 10001

        /**
         * 云错题作业
         */
        const val ITEM_TYPE_OF_HOMEWORK = 10002
    }

    init {
        // The childType argument is ignored because both holders pass 0, so the checkbox id alone
        // decides which handler runs; clicks from views that are not checkboxes are dropped.
        setOnItemChildViewClickListener { view, position, childType, data ->
            if (view !is CheckBox) {
                return@setOnItemChildViewClickListener
            }
            when (view.id) {
                // 单个作业的选中
                com.xh.study_helper.R.id.cb_homework -> selectOrCancelSelectOneHomework(position, view.isChecked)
                // 整月的作业的选中
                com.xh.study_helper.R.id.cb_select_all -> selectAllOrNot(position, view.isChecked)
            }
        }
    }

    /**
     * 根据位置的选中状态
     *
     * @param position Int 月份标题的位置
     * @param checked Boolean 是否选中
     */
    private fun selectAllOrNot(position: Int, checked: Boolean) {
        val list = list ?: return
        if (list.isEmpty()) return

        // Every row whose monthTime equals the title's takes the new state, the title included,
        // and the whole list is then redrawn because several rows change at once.
        val homeworkTitle = list[position]
        // 全选之后，同月份的作业全部跟随选中状态
        list.forEach { homework ->
            // 与标题属于同一月份
            if (homework.monthTime == homeworkTitle.monthTime) {
                homework.isChecked = checked
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 选中或取消选中一个作业
     *
     * @param position Int 选中作业或者取消选中作业的位置
     * @param checked Boolean 是否选中
     */
    private fun selectOrCancelSelectOneHomework(position: Int, checked: Boolean) {
        val list = list ?: return
        if (list.isEmpty()) return

        val homework = list[position]
        homework.isChecked = checked
        val subList = mutableListOf<CloudHomework>()
        // The first index with the same monthTime is treated as the title's position, which relies
        // on the title row coming before its month's homework.
        var positionTitle: Int? = null
        list.forEachIndexed { index, homeWorkItem ->
            if (homeWorkItem.monthTime == homework.monthTime) {
                if (positionTitle == null) {
                    positionTitle = index
                }
                subList.add(homeWorkItem)
            }
        }
        if (subList.isEmpty()) return

        // The month counts as fully selected only when no non-title row is unchecked. For example,
        // a title plus three homework with two checked gives false, and checking the third gives
        // true. Only the title row is redrawn, since the clicked checkbox already shows its own
        // new state.
        var selectAllParam = subList.none { !it.isChecked && !it.isTitle }
        // 设置标题栏的全选状态
        positionTitle?.let {
            list[it].isChecked = selectAllParam
            notifyItemChanged(it)
        }
    }

    override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<CloudHomework> {
        return when (viewType) {
            ITEM_TYPE_OF_HOMEWORK_TITLE -> HomeworkTitleHolder(context, parent)
            else -> HomeworkHolder(context, parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // An empty or null list, or a position past the end of the data, falls back to the base
        // class's view type.
        if (list != null && list.isNotEmpty() && position <= this.list.size - 1) {
            return if (this.list[position].isTitle) ITEM_TYPE_OF_HOMEWORK_TITLE else ITEM_TYPE_OF_HOMEWORK
        }
        return super.getItemViewType(position)
    }

    class HomeworkHolder(ctx: Context, parent: ViewGroup) : BaseRecyclerViewHolder<CloudHomework>(ctx, parent) {
        override fun layoutId(): Int = R.layout.item_filter_homework
        override fun initListener() {
            super.initListener()
            itemView.findViewById<CheckBox>(R.id.cb_homework)
                    .setOnClickListener {
                        onItemChildViewClick(it, 0)
                    }
        }

        override fun update(data: CloudHomework?) {
            data ?: return
            itemView.run {
                findViewById<TextView>(R.id.tv_homework_name).text = data.homeworkName
                findViewById<TextView>(R.id.tv_wrong_question_count).text = data.errorCount.toString()
                findViewById<TextView>(R.id.tv_homework_time).text = TimeUtils.formatTimeToMonthDateAndWeekDay(data.commitTime)
                findViewById<CheckBox>(R.id.cb_homework).isChecked = data.isChecked
                // 考试符号是否显示
                val visible = if (data.workMode == 2) View.VISIBLE else View.GONE
                findViewById<ImageView>(R.id.iv_exam_symbol).visibility = visible
            }
        }
    }

    class HomeworkTitleHolder(ctx: Context, parent: ViewGroup) : BaseRecyclerViewHolder<CloudHomework>(ctx, parent) {

        override fun layoutId(): Int = R.layout.item_filter_homework_title

        override fun initListener() {
            super.initListener()
            itemView.findViewById<CheckBox>(R.id.cb_select_all)
                    .setOnClickListener {
                        onItemChildViewClick(it, 0)
                    }
        }

        override fun update(data: CloudHomework?) {
            data ?: return
            val calendar = Calendar.getInstance()
            // The month comes from the title's commitTime in the device's default time zone.
            // Calendar.MONTH is zero-based, so a January time gives 0 and the label reads 1月份作业.
            calendar.timeInMillis = data.commitTime
            val month = calendar.get(Calendar.MONTH) + 1
            itemView.findViewById<FontTextView>(R.id.tv_homework_month).text = "$month"+"月份作业"
            val checkBoxSelectAll = itemView.findViewById<CheckBox>(R.id.cb_select_all)
            checkBoxSelectAll.isChecked = data.isChecked
            // The label flips with the state, offering to cancel when the month is checked and to
            // select all otherwise.
            checkBoxSelectAll.setText(if (data.isChecked) R.string.cancel_selected_all else R.string.selected_all)
        }
    }
}
