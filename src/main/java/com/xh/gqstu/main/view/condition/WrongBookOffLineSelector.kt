/*
 * A filter panel for an offline wrong-question book that is inflated into a drawer's content view
 * and lets the user pick mastery labels, wrong-reason labels for one subject, and a time range: a
 * 7, 14 or 30 day preset or a custom interval. Edits go into a working copy, cacheBean, which is
 * cloned from the committed selectionsBean. Each time the drawer opens, that copy is rebuilt from
 * label data stored through MmkvUtils and the views are rebound. Finish reads the tag layouts back
 * into the copy, recomputes any preset interval, clones it into selectionsBean and reports through
 * the callback. Cancel only calls onCancel.
 */
package com.xh.gqstu.main.view.condition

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
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.response.IndexDto
import com.xh.common.networkapi.response.LabelBean
import com.xh.common.networkapi.response.LabelInfoBean
import com.xh.common.utils.CommonUtils
import com.xh.common.utils.OnClickHelper
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.TimeUtils
import com.xh.common.widget.CollectFlowTagView
import com.xh.common.widget.WrongTimeSelectDialog
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.adapter.WrongBookTagAdapter
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.offline.view.TagFlexLayout
import com.xh.xhcore.common.http.strategy.LogUtils

import java.util.Date

/**
 * contentParent must be a direct child of a DrawerLayout. mSubjectId decides which wrong-reason
 * labels are listed.
 */
class WrongBookOffLineSelector(private val mSubjectId: Int, val context: FragmentActivity, private val contentParent: ViewGroup, callback: SelectionsCallback<OffLineSelectionsBean>) : View.OnClickListener {

    private val mContext: FragmentActivity = context
    private lateinit var contentView: View
    private val selectCallback: SelectionsCallback<OffLineSelectionsBean>
    /**
     * Committed selection, changed only by saveSelections or by outside assignment; each drawer
     * open clones it into cacheBean.
     */
    var selectionsBean: OffLineSelectionsBean = OffLineSelectionsBean()
    /**
     * Working copy that the views edit; unsaved edits are dropped the next time the drawer opens.
     */
    private var cacheBean = OffLineSelectionsBean()
    private var timeList = mutableListOf<IndexDto>()
    private var timeListAdapter: WrongBookTagAdapter? = null
    private lateinit var masteryLabelInfoBean: LabelInfoBean
    private lateinit var wrongReasonLabelInfo: LabelInfoBean
    /**
     * Wrong-reason labels keyed by subjectId, one copy of a label per parent id it lists.
     */
    private var wrongReasonList = mapOf<Int?, List<LabelBean>>()

    /**
     * initContentView must run first because every later step looks up views in contentView, and
     * initSelectBean must precede updateData so the label beans exist before they are bound.
     */
    init {
        selectCallback = callback
        initContentView()
        initSelectBean()
        bindTime()
        updateData()
    }

    private fun initContentView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_offline_wrong_book_selector, contentParent)
        val tvCancel: FontTextView = contentView.findViewById(R.id.tv_cancel)
        tvCancel.setOnClickListener(this)
        val tvFinish = contentView.findViewById<FontTextView>(R.id.tv_finish)
        tvFinish.setOnClickListener(this)
        val ivCalendar = contentView.findViewById<ImageView>(R.id.iv_calendar)
        ivCalendar.setOnClickListener(this)
        contentView.findViewById<TagFlexLayout>(R.id.layout_master).setNormalStyle(true)
        contentView.findViewById<TagFlexLayout>(R.id.layout_wrong_reason).setNormalStyle(true)
        (contentParent.parent as DrawerLayout).addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                LogUtils.d("onDrawerSlide")
            }

            override fun onDrawerOpened(drawerView: View) {
                onResume()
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
        // Cloning keeps edits out of selectionsBean until Finish; if clone returns null, an empty
        // bean is used.
        cacheBean = CommonUtils.clone(selectionsBean) ?: OffLineSelectionsBean() //复制已保存的选择
        // Preset types recompute their window relative to now, so a 7-day choice reopened a day
        // later covers a window shifted by one day; -2 means no time limit and gets an empty
        // array; -1 (custom) keeps its stored interval.
        when (cacheBean.selectTimeType) {
            7 -> {
                cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(7)
            }
            14 -> {
                cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(14)
            }
            30 -> {
                cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(30)
            }
            -2 -> {
                cacheBean.timeInterval = longArrayOf()
            }
            else -> {
            }
        }
        // When no mastery labels are stored, the label beans and the time list are not rebuilt;
        // updateData checks isInitialized before binding the lateinit beans.
        if (MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_MASTERY) == null) {
            return
        }
        //掌握程度
        initMastery()
        initWrongReason()
        initTimeData()
    }

    private fun initMastery() {
        masteryLabelInfoBean = MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_MASTERY)
        masteryLabelInfoBean.name = "掌握程度"
        masteryLabelInfoBean.selectMin = 0
        masteryLabelInfoBean.selectMax = 999
        //保存已经选中的数据
        for (bean in masteryLabelInfoBean.labelList) {
            // Stored mastery ids are Ints, matching how checkParams converts labelId.
            if (cacheBean.masteryIdList.contains(bean.labelId.toInt())) {
                bean.isSelected = true
            }
        }
    }

    private fun initWrongReason() {
        wrongReasonLabelInfo = MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_WRONG_REASON)
        wrongReasonLabelInfo.selectMin = 0
        wrongReasonLabelInfo.selectMax = 999
        wrongReasonLabelInfo.name = "错误原因"
        val wrongReasonList = mutableListOf<LabelBean>()
        for (bean in wrongReasonLabelInfo.labelList) {
            if (bean.labelPid == null) {
                continue
            }
            // A label whose labelPid holds two ids yields two copies, each carrying one id; the
            // grouping below then exposes only the copies for mSubjectId.
            for (temp in bean.labelPid!!) {
                wrongReasonList.add(LabelBean(bean.labelId, bean.labelName, mutableListOf(), temp.toInt()))
            }
        }
        this.wrongReasonList = wrongReasonList.groupBy { it.subjectId }
        // A subject with no matching labels gets an empty list rather than null.
        wrongReasonLabelInfo.labelList = this.wrongReasonList[mSubjectId]?.toMutableList() ?: mutableListOf()
        //保存已经选中的数据
        for (item in wrongReasonLabelInfo.labelList) {
            // Wrong reasons are matched by name because checkParams stores labelName, so labels
            // sharing a name are selected together.
            if (cacheBean.wrongReasonList.contains(item.labelName))
                item.isSelected = true
        }
    }

    private fun initTimeData() {
        timeList.clear()
        // Each entry's index doubles as the selectTimeType value; -1 and -2 match no entry, so no
        // preset is highlighted.
        timeList.add(IndexDto(7, ResourceUtils.getString(R.string.past_7_days), false))
        timeList.add(IndexDto(14, ResourceUtils.getString(R.string.past_14_days), false))
        timeList.add(IndexDto(30, ResourceUtils.getString(R.string.past_30_days), false))
        timeList.forEach {
            it.isSelected = it.index == cacheBean.selectTimeType
        }
    }

    private fun updateData() {
        if (::masteryLabelInfoBean.isInitialized) contentView.findViewById<TagFlexLayout>(R.id.layout_master).updateData(masteryLabelInfoBean)
        if (::wrongReasonLabelInfo.isInitialized) contentView.findViewById<TagFlexLayout>(R.id.layout_wrong_reason).updateData(wrongReasonLabelInfo)
        // A new adapter is built on every call, replacing the previous one.
        timeListAdapter = WrongBookTagAdapter(mContext, timeList)
        val flowChooseTime = contentView.findViewById<CollectFlowTagView>(R.id.flow_choose_time)
        flowChooseTime.setmTagCheckMode(3)
        flowChooseTime.setAdapter(timeListAdapter)
        timeListAdapter?.notifyDataSetChanged()
        // Tapping a preset clears the custom-time text back to the single-space placeholder; the
        // first selected tag's index becomes the time type, and an empty selection means -2 (no
        // limit).
        flowChooseTime.setOnTagSelectListener { view, selectList ->
            val tvCustomTime = contentView.findViewById<TextView>(R.id.tv_custom_time)
            if (tvCustomTime.text != " ") {
                contentView.findViewById<TextView>(R.id.tv_custom_time).text = " "
                setCustomTimeSelected(false)
            }
            if (selectList.isNullOrEmpty()) {
                cacheBean.selectTimeType = -2
            } else {
                cacheBean.selectTimeType = timeListAdapter?.getItem(selectList[0])?.index ?: -2
            }
        }
    }

    /**
     * Runs on every drawer open, discarding unsaved edits.
     */
    private fun onResume() {
        initSelectBean()
        bindTime()
        updateData()
    }

    private fun bindTime() {
        // For a custom range, both millisecond bounds are shown as year-month-day dates joined
        // with '-', and preset highlights are cleared.
        if (cacheBean.selectTimeType == -1) {
            cacheBean.timeInterval.let {
                if (it != null) {
                    val start = TimeUtils.getYearMonthDayFromDate(Date(it[0]), "-")
                    val end = TimeUtils.getYearMonthDayFromDate(Date(it[1]), "-")
                    contentView.findViewById<TextView>(R.id.tv_custom_time).text = String.format(context.getString(R.string.start_and_end_time_format), start, end).fromHtml()
                    setCustomTimeSelected(true)
                } else {
                    contentView.findViewById<TextView>(R.id.tv_custom_time).text = " "
                }
            }
        } else {
            contentView.findViewById<TextView>(R.id.tv_custom_time).text = " "
            setCustomTimeSelected(false)
        }

    }

    /**
     * Only the true branch acts: it unselects every preset tag and refreshes, so a custom range
     * and a preset are never highlighted together.
     */
    private fun setCustomTimeSelected(selected: Boolean) {
        if (selected) {
            timeListAdapter?.let { adapter ->
                (adapter.list ?: mutableListOf()).forEach {
                    it.isSelected = false
                }
                timeListAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                selectCallback.onCancel()
            }
            R.id.tv_finish -> {
                // checkParams copies the tag selections into cacheBean first so that the clone
                // made in saveSelections includes them. onSaveBeforeFinish receives the clone,
                // while onFinish receives cacheBean itself.
                if (checkParams()) {
                    saveSelections()
                    selectCallback.onFinish(cacheBean)
                }
            }
            R.id.iv_calendar -> {
                //自定义日历
                LogUtils.d("自定义日历")
                //点击间隔不能小于1秒钟
                if (OnClickHelper.isFastDoubleClick(this::class.java.simpleName, 1000)) {
                    ToastUtils.showToast("点击太快了")
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                val dialog = WrongTimeSelectDialog(mContext, 1).setStartDate("2021-5-1")
                val timeInterval = cacheBean.timeInterval
                //如果传入了时间间隔则显示传入的时间
                timeInterval?.let {
                    // Only a two-element interval prefills the dialog; the empty array stored for
                    // -2 is skipped.
                    if (it.size == 2) {
                        dialog.setStartAndEnd(it[0], it[1])
                    }
                }
                dialog.setOnDialogClickListener(object : WrongTimeSelectDialog.OnTimeDialogClickListener {
                    override fun sure(startMs: Long, endMs: Long) {
                        // Confirming switches to custom mode and refreshes the label, but nothing
                        // is committed until Finish.
                        cacheBean.selectTimeType = -1
                        cacheBean.timeInterval = longArrayOf(startMs, endMs)
                        bindTime()
                    }

                    override fun cancel(obj: Any?) {
                        LogUtils.d("cancel")
                    }
                })
                dialog.show()
            }
            else -> {
                LogUtils.d("其他")
            }
        }
        // Every click reaching here is tracked; only the fast-double-click path returns before it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun checkParams(): Boolean {
        // The same variable first holds the mastery selection, stored as Int ids, and then the
        // wrong-reason selection, stored as names.
        var contentView = this.contentView.findViewById<TagFlexLayout>(R.id.layout_master).getSelectDataList()
        cacheBean.masteryIdList.clear()
        for (bean in contentView) {
            cacheBean.masteryIdList.add(bean.labelId.toInt())
        }
        cacheBean.wrongReasonList.clear()
        contentView = this.contentView.findViewById<TagFlexLayout>(R.id.layout_wrong_reason).getSelectDataList()
        for (bean in contentView) {
            cacheBean.wrongReasonList.add(bean.labelName)
        }
        return true
    }

    private fun saveSelections() {
        when {
            // Presets are recomputed at save time so their window ends at the moment of saving; -1
            // keeps the custom interval unchanged.
            cacheBean.selectTimeType == 7 -> cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(7)
            cacheBean.selectTimeType == 14 -> cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(14)
            cacheBean.selectTimeType == 30 -> cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(30)
            cacheBean.selectTimeType == -2 -> cacheBean.timeInterval = longArrayOf()
        }
        // A clone is stored so that later edits to cacheBean cannot alter the committed selection.
        selectionsBean = CommonUtils.clone(cacheBean) ?: OffLineSelectionsBean()
        selectCallback.onSaveBeforeFinish(selectionsBean)
    }

}
