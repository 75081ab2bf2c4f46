/*
 * Builds and drives a filter panel inside a DrawerLayout, with five tag groups (classification,
 * subject, source, type, time) whose adapters are filled from fixed entries and from filterRes.
 * Every edit goes into currentSelect, a deep copy of defSelection: tag listeners write the chosen
 * ids into it, and the update methods push its values back into the tags' selected flags.
 * Confirming checks that at least one type is chosen, turns the time choice into timestamps,
 * copies the result into defSelection and hands it to callback.onFinish. Cancel, or back while the
 * right drawer is open, rebuilds currentSelect from defSelection and calls callback.onCancel.
 * ClassPracticeSelection also turns a selection into a ClassPracticeListReq through toParam.
 */
package com.xh.gqstu.classpractice.view

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.android.utils.ToastUtils
import com.xh.android.view.FontTextView
import com.xh.common.ext.fromHtml
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.request.ClassPracticeListReq
import com.xh.common.networkapi.response.ClassTrainFilterRes
import com.xh.common.networkapi.response.IndexDto
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.TimeUtils
import com.xh.common.widget.CollectFlowTagView
import com.xh.common.widget.WrongTimeSelectDialog
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.SelectionsCallback
import com.xh.gqstu.main.view.condition.adapter.WrongBookTagAdapter
import com.xh.xhcore.common.http.strategy.LogUtils
import java.util.Date

class ClassPracticeSelector(
    val mContext: FragmentActivity,
    val parent: ViewGroup,
    val filterRes: ClassTrainFilterRes,
    val defSelection: ClassPracticeSelection,
    val callback: SelectionsCallback<ClassPracticeSelection>,
) {
    /**
     * The parent view's own parent must be a DrawerLayout, or construction fails with a
     * ClassCastException.
     */
    private val mDrawerLayout = (parent.parent as DrawerLayout)
    /**
     * A working copy, so taps change nothing in defSelection until onConfirm copies it back.
     */
    var currentSelect: ClassPracticeSelection = ClassPracticeSelection().copyData(defSelection)

    private val contentView by lazy {
        // Inflating with parent as the root attaches the layout to parent and returns parent, so
        // every findViewById below searches inside parent.
        LayoutInflater.from(mContext).inflate(R.layout.layout_class_practice_selector, parent)
    }
    ///////////////////////////////////////////////////////////////////////////
    // Adapter
    ///////////////////////////////////////////////////////////////////////////
    private val classificationAdapter by lazy {
        // Indexes 1 to 3 are the classification values; 1 starts selected to match the default
        // classification of 1, and only 1 makes isSendReq true.
        val classificationList = arrayListOf<IndexDto>()
        classificationList.add(IndexDto(1, "智慧作业本", true))
        classificationList.add(IndexDto(2, "周末练", false))
        classificationList.add(IndexDto(3, "测试", false))
        WrongBookTagAdapter(mContext, classificationList)
    }
    private val subjectAdapter by lazy {
        val subjectList = arrayListOf<IndexDto>()
        // The -1 entry matches the default subjectId of -1, so the "all" tag is highlighted until
        // a subject is picked.
        subjectList.add(IndexDto(-1, "全部", true))
        filterRes.subjectList.forEach {
            subjectList.add(IndexDto(it.subjectId, it.subjectName))
        }
        WrongBookTagAdapter(mContext, subjectList)
    }

    private val sourceAdapter by lazy {
        val sourceList = arrayListOf<IndexDto>()
        sourceList.add(IndexDto(-1, "全部", true))
        filterRes.dataSource?.forEach {
            sourceList.add(IndexDto(it.sourceId, it.sourceName))
        }
        WrongBookTagAdapter(mContext, sourceList)
    }
    /**
     * No "all" entry is added here, so tag positions in this adapter line up one to one with
     * filterRes.classTrainType, which the type listener relies on.
     */
    private val typeAdapter by lazy {
        val typeList = arrayListOf<IndexDto>()
        filterRes.classTrainType?.forEach {
            typeList.add(IndexDto(it.classTrainId, it.classTrainName))
        }
        WrongBookTagAdapter(mContext, typeList)
    }

    private val timeListAdapter by lazy {
        val timeList = arrayListOf<IndexDto>()
        // The indexes 7, 14 and 30 are the day counts that buildTimeFromType turns into time
        // ranges.
        timeList.add(IndexDto(7, ResourceUtils.getString(R.string.past_7_days), false))
        timeList.add(IndexDto(14, ResourceUtils.getString(R.string.past_14_days), false))
        timeList.add(IndexDto(30, ResourceUtils.getString(R.string.past_30_days), false))
        WrongBookTagAdapter(mContext, timeList)
    }

    private fun reset() {
        // restore
        currentSelect = ClassPracticeSelection().copyData(defSelection)
        update()
    }

    init {
        // The views and adapters must be attached before update() sets the selected flags from
        // currentSelect.
        initContentView()
        initSelectBean()
        update()
    }

    private fun initContentView() {
        // cancel
        contentView.findViewById<FontTextView>(R.id.tv_cancel).shakeClickNoMsg {
            onCancel()
        }
        // finish
        contentView.findViewById<FontTextView>(R.id.tv_finish).shakeClickNoMsg {
            onConfirm()
        }
        // time calendar
        contentView.findViewById<ImageView>(R.id.iv_calendar).shakeClickNoMsg {
            onCalendar()
        }
        //Drawer
        mDrawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                LogUtils.d("onDrawerSlide")
            }

            override fun onDrawerOpened(drawerView: View) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN)
                SensorsDataAutoTrackHelper.trackDrawerOpened(drawerView)
            }

            override fun onDrawerClosed(drawerView: View) {
                LogUtils.d("onDrawerClosed")
                SensorsDataAutoTrackHelper.trackDrawerClosed(drawerView)
            }

            override fun onDrawerStateChanged(newState: Int) {
                LogUtils.d("onDrawerStateChanged")
            }
        })
    }

    private fun initSelectBean() {
        initClassificationSelect()
        initSubjectSelect()
        initTypeSelect()
        initSourceSelect()
        initTimeSelect()
    }

    private fun update() {
        updateClassificationSelect()
        updateSourceSelect()
        updateSubjectSelect()
        updateTypeSelect()
        updateTimeSelect()
    }

    private fun initClassificationSelect() {
        val classificationFlow = contentView.findViewById<CollectFlowTagView>(R.id.flow_tag_classification)
        // Single mode
        classificationFlow.setmTagCheckMode(1)
        classificationFlow.adapter = classificationAdapter
        classificationAdapter.notifyDataSetChanged()
        // In single mode the first selected position is taken; if the set is empty the field keeps
        // its previous value.
        classificationFlow.setOnTagSelectListener { view, selectPosSet ->
            val first = selectPosSet.firstOrNull()
            if (first != null) {
                currentSelect.classification = classificationAdapter.getItem(first).index
            }
        }
    }

    // init subject data
    private fun initSubjectSelect() {
        val subjectFlow = contentView.findViewById<CollectFlowTagView>(R.id.flow_tag_subject)
        // Single mode
        subjectFlow.setmTagCheckMode(1)
        subjectFlow.adapter = subjectAdapter
        subjectAdapter.notifyDataSetChanged()
        subjectFlow.setOnTagSelectListener { view, selectPosSet ->
            val first = selectPosSet.firstOrNull()
            if (first != null) {
                currentSelect.subjectId = subjectAdapter.getItem(first).index
            }
        }
    }

    // init Source data
    private fun initSourceSelect() {
        val sourceFlow = contentView.findViewById<CollectFlowTagView>(R.id.flow_tag_source)
        // Single mode
        sourceFlow.setmTagCheckMode(1)
        sourceFlow.adapter = sourceAdapter
        sourceAdapter.notifyDataSetChanged()
        sourceFlow.setOnTagSelectListener { view, selectPosSet ->
            val first = selectPosSet.firstOrNull()
            if (first != null) {
                currentSelect.dataSource = sourceAdapter.getItem(first).index
            }
        }
    }

    private fun updateClassificationSelect(classification: Int = currentSelect.classification) {
        classificationAdapter.list.forEach {
            it.isSelected = it.index == classification
        }
        classificationAdapter.notifyDataSetChanged()
    }

    private fun updateSubjectSelect(selectSubjectId: Int = currentSelect.subjectId) {
        subjectAdapter.list.forEach {
            it.isSelected = it.index == selectSubjectId
        }
        subjectAdapter.notifyDataSetChanged()
    }

    private fun updateSourceSelect(dataSource: Int = currentSelect.dataSource) {
        sourceAdapter.list.forEach {
            it.isSelected = it.index == dataSource
        }
        sourceAdapter.notifyDataSetChanged()
    }

    private fun initTypeSelect() {
        val typeFlow = contentView.findViewById<CollectFlowTagView>(R.id.flow_tag_type)
        typeFlow.setmTagCheckMode(2)
        typeFlow.setAll(false)
        typeFlow.adapter = typeAdapter
        subjectAdapter.notifyDataSetChanged()
        typeFlow.setOnTagSelectListener { view, selectPosSet ->
            // map selected positions to type ids, skipping unknown positions
            currentSelect.type = filterRes.classTrainType.run {
                selectPosSet.mapNotNull {
                    this?.getOrNull(it)?.classTrainId
                }.toMutableList()
            }
        }
    }

    private fun updateTypeSelect(type: List<Int> = currentSelect.type) {
        typeAdapter.list.forEach {
            // A tag is highlighted when its id appears anywhere in the chosen list, so several
            // type tags can be on at once.
            it.isSelected = type.any { typeId -> typeId.toInt() == it.index }
        }
        typeAdapter.notifyDataSetChanged()
    }

    private fun initTimeSelect() {
        val timeStampFlow = contentView.findViewById<CollectFlowTagView>(R.id.flow_choose_time)
        timeStampFlow.setmTagCheckMode(3)
        timeStampFlow.adapter = timeListAdapter
        timeListAdapter.notifyDataSetChanged()
        timeStampFlow.setOnTagSelectListener { view, selectPosSet ->
            val timeTextView = contentView.findViewById<TextView>(R.id.tv_custom_time)
            // -2 means no preset and no custom range; an empty selection falls back to it.
            currentSelect.selectTimeType = if (selectPosSet.isNullOrEmpty()) {
                (-2)
            } else {
                timeListAdapter.getItem(selectPosSet.first())?.index ?: -2
            }
            // No adapter is passed, so only the custom-range text is cleared here and the tag
            // flags are left as the flow view set them.
            updateTimeSelectView(timeTextView, currentSelect.selectTimeType)
        }
    }

    private fun updateTimeSelect(selectTimeType: Int = currentSelect.selectTimeType, timeInterval: Pair<Long, Long> = currentSelect.timeInterval) {
        val timeTextView = contentView.findViewById<TextView>(R.id.tv_custom_time)
        updateTimeSelectView(
            timeTextView,
            selectTimeType,
            timeInterval,
            timeListAdapter
        )
    }

    // update  time view
    private fun updateTimeSelectView(
        timeTextView: TextView,
        selectTimeType: Int,
        timeInterval: Pair<Long, Long>? = null,
        timeAdapter: WrongBookTagAdapter? = null
    ) {
        // -1 marks a custom range picked in the calendar dialog; it shows the start and end dates
        // and unselects every preset tag, since the two kinds of choice exclude each other.
        if (selectTimeType == -1) {
            // dialog select time
            if (null != timeInterval) {
                val startTimeStr = TimeUtils.getYearMonthDayFromDate(Date(timeInterval.first), "-")
                val endTimeStr = TimeUtils.getYearMonthDayFromDate(Date(timeInterval.second), "-")
                timeTextView.text = mContext.getString(R.string.start_and_end_time_format).format(startTimeStr, endTimeStr).fromHtml()
            }
            // clear cancel select
            timeAdapter?.let {
                it.list?.forEach {
                    it.isSelected = false
                }
                it.notifyDataSetChanged()
            }
        } else {
            // For a preset or -2, the custom-range text is blanked and the preset whose index
            // equals selectTimeType is highlighted; -2 matches no preset, so none is on.
            timeTextView.text = " "
            timeAdapter?.let {
                it.list?.forEach {
                    it.isSelected = it.index == selectTimeType
                }
                it.notifyDataSetChanged()
            }
        }
    }

    // open calendar
    private fun onCalendar() {
        val dialog = WrongTimeSelectDialog(mContext, 1)
        // The dialog is pre-filled only when the current choice is already a custom range; a
        // preset's range is not computed until confirm.
        if (currentSelect.selectTimeType == -1) {
            dialog.setStartAndEnd(currentSelect.timeInterval.first, currentSelect.timeInterval.second);
        }
        dialog.setOnDialogClickListener(object : WrongTimeSelectDialog.OnTimeDialogClickListener {
            override fun sure(startDate: Long, endDate: Long) {
                // Picking a range overrides any preset; updateTimeSelect then shows the dates and
                // clears the preset tags.
                currentSelect.selectTimeType = -1
                currentSelect.timeInterval = Pair(startDate, endDate)
                updateTimeSelect()
            }

            // Cancelling the dialog leaves the current selection as it was.
            override fun cancel(o: Any?) {
            }
        })
        dialog.show()
    }

    // click cancel callback
    private fun onCancel() {
        reset()
        callback.onCancel()
    }

    // back click
    fun onBack(): Boolean {
        // Returns true when the back press was consumed to close the filter through the cancel
        // path, false to let the caller handle it.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            onCancel()
            return true
        }
        return false
    }

    // click submit data
    private fun onConfirm() {
        // Confirming is blocked until at least one type is chosen, and a short toast is shown
        // instead.
        if (currentSelect.type.isEmpty()) {
            ToastUtils.showShort("请选择题型")
            return
        }
        // Presets are turned into concrete timestamps at confirm time, so "past 7 days" is
        // measured from the moment of confirming.
        currentSelect.buildTimeFromType()
        // defSelection becomes the new baseline that later resets restore, and the same object is
        // passed to onFinish.
        defSelection.copyData(currentSelect)
        callback.onFinish(defSelection)
    }

    data class ClassPracticeSelection(
        var subjectId: Int = -1,
        var type: MutableList<Int> = mutableListOf(),
        var selectTimeType: Int = (-2),
        var timeInterval: Pair<Long, Long> = Pair(0L, System.currentTimeMillis()),
        var classification: Int = 1,
        var dataSource: Int = -1,
    ) {
        // 是否发送req
        val isSendReq: Boolean
            get() {
                // Only classification 1 reports that a request should be sent.
                return 1 == classification
            }

        // 深拷贝
        fun copyData(selectData: ClassPracticeSelection): ClassPracticeSelection {
            this.subjectId = selectData.subjectId
            // The type list is copied into a new list so the two selections never share one
            // mutable list; the Pair is replaced as a whole and never mutated, so sharing it is
            // harmless.
            this.type = mutableListOf<Int>().apply {
                addAll(selectData.type)
            }
            this.selectTimeType = selectData.selectTimeType
            this.timeInterval = selectData.timeInterval
            this.classification = selectData.classification
            this.dataSource = selectData.dataSource
            return this
        }

        // build time interval
        fun buildTimeFromType(timeType: Int = this.selectTimeType) {
            // For example, with type -2 the range becomes (0, now), which toParam later sends as
            // no time limit; with 7 it comes from TimeUtils for the past 7 days; a custom range
            // (-1) falls to else and is kept.
            this.timeInterval = when (timeType) {
                (-2) -> {
                    Pair(0L, System.currentTimeMillis())
                }
                7 -> {
                    buildToPair(TimeUtils.getCurrentTimeIntervalOfPastDays(7))
                }

                14 -> {
                    buildToPair(TimeUtils.getCurrentTimeIntervalOfPastDays(14))
                }

                30 -> {
                    buildToPair(TimeUtils.getCurrentTimeIntervalOfPastDays(30))
                }
                else -> {
                    this.timeInterval
                }
            }
        }

        fun buildToPair(longArray: LongArray): Pair<Long, Long> {
            // A missing start falls back to 0 and a missing end to the current time, so a short
            // array still gives a usable range.
            return Pair(longArray.firstOrNull() ?: 0L, longArray.getOrNull(1) ?: System.currentTimeMillis())
        }

        // build request params
        fun toParam(): ClassPracticeListReq {
            return ClassPracticeListReq().apply {
                this.subjectId = this@ClassPracticeSelection.subjectId
                this.type = this@ClassPracticeSelection.type
                this.startTime = this@ClassPracticeSelection.timeInterval.first
                this.endTime = this@ClassPracticeSelection.timeInterval.second
                this.dataSource = this@ClassPracticeSelection.dataSource
                // A start of 0 is the "no time filter" marker set for type -2, so both bounds are
                // sent as null instead of a zero-to-now range.
                if (this@ClassPracticeSelection.timeInterval.first == 0L) {
                    this.startTime = null
                    this.endTime = null
                }
            }
        }
    }
}
