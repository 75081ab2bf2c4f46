/*
 * Builds a filter panel inside a drawer for history wrong-question filters: source app, question
 * types, practice scenes, a time range and, for source 2, chosen cloud homeworks. Edits go into a
 * working bean, cacheBean, derived from the last confirmed selectionsBean. Construction and every
 * drawer open run the same order: initSelectBean rebuilds option lists and their selected flags,
 * bindTime sets the custom-range label, and updateData rebuilds adapters and listeners. Tag
 * listeners, the date dialog and the scene view write into cacheBean, and updateLayout picks the
 * sections shown for the source. Finish validates, completes and clones the bean for the callback.
 */
package com.xh.gqstu.main.view.condition

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity

import com.google.android.material.appbar.AppBarLayout
import com.xh.android.utils.ToastUtils
import com.xh.android.view.FontTextView
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.ext.fromHtml
import com.xh.common.ext.gone
import com.xh.common.ext.show
import com.xh.common.networkapi.response.IndexDto
import com.xh.common.networkapi.response.WrongBookParametersResponse
import com.xh.common.utils.CommonUtils
import com.xh.common.utils.OnClickHelper
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.utils.TimeUtils
import com.xh.common.widget.CollectFlowTagView
import com.xh.common.widget.WrongTimeSelectDialog
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.adapter.WrongBookTagAdapter
import com.xh.gqstu.main.view.condition.bean.SelectionsConstant
import com.xh.gqstu.main.view.condition.bean.SelectionsHistoryBean
import com.xh.gqstu.main.view.condition.widget.TiZhouFilterView
import com.xh.xhcore.common.http.strategy.LogUtils

import java.util.Date

/**
 * Implements View.OnClickListener itself so that the cancel, finish and both calendar buttons all
 * route through onClick; the constructor does all setup, so the content parent must already sit
 * inside a DrawerLayout when it is created.
 */
class WrongBookHistorySelector(
        subjectId: Int,
        val context: FragmentActivity,
        private val contentParent: ViewGroup,
        callback: SelectionsCallback<SelectionsHistoryBean>
) : View.OnClickListener {

    /**
     * Assigned in initContentView, which init runs before anything reads this field.
     */
    private lateinit var contentView: View
    private val selectCallback: SelectionsCallback<SelectionsHistoryBean>

    /**
     * Last confirmed selection. It is replaced only on finish, and each initSelectBean starts a
     * fresh working copy from it, so edits made without finishing are lost when the drawer is
     * opened again.
     */
    var selectionsBean = SelectionsHistoryBean()
    /**
     * Working selection edited by the panel's controls; it is what validation checks and what
     * onSaveBeforeFinish receives.
     */
    private var cacheBean: SelectionsHistoryBean

    /**
     * Tag data for the source row; each IndexDto's isSelected flag is set from cacheBean before
     * the adapters read it.
     */
    private var originList: MutableList<IndexDto> = ArrayList()
    private var sceneList: MutableList<IndexDto> = ArrayList()
    private var timeList: MutableList<IndexDto> = ArrayList()
    /**
     * Preset entries built the same way as timeList for the cloud-homework time row.
     */
    private var yunTimeList: MutableList<IndexDto> = ArrayList()
    private var questionTypeList: MutableList<IndexDto> = ArrayList()

    private val mSubjectId: Int
    private val mContext: FragmentActivity

    private val saveKey: String = "SelectionsHistoryBean"
    /**
     * Reloaded from SelectionsConstant on every initSelectBean, so each drawer open sees the
     * current filter config.
     */
    private var wrongBookParametersResponse: WrongBookParametersResponse? = null

    /**
     * Kept as fields because the time listeners, setCustomTimeSelected and updateTimeStatus reset
     * their selection after updateData has built them.
     */
    private var timeListAdapter: WrongBookTagAdapter? = null
    private var timeYunListAdapter: WrongBookTagAdapter? = null

    /**
     * Maps a source's appFrom value to the scene indexes it offers; filled by initSelectBean, so
     * only code that runs after it may read this map.
     */
    private lateinit var appReactDtoHashMap: MutableMap<Int, MutableList<Int>>
    /**
     * Scene objects keyed by their index, used to resolve the indexes held in appReactDtoHashMap.
     */
    private lateinit var homeWorkSceneHashMap: MutableMap<Int, IndexDto>

    /**
     * Order matters: the view must exist before initSelectBean calls updateLayout, and the lists
     * and flags must be built before updateData hands them to adapters.
     */
    init {
        selectCallback = callback
        mSubjectId = subjectId
        mContext = context
        cacheBean = SelectionsHistoryBean()
        initContentView()
        initSelectBean()
        bindTime()
        updateData()
    }

    /**
     * Reloads the cloud homework list for the subject. When no interval is set it passes [0,
     * current time], meaning everything from the epoch up to now.
     */
    private fun refreshCloudHomeWorks() {
        val mHistoryCloudHomeworkRv = contentView.findViewById<HistoryCloudHomeworkRecyclerView>(R.id.rv_history_cloud_homework)
        mHistoryCloudHomeworkRv.refreshData(mSubjectId,
                cacheBean.timeInterval ?: longArrayOf(0,
                        System.currentTimeMillis()))
    }

    /**
     * Creates the working bean from selectionsBean, or a new bean if the clone returns null, and
     * gives preset time types a fresh interval ending now. Example: selectTimeType 14 gets
     * TimeUtils' past-14-days range, -2 gets [0, now], and -1 keeps the stored custom range.
     */
    private fun initSelectBean() {
        wrongBookParametersResponse = SelectionsConstant.getFilterConfigData()

        val bean = CommonUtils.clone(selectionsBean) ?: SelectionsHistoryBean()
        cacheBean = bean
        cacheBean.timeInterval = when (bean.selectTimeType) {
            7 -> TimeUtils.getCurrentTimeIntervalOfPastDays(7)
            30 -> TimeUtils.getCurrentTimeIntervalOfPastDays(30)
            14 -> TimeUtils.getCurrentTimeIntervalOfPastDays(14)
            -2 -> longArrayOf(0, System.currentTimeMillis())
            else -> cacheBean.timeInterval
        }

        // Without a source list from the config, the option lists keep their previous contents and
        // the layout is not switched, though the caller still binds time and rebuilds adapters.
        if (wrongBookParametersResponse?.appFromList.isNullOrEmpty()) return
        initOriginData()
        initTimeData()
        initSceneList()
        initQuestionTypeList()
        updateLayout()
    }

    /**
     * Builds the source tags from the config. Users flagged isZheEduHighSchool get one entry
     * relabelled and the entry labelled for cloud homework removed; other users lose the two
     * entries whose notes match the exam labels.
     */
    private fun initOriginData() {
        originList.clear()
        // The config's own list object is taken here, and the relabelling below changes its
        // entries in place.
        originList = wrongBookParametersResponse?.appFromList ?: ArrayList()
        val userInfo = UserInfoHelper.getUserInfo()
        originList = if (userInfo != null && userInfo.isZheEduHighSchool) {
            val list = mutableListOf<IndexDto>()
            originList.forEach {
                if (it.notes == "学海题舟") {
                    it.notes = "题舟练"
                }
                if (it.notes != "云作业") {
                    list.add(it)
                }
            }
            list
        } else {
            val list = mutableListOf<IndexDto>()
            originList.forEach {
                if (it.notes == "模拟考练" || it.notes == "联考") {
                } else {
                    list.add(it)
                }
            }
            list
        }

        // Marks only the entry whose index equals cacheBean.appFrom, so a source that was filtered
        // out leaves no tag selected.
        originList.forEach {
            it.isSelected = it.index == cacheBean.appFrom
        }
    }

    /**
     * Puts an "all" entry with index 0 first, then the config's question types, and selects those
     * whose index is already in cacheBean.questionTypeList.
     */
    private fun initQuestionTypeList() {
        questionTypeList.clear()

        val item = IndexDto(0, "全部", false)
        questionTypeList.add(item)

        val list = wrongBookParametersResponse?.questionSystemTypeList ?: ArrayList()
        for (indexDto in list) {
            questionTypeList.add(indexDto)
        }

        questionTypeList.forEach {
            it.isSelected = cacheBean.questionTypeList.contains(it.index)
        }

        // An empty saved selection defaults to the "all" entry, and cacheBean is updated too, so
        // the finish check passes without user input.
        if (cacheBean.questionTypeList.isNullOrEmpty()) {
            item.isSelected = true
            val ids = ArrayList<Int>()
            ids.add(item.index)
            cacheBean.questionTypeList = ids
        }
    }

    /**
     * Builds the scene choices shown for source 1: the indexes listed for appFrom 1 in the config,
     * resolved through the scene map.
     */
    private fun initSceneList() {
        sceneList.clear()

        val appFromList = wrongBookParametersResponse?.appReactDtoList
        val homeWorkSceneList = wrongBookParametersResponse?.homeWorkSceneList

        appReactDtoHashMap = mutableMapOf()
        homeWorkSceneHashMap = mutableMapOf()

        if (!appFromList.isNullOrEmpty()) {
            // If two entries share an appFrom or an index, the later one wins in these maps.
            appFromList.forEach {
                appReactDtoHashMap[it.appFrom] = it.homeWorkSceneDtoList
            }
        }

        if (!homeWorkSceneList.isNullOrEmpty()) {
            homeWorkSceneList.forEach {
                homeWorkSceneHashMap[it.index] = it
            }
        }

        val scenes = appReactDtoHashMap[1]
        if (!scenes.isNullOrEmpty()) {
            scenes.forEach {
                // Scene indexes with no matching scene object are skipped rather than added as
                // empty entries.
                val indexDto = homeWorkSceneHashMap[it] ?: return@forEach

                indexDto.isSelected = cacheBean.doScene.contains(indexDto.index)

                sceneList.add(indexDto)
            }
        }

        // When nothing was chosen yet, the first scene becomes the default in both the tag flags
        // and cacheBean, so source 1 can pass the scene check on finish.
        if (cacheBean.doScene.isNullOrEmpty() && sceneList.size > 0) {
            sceneList[0].isSelected = true
            cacheBean.doScene.clear()
            cacheBean.doScene.add(sceneList[0].index)
        }
    }

    /**
     * Both preset lists are rebuilt with 7, 14 and 30 as their indexes, the same numbers that
     * selectTimeType and updateTime use.
     */
    private fun initTimeData() {
        initDefaultData()
        initTimeYunData()
    }

    private fun initDefaultData() {
        timeList.clear()
        timeList.add(IndexDto(7, ResourceUtils.getString(R.string.past_7_days), false))
        timeList.add(IndexDto(14, ResourceUtils.getString(R.string.past_14_days), false))
        timeList.add(IndexDto(30, ResourceUtils.getString(R.string.past_30_days), false))

        // A custom (-1) or open (-2) time type matches no preset, leaving all three tags
        // unselected.
        timeList.forEach {
            it.isSelected = it.index == cacheBean.selectTimeType
        }
    }

    private fun initTimeYunData() {
        yunTimeList.clear()
        yunTimeList.add(IndexDto(7, ResourceUtils.getString(R.string.past_7_days), false))
        yunTimeList.add(IndexDto(14, ResourceUtils.getString(R.string.past_14_days), false))
        yunTimeList.add(IndexDto(30, ResourceUtils.getString(R.string.past_30_days), false))

        yunTimeList.forEach {
            it.isSelected = it.index == cacheBean.selectTimeType
        }
    }

    /**
     * Creates fresh adapters and listeners on each call, replacing those set up on the previous
     * drawer open; it depends on initSelectBean having filled the lists.
     */
    private fun updateData() {
        val originAdapter = WrongBookTagAdapter(mContext, originList)
        val originTagView = contentView.findViewById<CollectFlowTagView>(R.id.flow_tag_origin)
        originTagView.setmTagCheckMode(1)
        originTagView.setAdapter(originAdapter)
        originAdapter.notifyDataSetChanged()
        // Only the first selected position is read; choosing a source re-lays out the sections and
        // re-marks both time rows against the current selectTimeType.
        originTagView.setOnTagSelectListener { _, selectedList ->
            cacheBean.appFrom = originList[selectedList[0]].index
            updateLayout()
            updateTimeStatus()
        }

        val questionTypeAdapter = WrongBookTagAdapter(mContext, questionTypeList)
        val questionTypeTagView = contentView.findViewById<CollectFlowTagView>(R.id.flow_tag_question_type)
        questionTypeTagView.setmTagCheckMode(2)
        questionTypeTagView.setAdapter(questionTypeAdapter)
        questionTypeAdapter.notifyDataSetChanged()
        // Maps the selected tag positions back to question type indexes through the adapter,
        // replacing the whole saved list each time.
        questionTypeTagView.setOnTagSelectListener { _, selectedList ->
            val list = ArrayList<Int>()
            for (index in selectedList) {
                list.add(questionTypeAdapter.getItem(index).index)
            }
            cacheBean.questionTypeList = list
        }

        // Only type 1 events carry the scene list; that list object becomes cacheBean.doScene
        // directly.
        contentView.findViewById<TiZhouFilterView>(R.id.view_tizhou).setOnChildViewClickListener { _, type, bean ->
            if (type == 1) {
                when (bean) {
                    is MutableList<*>? -> {
                        cacheBean.doScene = bean as MutableList<Int>
                    }
                }
            }
        }

        // The scene view gets the list built by initSceneList, with selected flags already set.
        contentView.findViewById<TiZhouFilterView>(R.id.view_tizhou).update(sceneList)

        timeListAdapter = WrongBookTagAdapter(mContext, timeList)
        val timeTagView = contentView.findViewById<CollectFlowTagView>(R.id.flow_choose_time)
        timeTagView.setmTagCheckMode(3)
        timeTagView.setAdapter(timeListAdapter)
        timeListAdapter?.notifyDataSetChanged()
        // Picking a preset clears the custom-range label. A single space is the label's "no custom
        // range" value that bindDefaultTime also writes, and calling setCustomTimeSelected with
        // false leaves the tags as they are.
        timeTagView.setOnTagSelectListener { _, selectedList ->
            if (contentView.findViewById<TextView>(R.id.tv_custom_time).text != " ") {
                contentView.findViewById<TextView>(R.id.tv_custom_time).text = " "
                setCustomTimeSelected(false)
            }

            // An empty selection means no preset, stored as -2, which updateTime later turns into
            // [0, now].
            cacheBean.selectTimeType = if (selectedList.isNullOrEmpty()) {
                -2
            } else {
                timeListAdapter?.getItem(selectedList[0])?.index ?: -2
            }
        }

        timeYunListAdapter = WrongBookTagAdapter(mContext, timeList)
        val yunTimeTagView = contentView.findViewById<CollectFlowTagView>(R.id.flow_yun_choose_time)
        yunTimeTagView.setmTagCheckMode(3)
        yunTimeTagView.setAdapter(timeYunListAdapter)
        timeYunListAdapter?.notifyDataSetChanged()
        // Same handling as the main time row, but for the cloud-homework section and its own
        // custom label.
        yunTimeTagView.setOnTagSelectListener { _, selectedList ->
            if (contentView.findViewById<TextView>(R.id.tv_yun_custom_time).text != " ") {
                contentView.findViewById<TextView>(R.id.tv_yun_custom_time).text = " "
                setYunCustomTimeSelected(false)
            }

            cacheBean.selectTimeType = if (selectedList.isNullOrEmpty()) {
                -2
            } else {
                timeYunListAdapter?.getItem(selectedList[0])?.index ?: -2
            }

            // For the cloud source the interval is recomputed and the homework list reloaded at
            // once, so the list always matches the picked range.
            if (cacheBean.appFrom == 2) {
                updateTime()
                refreshCloudHomeWorks()
            }
        }
    }

    /**
     * Shows the sections for the chosen source: 0 and unknown values show the common time row, 1
     * adds the scene view, and 2 swaps in the cloud homework list and its own time row.
     */
    private fun updateLayout() {
        val appbarLayoutParams = contentView.findViewById<NestedScrollView>(R.id.ll_scroll).layoutParams as AppBarLayout.LayoutParams
        val mCoordinatorLayoutParams = contentView.findViewById<AppBarLayout>(R.id.appbar).layoutParams as CoordinatorLayout.LayoutParams
        // Scrolling is reset first so that leaving source 2 stops the header from scrolling away.
        appbarLayoutParams.scrollFlags = 0
        mCoordinatorLayoutParams.behavior = null
        // Setting the params back on the AppBarLayout makes the cleared behavior take effect.
        contentView.findViewById<AppBarLayout>(R.id.appbar).layoutParams = mCoordinatorLayoutParams
        when (cacheBean.appFrom) {
            0 -> {
                contentView.findViewById<TiZhouFilterView>(R.id.view_tizhou).visibility = View.GONE
                contentView.findViewById<LinearLayout>(R.id.ll_common_time).visibility = View.VISIBLE
                contentView.findViewById<FontTextView>(R.id.ft_time).visibility = View.INVISIBLE
                contentView.findViewById<HistoryCloudHomeworkRecyclerView>(R.id.rv_history_cloud_homework).visibility = View.GONE
                contentView.findViewById<LinearLayout>(R.id.ll_yunzuoye_time).visibility = View.GONE
            }
            1 -> {
                contentView.findViewById<TiZhouFilterView>(R.id.view_tizhou).visibility = View.VISIBLE
                contentView.findViewById<LinearLayout>(R.id.ll_common_time).visibility = View.VISIBLE
                contentView.findViewById<FontTextView>(R.id.ft_time).visibility = View.INVISIBLE
                contentView.findViewById<HistoryCloudHomeworkRecyclerView>(R.id.rv_history_cloud_homework).visibility = View.GONE
                contentView.findViewById<LinearLayout>(R.id.ll_yunzuoye_time).visibility = View.GONE
            }
            2 -> {
                contentView.findViewById<TiZhouFilterView>(R.id.view_tizhou).visibility = View.GONE
                contentView.findViewById<LinearLayout>(R.id.ll_common_time).visibility = View.GONE
                contentView.findViewById<HistoryCloudHomeworkRecyclerView>(R.id.rv_history_cloud_homework).visibility = View.VISIBLE
                contentView.findViewById<LinearLayout>(R.id.ll_yunzuoye_time).visibility = View.VISIBLE

                // For source 2 the filter header scrolls away with the content: the scroll flag, a
                // zero minimum height and an AppBarLayout.Behavior set on the coordinator params.
                appbarLayoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                contentView.findViewById<NestedScrollView>(R.id.ll_scroll).minimumHeight = 0
                mCoordinatorLayoutParams.behavior = AppBarLayout.Behavior()
                contentView.findViewById<AppBarLayout>(R.id.appbar).layoutParams = mCoordinatorLayoutParams

                // Entering source 2 always reloads the homework list with the current interval.
                refreshCloudHomeWorks()
            }
            else -> {
                contentView.findViewById<TiZhouFilterView>(R.id.view_tizhou).visibility = View.GONE
                contentView.findViewById<LinearLayout>(R.id.ll_common_time).visibility = View.VISIBLE
                contentView.findViewById<FontTextView>(R.id.ft_time).visibility = View.INVISIBLE
                contentView.findViewById<HistoryCloudHomeworkRecyclerView>(R.id.rv_history_cloud_homework).visibility = View.GONE
                contentView.findViewById<LinearLayout>(R.id.ll_yunzuoye_time).visibility = View.GONE
            }
        }
    }

    /**
     * Inflating with contentParent as root attaches the layout and returns contentParent, so every
     * lookup below searches the whole parent.
     */
    private fun initContentView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_wrong_book_history_selector, contentParent)
        contentView.findViewById<FontTextView>(R.id.tv_cancel).setOnClickListener(this)
        contentView.findViewById<FontTextView>(R.id.tv_finish).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.iv_calendar).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.iv_yun_calendar).setOnClickListener(this)

        val subscribeTipLayout = contentView.findViewById<LinearLayout>(R.id.llSubscribeExpiredTips)
        val viewLine = contentView.findViewById<View>(R.id.viewFilterLine)
        // The expired-subscription tip and the divider line are shown exclusively, one or the
        // other.
        if (SubscribeStatusUtil.isSubscribeExpired()) {
            subscribeTipLayout.show()
            viewLine.gone()
        } else {
            subscribeTipLayout.gone()
            viewLine.show()
        }

        // Precondition: contentParent's direct parent must be a DrawerLayout, otherwise this cast
        // throws.
        val drawerLayout = contentParent.parent as DrawerLayout

        //添加监听事件
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                LogUtils.d("onDrawerSlide")
            }

            // Opening locks the drawer open, so it can no longer be closed by swiping, and
            // rebuilds the panel from the last confirmed selection.
            override fun onDrawerOpened(drawerView: View) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN)
                onResume()
            }

            override fun onDrawerClosed(drawerView: View) {
                LogUtils.d("onDrawerClosed")
            }

            override fun onDrawerStateChanged(newState: Int) {
                LogUtils.d("onDrawerStateChanged")
            }
        })
    }

    /**
     * Repeats the constructor's setup after the view already exists, discarding unsaved edits.
     */
    private fun onResume() {
        initSelectBean()
        bindTime()
        updateData()
    }

    /**
     * Only the time section for the current source gets its custom-range label set.
     */
    private fun bindTime() {
        // 初始化选择时间
        if (cacheBean.appFrom == 2) {
            bindYunTime()
        } else {
            bindDefaultTime()
        }
    }

    /**
     * A custom range (-1) shows its start and end as year-month-day joined by "-", in the
     * start_and_end_time_format string read as HTML, and clears the preset tags. Any other type
     * shows the blank label.
     */
    private fun bindDefaultTime() {
        when (cacheBean.selectTimeType) {
            -1 -> {
                // If type is -1 but no interval is stored, the label is left unchanged.
                cacheBean.timeInterval?.let {
                    val startDataValue = TimeUtils.getYearMonthDayFromDate(Date(it[0]),
                            "-")
                    val endDataValue = TimeUtils.getYearMonthDayFromDate(Date(it[1]),
                            "-")
                    contentView.findViewById<TextView>(R.id.tv_custom_time).text =
                            context.getString(R.string.start_and_end_time_format)
                                    .format(startDataValue,
                                            endDataValue).fromHtml()
                    setCustomTimeSelected(true)
                }
            }
            else -> {
                contentView.findViewById<TextView>(R.id.tv_custom_time).text = " "
                setCustomTimeSelected(false)
            }
        }
    }

    /**
     * Same as bindDefaultTime but for the cloud-homework label and adapter.
     */
    private fun bindYunTime() {
        when (cacheBean.selectTimeType) {
            -1 -> {
                cacheBean.timeInterval?.let {
                    val startDataValue = TimeUtils.getYearMonthDayFromDate(Date(it[0]),
                            "-")
                    val endDataValue = TimeUtils.getYearMonthDayFromDate(Date(it[1]),
                            "-")
                    contentView.findViewById<TextView>(R.id.tv_yun_custom_time).text =
                            context.getString(R.string.start_and_end_time_format)
                                    .format(startDataValue,
                                            endDataValue).fromHtml()
                    setYunCustomTimeSelected(true)
                }
            }
            else -> {
                contentView.findViewById<TextView>(R.id.tv_yun_custom_time).text = " "
                setYunCustomTimeSelected(false)
            }
        }
    }

    /**
     * Only true does anything: it unselects every preset tag so a custom range and a preset never
     * both look selected.
     */
    private fun setCustomTimeSelected(isSelected: Boolean) {
        if (isSelected) {
            timeListAdapter?.let {
                it.list?.let {
                    it.forEach {
                        it.isSelected = false
                    }
                }
                it.notifyDataSetChanged()
            }
        }
    }

    /**
     * Re-marks both preset rows from cacheBean.selectTimeType after the source changes, since the
     * visible row switches.
     */
    private fun updateTimeStatus() {
        timeYunListAdapter?.let {
            it.list?.let {
                it.forEach {
                    it.isSelected = it.index == cacheBean.selectTimeType
                }
            }
            it.notifyDataSetChanged()
        }

        timeListAdapter?.let {
            it.list?.let {
                it.forEach {
                    it.isSelected = it.index == cacheBean.selectTimeType
                }
            }
            it.notifyDataSetChanged()
        }
    }

    /**
     * Only true does anything: it unselects every cloud preset tag when a custom range is shown.
     */
    private fun setYunCustomTimeSelected(isSelected: Boolean) {
        if (isSelected) {
            timeYunListAdapter?.let {
                it.list?.let {
                    it.forEach {
                        it.isSelected = false
                    }
                }
                it.notifyDataSetChanged()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                selectCallback.onCancel()
            }
            // Validation by source: question types are required for all sources, and source 1 also
            // requires at least one scene; the first failure shows a toast and stops.
            R.id.tv_finish -> {//保存筛选条件
                if (cacheBean.appFrom == 0 || cacheBean.appFrom == 2) {
                    if (cacheBean.questionTypeList.isNullOrEmpty()) {
                        ToastUtils.showShort("请选择题型")
                        return
                    }
                } else if (cacheBean.appFrom == 1) {
                    if (cacheBean.questionTypeList.isNullOrEmpty()) {
                        ToastUtils.showShort("请选择题型")
                        return
                    }

                    if (cacheBean.doScene.isNullOrEmpty()) {
                        ToastUtils.showShort("请选择做题场景")
                        return
                    }
                } else {
                    if (cacheBean.questionTypeList.isNullOrEmpty()) {
                        ToastUtils.showShort("请选择题型")
                        return
                    }
                }
                // saveSelections runs first, so the callback's onSaveBeforeFinish sees cacheBean
                // before the clone is taken and given to onFinish.
                saveSelections()
                val clone = CommonUtils.clone(cacheBean) ?: SelectionsHistoryBean()
                // The clone becomes the confirmed selection that the next drawer open rebuilds
                // from.
                selectionsBean = clone
                selectCallback.onFinish(clone)
            }
            R.id.iv_calendar, R.id.iv_yun_calendar -> {//自定义日历
                LogUtils.d("自定义日历")
                // Clicks on either calendar button within 1000 ms, keyed by this class's simple
                // name, are refused with a toast.
                if (OnClickHelper.isFastDoubleClick(this.javaClass.simpleName, 1000)) {
                    ToastUtils.showToast("点击太快了")
                    return
                }
                val dialog = WrongTimeSelectDialog(mContext, 1)
                // The dialog is preset with the stored range only when it holds exactly a start
                // and an end.
                cacheBean.timeInterval?.let {
                    if (it.size == 2) {
                        dialog.setStartAndEnd(it[0], it[1])
                    }
                }
                dialog.setOnDialogClickListener(object : WrongTimeSelectDialog.OnTimeDialogClickListener {
                    override fun cancel(data: Any?) {
                        LogUtils.d("cancel")
                    }

                    // Confirming stores a custom range (-1) with the chosen bounds, reloads cloud
                    // homeworks for source 2, and rebinds the label, which also clears the preset
                    // tags.
                    override fun sure(startMs: Long, endMs: Long) {
                        cacheBean.selectTimeType = -1
                        cacheBean.timeInterval = longArrayOf(startMs, endMs)

                        if (cacheBean.appFrom == 2) {
                            refreshCloudHomeWorks()
                        }

                        bindTime()
                    }
                })
                dialog.show()
            }
            else -> {
                LogUtils.d("其他")
            }
        }
    }

    /**
     * Recomputes the interval for presets relative to now; -1 matches no branch, so a custom range
     * keeps its dialog bounds. Example: type 30 saved later still covers the 30 days before the
     * save.
     */
    private fun updateTime() {
        when (cacheBean.selectTimeType) {
            -2 -> {
                cacheBean.timeInterval = longArrayOf(0, System.currentTimeMillis())
            }
            7 -> {
                cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(7)
            }
            14 -> {
                cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(14)
            }
            30 -> {
                cacheBean.timeInterval = TimeUtils.getCurrentTimeIntervalOfPastDays(30)
            }
        }
    }

    /**
     * Only source 2 keeps the homeworks ticked in the list; other sources save an empty id list.
     */
    private fun saveSelections() {
        if (cacheBean.appFrom == 2) {
            val ids = contentView.findViewById<HistoryCloudHomeworkRecyclerView>(R.id.rv_history_cloud_homework).getSelectedHomeWorks()
            cacheBean.homeworkIds = ids
        } else {
            cacheBean.homeworkIds = ArrayList()
        }

        // Refreshing the interval here means a preset chosen long before finishing still ends at
        // the moment of saving.
        updateTime()
        selectCallback.onSaveBeforeFinish(cacheBean)
    }
}
