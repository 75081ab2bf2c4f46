/*
 * Builds the wrong-question filter panel inside a drawer and turns the user's choices into a
 * SelectionsBean. The layout is inflated into the given parent, whose own parent must be a
 * DrawerLayout. Each time the drawer opens, the panel rebuilds from a clone of selectionsBean held
 * in cacheBean. The tag-view listeners and the date dialog write only into cacheBean. On Finish,
 * saveSelections fills the time interval and system tags, then clones cacheBean back into
 * selectionsBean. Cancel leaves selectionsBean untouched, so the next open discards any unsaved
 * edits.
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
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.utils.ToastUtils
import com.xh.android.view.FontTextView
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.helper.UserInfoHelper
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
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.main.view.condition.adapter.WrongBookPicTagAdapter
import com.xh.gqstu.main.view.condition.adapter.WrongBookTagAdapter
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.xhcore.common.http.strategy.LogUtils
import java.util.Date

/**
 * @Description 错题本筛选栏
 */
class WrongBookSelector(
        subjectId: Int,
        val context: FragmentActivity,
        parent: ViewGroup,
        callback: SelectionsCallback<SelectionsBean>
) : View.OnClickListener {

    private val selectCallback = callback
    private val mSubjectId = subjectId
    private val mContext = context
    private val contentParent = parent

    private lateinit var contentView: View
    /**
     * Working copy that the panel edits. It is replaced by a fresh clone of selectionsBean on
     * every initSelectBean call.
     */
    private var cacheBean: SelectionsBean = SelectionsBean()

    private val originList = mutableListOf<IndexDto>()      //来源筛选列表
    private val questionTypeList = mutableListOf<IndexDto>()//题型筛选列表
    private val tagList = mutableListOf<IndexDto>()         //标签列表
    private val timeList = mutableListOf<IndexDto>()        //时间筛选列表
    private val masteryDegreeList = mutableListOf<IndexDto>()//掌握程度筛选列表
    private val causeOfErrorList = mutableListOf<IndexDto>()//错因

    /**
     * Stays null until updateData runs. Calls made before then, such as the first bindTime during
     * init, skip its refresh through the safe calls.
     */
    private var timeListAdapter: WrongBookTagAdapter? = null
    private lateinit var tagAdapter: WrongBookPicTagAdapter
    /**
     * This initializer runs before the init block, so construction always builds from a default
     * bean. A value assigned here later shows only when the drawer next opens, or it is
     * overwritten on Finish.
     */
    var selectionsBean: SelectionsBean = SelectionsBean()
        set(value) {
            AppMethodBeat.i(2044)
            field = value
            AppMethodBeat.o(2044)
        }

    init {
        // The order matters: the view must exist before bindTime touches tv_custom_time, and the
        // lists must be filled before updateData wraps them in adapters.
        AppMethodBeat.i(2043)
        initContentView()
        initSelectBean()
        bindTime()
        updateData()
        AppMethodBeat.o(2043)
    }

    private fun initSelectBean() {
        AppMethodBeat.i(2045)
        // The clone keeps panel edits away from selectionsBean until Finish. If clone returns
        // null, a blank bean is used.
        cacheBean = CommonUtils.clone(selectionsBean) ?: SelectionsBean()
        // selectTimeType is -2 for no time filter, -1 for a custom range from the dialog, or 7, 14
        // or 30 for a preset. Presets are recomputed from the current time, and -1 keeps its
        // stored interval.
        when (cacheBean.selectTimeType) {
            -2 -> cacheBean.timeInterval = longArrayOf()
            7 -> cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(7)
            14 -> cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(14)
            30 -> cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(30)
        }
        initTimeData()
        initOriginData()
        initQuestionTypeData()
        initTagData()
        initMasteryDegree()
        initCauseOfError()
        AppMethodBeat.o(2045)
    }

    private fun initTagData() {
        AppMethodBeat.i(2046)
        tagList.clear()
        // A stored student tag is pre-selected when its tagType is in cacheBean.tagList.
        MmkvUtils.getStudentTagDtoList()?.forEach {
            tagList.add(IndexDto(it.tagType, it.tagName, cacheBean.tagList.contains(it.tagType)))
        }
        AppMethodBeat.o(2046)
    }

    private fun initQuestionTypeData() {
        AppMethodBeat.i(2047)
        questionTypeList.clear()
        val defaultAll = IndexDto(0, "全部", false)
        questionTypeList.add(defaultAll)
        // Concrete question types are loaded only when hosted by CollectedWrongQuestionActivity,
        // keyed by its current sort bean id, or "-1" when that is absent. Any other host shows
        // only the 全部 entry.
        val types = if (mContext is CollectedWrongQuestionActivity) {
            DictionaryHelper.queryUserTypeList(mContext.sortManagerSelector?.sortBean?.id
                    ?: "-1", mSubjectId)
        } else emptyList()
        types.forEach {
            questionTypeList.add(IndexDto(it.id, it.name, false))
        }
        var hasSelected = false
        // Index 0 is checked like any other id, so a saved [0] re-selects 全部.
        questionTypeList.forEach {
            it.isSelected = cacheBean.questionTypeList.contains(it.index)
            hasSelected = hasSelected || it.isSelected
        }
        // This falls back to 全部 when no saved id matches. For example, a saved [5] whose type is
        // missing from the dictionary becomes [0], so Finish never sees an empty list on first
        // open.
        if (!hasSelected) {
            defaultAll.isSelected = true
            cacheBean.questionTypeList = mutableListOf(0)
        }
        AppMethodBeat.o(2047)
    }

    private fun initOriginData() {
        AppMethodBeat.i(2048)
        originList.clear()
        originList.add(IndexDto(0, "全部", true))
        val isZheEduHighSchool = UserInfoHelper.getUserInfo()?.isZheEduHighSchool == true
        // Which origins are offered depends on the user's school flag. Ids 4 and 5 appear only
        // when the flag is set, and id 1 only when it is not.
        if (isZheEduHighSchool) {
            originList.add(IndexDto(2, "题舟练", false))
        } else {
            originList.add(IndexDto(2, "学海题舟", false))
            originList.add(IndexDto(1, "云作业", false))
        }
        originList.add(IndexDto(3, "智慧作业", false))
        if (isZheEduHighSchool) {
            originList.add(IndexDto(4, "模拟考练", false))
            originList.add(IndexDto(5, "联考", false))
        }
        // This overrides the initial true on 全部. If appFrom is not among the offered ids (for
        // example 1 when the flag is set), no origin shows as selected.
        originList.forEach {
            it.isSelected = it.index == cacheBean.appFrom
        }
        AppMethodBeat.o(2048)
    }

    private fun initTimeData() {
        AppMethodBeat.i(2049)
        timeList.clear()
        timeList.add(IndexDto(7, ResourceUtils.getString(R.string.past_7_days), false))
        timeList.add(IndexDto(14, ResourceUtils.getString(R.string.past_14_days), false))
        timeList.add(IndexDto(30, ResourceUtils.getString(R.string.past_30_days), false))
        // A custom range (-1) or no filter (-2) matches none of 7, 14 or 30, so all preset tags
        // start unselected.
        timeList.forEach {
            it.isSelected = it.index == cacheBean.selectTimeType
        }
        AppMethodBeat.o(2049)
    }

    private fun updateData() {
        AppMethodBeat.i(2050)
        //初始化来源筛选
        val adapter = WrongBookTagAdapter(mContext, originList)
        // Origin takes a single value: only the first selected position is used, and it is mapped
        // back through the adapter to its id.
        val flowTagOriginLayout = contentView.findViewById<CollectFlowTagView>(R.id.flow_tag_origin)
        flowTagOriginLayout.setmTagCheckMode(1)
        flowTagOriginLayout.setAdapter(adapter)
        adapter.notifyDataSetChanged()
        flowTagOriginLayout.setOnTagSelectListener { _, selectedList ->
            if (selectedList.isNotEmpty() && selectedList.size >= 1) {
                val index: Int = selectedList[0]
                cacheBean.appFrom = adapter.getItem(index).index
            }
        }

        //初始化筛选题型
        val adapter2 = WrongBookTagAdapter(mContext, questionTypeList)
        // Positions from the tag view are converted to ids, so cacheBean.questionTypeList holds
        // type ids, not positions. An empty result blocks Finish.
        val flowTagQuestionLayout = contentView.findViewById<CollectFlowTagView>(R.id.flow_tag_question_type)
        flowTagQuestionLayout.setmTagCheckMode(2)
        flowTagQuestionLayout.setAdapter(adapter2)
        adapter2.notifyDataSetChanged()
        flowTagQuestionLayout.setOnTagSelectListener { _, selectedList ->
            val indexList = mutableListOf<Int>()
            selectedList.forEach {
                val item: Int = it
                indexList.add(adapter2.getItem(item).index)
            }
            cacheBean.questionTypeList = indexList
        }

        //初始化时间筛选列表
        timeListAdapter = WrongBookTagAdapter(mContext, timeList)
        // Picking or clearing a preset drops any custom range display. The single-space text is
        // the marker bindTime writes for "no custom range". An empty selection means no time
        // filter (-2).
        val flowTagTimeLayout = contentView.findViewById<CollectFlowTagView>(R.id.flow_choose_time)
        flowTagTimeLayout.setmTagCheckMode(3)
        flowTagTimeLayout.setAdapter(timeListAdapter)
        timeListAdapter?.notifyDataSetChanged()
        flowTagTimeLayout.setOnTagSelectListener { _, selectedList ->
            if (contentView.findViewById<TextView>(R.id.tv_custom_time).text != " ") {
                contentView.findViewById<TextView>(R.id.tv_custom_time).text = " "
                setCustomTimeSelected(false)
            }
            if (selectedList.isNullOrEmpty()) {
                cacheBean.selectTimeType = -2
            } else {
                cacheBean.selectTimeType = timeListAdapter?.getItem(selectedList[0])?.index
                        ?: -2
            }
        }

        //初始化掌握程度筛选
        val flowTagMastery: CollectFlowTagView? = contentView.findViewById(R.id.flow_mastery_degree_list)
        // This view is optional in the layout, and the whole block is skipped if it is absent.
        flowTagMastery?.apply {
            setmTagCheckMode(2)
            setAll(false)
            val adapter4 = WrongBookTagAdapter(mContext, masteryDegreeList)
            this.setAdapter(adapter4)
            adapter4.notifyDataSetChanged()
            this.setOnTagSelectListener { parent, selectedList ->
                val indexList = mutableListOf<Int>()
                // The list is attached to cacheBean before it is filled. Because both refer to the
                // same object, cacheBean still receives every id. Positions outside
                // masteryDegreeList are skipped.
                cacheBean.masteryIdList = indexList
                selectedList.forEach {
                    indexList.add(masteryDegreeList.getOrNull(it)?.index ?: return@forEach)
                }
            }
        }
        //初始化错因筛选
        val flowTagCauseOfError: CollectFlowTagView? = contentView.findViewById(R.id.flow_error_cause_list)
        // IndexDto indexes here are list positions, not label ids. What gets stored is each
        // entry's notes value (empty string when null), while initCauseOfError re-selects entries
        // whose label name is in wrongLabelIdList.
        flowTagCauseOfError?.apply {
            setmTagCheckMode(2)
            setAll(false)
            val adapter5 = WrongBookTagAdapter(mContext, causeOfErrorList)
            this.setAdapter(adapter5)
            adapter5.notifyDataSetChanged()
            this.setOnTagSelectListener { parent, selectedList ->
                val indexList = mutableListOf<String>()
                cacheBean.wrongLabelIdList = indexList
                selectedList.forEach {
                    val cause = causeOfErrorList.getOrNull(it) ?: return@forEach
                    indexList.add(cause.notes ?: "")
                }
            }
        }
        //初始化系统标签
        tagAdapter = WrongBookPicTagAdapter(mContext, tagList)
        // System tags have no select listener. saveSelections reads isSelected straight from
        // tagAdapter.list when Finish is pressed.
        val flowTagList = contentView.findViewById<CollectFlowTagView>(R.id.flow_tag_list)
        flowTagList.setmTagCheckMode(2)
        flowTagList.setAdapter(tagAdapter)
        tagAdapter.notifyDataSetChanged()
        AppMethodBeat.o(2050)
    }

    private fun initContentView() {
        AppMethodBeat.i(2051)
        // With a non-null root, inflate attaches the layout and returns the root itself.
        // contentView is therefore contentParent, and later findViewById calls search the whole
        // parent.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_wrong_book_selector, contentParent)
        contentView.findViewById<FontTextView>(R.id.tv_cancel).setOnClickListener(this)
        contentView.findViewById<FontTextView>(R.id.tv_finish).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.iv_calendar).setOnClickListener(this)
        //先在Drawer添加监听事件
        val drawerLayout = contentParent.parent as DrawerLayout
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                AppMethodBeat.i(2067)
                LogUtils.d("onDrawerSlide")
                AppMethodBeat.o(2067)
            }

            override fun onDrawerOpened(drawerView: View) {
                AppMethodBeat.i(2068)
                // Every drawer open resets the panel to the last saved selections. This is what
                // throws away edits from a cancelled session.
                this@WrongBookSelector.onResume()
                SensorsDataAutoTrackHelper.trackDrawerOpened(drawerView)
                AppMethodBeat.o(2068)
            }

            override fun onDrawerClosed(drawerView: View) {
                AppMethodBeat.i(2069)
                LogUtils.d("onDrawerClosed")
                SensorsDataAutoTrackHelper.trackDrawerClosed(drawerView)
                AppMethodBeat.o(2069)
            }

            override fun onDrawerStateChanged(newState: Int) {
                AppMethodBeat.i(2070)
                LogUtils.d("onDrawerStateChanged")
                AppMethodBeat.o(2070)
            }
        })
        AppMethodBeat.o(2051)
    }

    private fun onResume() {
        AppMethodBeat.i(2052)
        // These are the same steps as init, minus inflation. New adapters and listeners replace
        // the previous ones on each open.
        initSelectBean()
        bindTime()
        updateData()
        AppMethodBeat.o(2052)
    }

    private fun initMasteryDegree() {
        AppMethodBeat.i(2053)
        masteryDegreeList.clear()
        // labelId is converted with toInt so it can be compared with the Int ids in
        // cacheBean.masteryIdList.
        val bean = MmkvUtils.getLabelInfoDtoList("KEY_MASTERY")
        bean?.labelList?.forEach {
            val intValue = it.labelId.toInt()
            val isSelected = cacheBean.masteryIdList.contains(intValue)
            masteryDegreeList.add(IndexDto(intValue, it.labelName, isSelected))
        }
        AppMethodBeat.o(2053)
    }

    private fun initCauseOfError() {
        AppMethodBeat.i(2054)
        causeOfErrorList.clear()
        val bean = initWrongReason()
        // The returned labels are already narrowed to this subject, so the entry order here fixes
        // the positions that the cause listener maps back.
        bean.labelList.forEachIndexed { index, labelBean ->
            val isSelected = cacheBean.wrongLabelIdList.contains(labelBean.labelName)
            causeOfErrorList.add(IndexDto(index, labelBean.labelName, isSelected))
        }
        AppMethodBeat.o(2054)
    }

    private fun initWrongReason(): LabelInfoBean {
        AppMethodBeat.i(2055)
        // The stored reason labels must exist here; a null value throws.
        val bean: LabelInfoBean = MmkvUtils.getLabelInfoDtoList("KEY_WRONG_REASON")!!
        val beanList = mutableListOf<LabelBean>()
        // Each label with a labelPid becomes one copy per pid, with that pid passed as the last
        // constructor argument. A label with two pids yields two copies, and labels with a null
        // labelPid are dropped.
        bean.labelList.forEach {
            val labelPid = it.labelPid ?: return@forEach
            for (pid in labelPid) {
                beanList.add(LabelBean(it.labelId, it.labelName, ArrayList(), pid))
            }
        }
        // Only the group whose subjectId equals mSubjectId is kept, or an empty list if there is
        // none. The label list of the loaded bean is replaced in place.
        val groupBy = beanList.groupBy { it.subjectId }
        bean.labelList = groupBy[mSubjectId]?.toMutableList() ?: mutableListOf()
        AppMethodBeat.o(2055)
        return bean
    }

    private fun bindTime() {
        AppMethodBeat.i(2056)
        if (cacheBean.selectTimeType == -1) {
            // A custom range shows its start and end dates, joined with "-", through the format
            // string rendered as HTML. It also clears the preset tags so that only one time choice
            // appears active.
            val interval = cacheBean.timeInterval
            if (interval != null) {
                //设置自定义时间
                val timeStart = TimeUtils.getYearMonthDayFromDate(Date(interval[0]), "-")
                val timeEnd = TimeUtils.getYearMonthDayFromDate(Date(interval[1]), "-")
                val timeProvide = String.format(mContext.getString(R.string.start_and_end_time_format), timeStart, timeEnd)
                contentView.findViewById<TextView>(R.id.tv_custom_time).text = timeProvide.fromHtml()
                //设置自定义时间的选中状态
                setCustomTimeSelected(true)
            } else {
                contentView.findViewById<TextView>(R.id.tv_custom_time).text = " "
            }
        } else {
            contentView.findViewById<TextView>(R.id.tv_custom_time).text = " "
            setCustomTimeSelected(false)
        }
        AppMethodBeat.o(2056)
    }

    /**
     * 设置自定义时间的选中状态
     */
    private fun setCustomTimeSelected(selected: Boolean) {
        // Only true has an effect: it deselects every preset and refreshes the adapter. false
        // leaves the presets as they are.
        AppMethodBeat.i(2057)
        if (selected) {
            timeListAdapter?.list?.forEach { it.isSelected = false }
            timeListAdapter?.notifyDataSetChanged()
        }
        AppMethodBeat.o(2057)
    }

    override fun onClick(v: View?) {
        AppMethodBeat.i(2058)
        when (v?.id) {
            R.id.tv_cancel -> {
                selectCallback.onCancel()
            }
            R.id.tv_finish -> {
                // Without a question type, Finish shows a toast and returns early. That path
                // repeats the click tracking and the method exit call, because it skips the shared
                // ones at the end.
                if (cacheBean.questionTypeList.isEmpty()) {
                    ToastUtils.showShort("请选择题型")
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    AppMethodBeat.o(2058)
                    return
                }
                saveSelections()
                selectCallback.onFinish(cacheBean)
            }
            R.id.iv_calendar -> {
                LogUtils.d("自定义日历")
                // Clicks within 1000 ms, keyed by this class's simple name, are rejected with a
                // toast.
                if (OnClickHelper.isFastDoubleClick(javaClass.simpleName, 1000)) {
                    ToastUtils.showToast("点击太快了")
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    AppMethodBeat.o(2058)
                    return
                }
                val dialog = WrongTimeSelectDialog(mContext, 1)
                val times = cacheBean.timeInterval
                // The dialog is pre-filled only when a full start/end pair exists. The empty array
                // stored for -2 is ignored.
                times?.let {
                    if (times.size == 2) dialog.setStartAndEnd(it[0], it[1])
                }
                dialog.setOnDialogClickListener(object : WrongTimeSelectDialog.OnTimeDialogClickListener {
                    override fun sure(startTime: Long, endTime: Long) {
                        AppMethodBeat.i(2086)
                        // Confirming switches to a custom range. bindTime then shows the dates and
                        // deselects the presets.
                        cacheBean.selectTimeType = -1
                        cacheBean.timeInterval = longArrayOf(startTime, endTime)
                        bindTime()
                        AppMethodBeat.o(2086)
                    }

                    override fun cancel(rightContent: Any?) {
                        AppMethodBeat.i(2088)
                        LogUtils.d("cancel")
                        AppMethodBeat.o(2088)
                    }
                })
                dialog.show()
            }
            else -> LogUtils.d("其他")
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)

        AppMethodBeat.o(2058)
    }

    /**
     * 保存筛选条件
     */
    private fun saveSelections() {
        // Presets are recomputed here so that a range such as "past 7 days" is measured from the
        // moment Finish is pressed. -1 keeps the dialog's range.
        AppMethodBeat.i(2059)
        when (cacheBean.selectTimeType) {
            -2 -> cacheBean.timeInterval = longArrayOf()
            7 -> cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(7)
            14 -> cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(14)
            30 -> cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(30)
            else -> {
            }
        }

        //记录系统标签数据
        val list = mutableListOf<Int>()
        tagAdapter.list.forEach {
            if (it.isSelected) {
                list.add(it.index)
            }
        }
        cacheBean.tagList = list
        // The callback and selectionsBean receive a separate clone, so later edits to cacheBean do
        // not reach them. onSaveBeforeFinish runs before onClick calls onFinish.
        val beanCopy = CommonUtils.clone(cacheBean) ?: SelectionsBean()
        selectionsBean = beanCopy
        selectCallback.onSaveBeforeFinish(beanCopy)
        AppMethodBeat.o(2059)
    }

}
