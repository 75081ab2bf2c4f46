/*
 * Shows a student's learning statistics: a row of subject tabs, a mastery pie chart, three period
 * counters and a chart widget, all filled from view model LiveData. initView builds the tabs,
 * selects week mode and asks the view model for data. initListener wires the tabs, the week and
 * month buttons and the arrow buttons, and observes the results. curType and curTime hold the
 * period being shown: changeTimeType resets them and changeDate steps them. Each path ends by
 * recomputing the arrows' enabled state and calling getSituationStatistic with the period's start
 * and end from TimeUtils.
 */
package com.xh.gqstu.statistic.ui

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.tabs.TabLayout
import com.xh.common.base.BaseVmActivity
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.util.TimeUtil
import com.xh.common.utils.TimeUtils
import com.xh.common.widget.alpha.AlphaImageView
import com.xh.common.widget.alpha.AlphaTextView
import com.xh.gqstu.R
import com.xh.gqstu.statistic.bean.StudentDataType
import com.xh.gqstu.statistic.helper.PieChartHelper
import com.xh.gqstu.statistic.viewmodel.StuSituationStatisticsViewModel
import com.xh.gqstu.statistic.widget.ChartWidget
import com.xh.imaging.call.OnShakeClickListener
import com.xh.questiontype.ext.ViewExt
import java.util.Date

/**
 * 学生学情统计页面
 */
class StuSituationStatisticsActivity : BaseVmActivity<StuSituationStatisticsViewModel>() {
    val tabLayout by lazy { findViewById<TabLayout>(com.xh.study_helper.R.id.tabLayout) }
    val back by lazy {
        findViewById<ImageView>(com.xh.study_helper.R.id.iv_exit)
    }//返回

    val tvEmploy by lazy { findViewById<TextView>(R.id.tv_employ) }//新收录
    val tvWrongReviewed by lazy { findViewById<TextView>(R.id.tv_wrong_reviewed) }//新订正
    val tvAddReviewedPlan by lazy { findViewById<TextView>(R.id.tv_add_reviewed_plan) }//新巩固

    val pieChart by lazy { findViewById<PieChart>(R.id.pie_chart) }
    val flEmpty by lazy { findViewById<FrameLayout>(R.id.fl_empty) }

    val pieChartHelper by lazy { PieChartHelper() }

    val map = mapOf(
        Pair("完全掌握", 32),
        Pair("生疏", 12),
        Pair("基本掌握", 8),
        Pair("不懂", 1)
    )

    override fun getLayoutResId(): Int {
        return R.layout.activity_stu_situation_statistics
    }

    /**
     * 界面数据初始化
     */
    override fun initView() {
        super.initView()
        // 添加 tabLayout中的标签
        val arrayList: List<Int>? = MmkvUtils.getSubjectIdList()
        // Null when no subject id list is stored; then only the 全部 tab is added.
        val gradeList =
            arrayList?.let { DictionaryHelper.getDictionaryList(it, "subject") }
        tabLayout.run {
            // The 全部 tab carries tag 0, which getSelectSubject receives when it is selected; its
            // text is bolded here directly.
            addTab(newTab().apply {
                text = "全部"
                tag = 0
                setBold(this, true)
            })
            gradeList?.forEach { school ->
                addTab(newTab().apply {
                    // onTabSelected reads this tag back with `as Int`, so school.id must box to
                    // Int or selecting the tab throws ClassCastException.
                    tag = school.id
                    text = school.name
                })
            }
        }
        // curType starts at -1, so this first call passes the same-type guard and loads the
        // current week.
        changeTimeType(TIME_WEEK)

        pieChartHelper.initPieChart(pieChart)
        mViewModel.getStatistic()
        mViewModel.getSelectSubject()
    }

    /**
     * 事件监听
     */
    override fun initListener() {
        super.initListener()
        with(ViewExt) {
            back.onClick {
                finish()
            }
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                setBold(tab, true)
                // The tag is 0 for 全部 or the subject id set when the tab was built.
                mViewModel.getSelectSubject(tab.tag as Int)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // The unselected tab's text is rebuilt with a normal-weight span, so only the
                // selected tab stays bold.
                setBold(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })

        // 本周
        findViewById<AlphaTextView>(R.id.tv_week)?.setOnClickListener(object : OnShakeClickListener(200) {
            override fun onViewClick(view: View) {
                changeTimeType(TIME_WEEK)
            }
        })

        // 本月
        findViewById<AlphaTextView>(R.id.tv_month)?.setOnClickListener(object : OnShakeClickListener(200) {
            override fun onViewClick(view: View) {
                changeTimeType(TIME_MONTH)
            }
        })

        // 右侧时间切换
        val ivRight = findViewById<AlphaImageView>(R.id.iv_right)
        ivRight.setOnClickListener(object : OnShakeClickListener(200) {
            override fun onViewClick(view: View) {
                changeDate(true)
            }
        })

        // 左侧时间切换
        val ivLeft = findViewById<AlphaImageView>(R.id.iv_left)
        ivLeft.setOnClickListener(object : OnShakeClickListener(200) {
            override fun onViewClick(view: View) {
                changeDate(false)
            }
        })

        // Each mastery count gets a display name by matching its masteryId, as a string, against
        // the label list cached under KEY_MASTERY. Counts with no matching label are dropped, and
        // when two entries map to the same name the later count overwrites the earlier one.
        mViewModel.pieDataLd.observe(this) { data ->
            val labelInfoList = MmkvUtils.getLabelInfoDtoList("KEY_MASTERY")
            val hashMap = hashMapOf<String, Int>()
            data.masteryInfoDtoList.forEach { dto ->
                labelInfoList?.labelList?.forEach {
                    if (it.labelId == dto.masteryId.toString()) {
                        hashMap[it.labelName] = dto.count
                    }
                }
            }
            // With no matches the chart keeps its previous data, and setEmptyVisible hides it
            // instead.
            if (hashMap.isNotEmpty()) {
                pieChartHelper.setData(hashMap)
            }

            setEmptyVisible(hashMap.isEmpty())
        }

        // These three counters belong to the period last requested through getSituationStatistic.
        mViewModel.weekStatisticLd.observe(this) {
            tvEmploy.text = it.collectQuestionNum.toString()
            tvAddReviewedPlan.text = it.addRepeatLearnQuestionNum.toString()
            tvWrongReviewed.text = it.reviewedQuestionNum.toString()
        }

        val mChartWidget = findViewById<ChartWidget>(R.id.mChartWidget)
        mViewModel.treeBeans.observe(this) {
            mChartWidget?.setStuData(it, StudentDataType.TYPE_STANDARD)
        }
    }

    // 数据为空时
    private fun setEmptyVisible(isEmpty: Boolean) {
        // Exactly one of the empty view and the chart is visible at a time.
        flEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        pieChart.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    private fun setBold(tab: TabLayout.Tab, bold: Boolean) {
        // Text is rebuilt from the tab's current text, so any earlier span is discarded; a tab
        // whose text is null becomes the string "null" under Kotlin's nullable toString.
        val text = tab.text.toString().trim()
        val spannable = SpannableString(text)
        val textStyleSpan =
            StyleSpan(if (bold) Typeface.BOLD else Typeface.NORMAL)
        // The span covers the whole text; for an empty string it covers nothing.
        spannable.setSpan(textStyleSpan, 0, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tab.text = spannable
    }

    /**
     * A value of -1 means no mode is set yet, which lets the first changeTimeType call proceed.
     */
    var curType: Int = -1//当前显示时间的类型
    /**
     * Any instant inside the shown week or month; TimeUtils derives the period's bounds from it.
     */
    var curTime: Long = System.currentTimeMillis()//当前显示的时间

    /**
     * 按周、月切换时间
     * @param next true表示至下一周/月，false表示至上一周/月
     */
    private fun changeDate(next: Boolean) {
        // Any type other than TIME_WEEK is handled as month.
        if (curType == TIME_WEEK) {
            if (next) {
                // This steps by exactly the amount the previous-week branch subtracts. Going back
                // n weeks and forward n weeks therefore returns to the starting instant, which
                // lets onWeekChanged's isToday check recognise the current week again.
                curTime += (86400000L) * 7
                onWeekChanged()
            } else {
                curTime -= (86400000L * 7) //上一周
                onWeekChanged()
            }
        } else {
            onMonthChanged(next)
        }
    }

    //按周切换后刷新布局
    private fun onWeekChanged() {
        // This checks the day, not the week: it is true only when curTime falls on today, which
        // holds after stepping back and forward from the value set by changeTimeType.
        if (TimeUtil.isToday(Date(curTime))) {
            findViewById<TextView>(R.id.tv_time_title)?.text = "本周"
            findViewById<TextView>(R.id.tv_time_detail)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_time_detail)?.text =
                TimeUtils.getWeekTimeInterval(curTime)
            // Disabled so the user cannot move past the current week.
            findViewById<AlphaImageView>(R.id.iv_right).setEnabled(false)
        } else {
            findViewById<TextView>(R.id.tv_time_title)?.text =
                TimeUtils.getWeekTimeInterval(curTime)
            findViewById<TextView>(R.id.tv_time_detail)?.visibility = View.GONE
            findViewById<AlphaImageView>(R.id.iv_right).setEnabled(true)
        }
        val timeFrame = TimeUtils.getWeekTimeFrame(Date(curTime))//传入某一周
        // The left arrow stays enabled only while the week's start is after the fixed cutoff.
        findViewById<AlphaImageView>(R.id.iv_left).setEnabled(timeFrame.first > 1672588800000L)//起始时间不晚于1月2日时灰掉左箭头
        // Requests statistics from the start to the end of the week containing curTime.
        mViewModel?.getSituationStatistic(timeFrame.first, timeFrame.second)
    }

    //按月切换后刷新布局
    private fun onMonthChanged(next: Boolean) {
        if (next) {
            //变化后是否是本月
            curTime = TimeUtils.getNextMonthTime(Date(curTime))
            // The months are compared by their yyyyM text, so any instant within the current month
            // counts as 本月.
            if (TextUtils.equals(
                            TimeUtils.getYyyyMFormat(Date(curTime)),
                            TimeUtils.getYyyyMFormat(Date())
                    )
            ) {
                findViewById<TextView>(R.id.tv_time_title)?.text = "本月"
                findViewById<TextView>(R.id.tv_time_detail)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_time_detail)?.text =
                    TimeUtils.getYyyyMFormat(Date())
                findViewById<AlphaImageView>(R.id.iv_right).setEnabled(false)
            } else {
                findViewById<TextView>(R.id.tv_time_title)?.text =
                    TimeUtils.getYyyyMFormat(Date(curTime))
                findViewById<TextView>(R.id.tv_time_detail)?.visibility =
                    View.GONE
                findViewById<AlphaImageView>(R.id.iv_right).setEnabled(true)
            }
        } else {
            // Stepping back can never reach the current month, so the right arrow is always
            // re-enabled here.
            curTime = TimeUtils.getLastMonthTime(Date(curTime))
            findViewById<TextView>(R.id.tv_time_title)?.text =
                TimeUtils.getYyyyMFormat(Date(curTime))
            findViewById<TextView>(R.id.tv_time_detail)?.visibility =
                View.GONE
            findViewById<AlphaImageView>(R.id.iv_right).setEnabled(true)
        }
        val timeFrame = TimeUtils.getMonthTimeFrame(Date(curTime)) //传入某一个月
        // The month check uses a different cutoff constant from the week check.
        findViewById<AlphaImageView>(R.id.iv_left).setEnabled(timeFrame.first > 1672502400000L) //  控制1月1日及前面时间的左箭头
        // Requests statistics from the start to the end of the month containing curTime.
        mViewModel?.getSituationStatistic(timeFrame.first, timeFrame.second)
    }

    //切换按周或者按月时间
    private fun changeTimeType(type: Int) {
        // Re-tapping the active mode does nothing and keeps the current offset; switching modes
        // resets to the present.
        if (curType == type) return

        curType = type
        curTime = System.currentTimeMillis()

        // The present is the newest period, so right is disabled and left enabled, without the
        // cutoff check that onWeekChanged and onMonthChanged apply.
        findViewById<AlphaImageView>(R.id.iv_right).setEnabled(false)
        findViewById<AlphaImageView>(R.id.iv_left).setEnabled(true)
        if (type == TIME_WEEK) {
            findViewById<AlphaTextView>(R.id.tv_week).background =
                ContextCompat.getDrawable(this, R.drawable.bg_situation_statistics_time_sel)
            findViewById<AlphaTextView>(R.id.tv_week).setTextColor(
                    ContextCompat.getColor(this, R.color.color_CC000000))
            findViewById<AlphaTextView>(R.id.tv_month).background = null
            findViewById<AlphaTextView>(R.id.tv_month).setTextColor(
                    ContextCompat.getColor(this, R.color.color_66000000))

            findViewById<TextView>(R.id.tv_time_title)?.text = "本周"
            findViewById<TextView>(R.id.tv_time_detail)?.text =
                    TimeUtils.getWeekTimeInterval(curTime)
            val weekTimeFrame = TimeUtils.getWeekTimeFrame(Date(curTime))

            mViewModel?.getSituationStatistic(weekTimeFrame.first, weekTimeFrame.second)
        } else {
            findViewById<AlphaTextView>(R.id.tv_week).background = null
            findViewById<AlphaTextView>(R.id.tv_week).setTextColor(
                    ContextCompat.getColor(this, R.color.color_66000000))

            findViewById<AlphaTextView>(R.id.tv_month).background =
                ContextCompat.getDrawable(this, R.drawable.bg_situation_statistics_time_sel)
            findViewById<AlphaTextView>(R.id.tv_month).setTextColor(
                    ContextCompat.getColor(this, R.color.color_CC000000))

            findViewById<TextView>(R.id.tv_time_title)?.text = "本月"
            // The label is taken from Date(), which matches curTime after the reset above.
            findViewById<TextView>(R.id.tv_time_detail)?.text =
                    TimeUtils.getYyyyMFormat(Date())
            val monthTimeFrame = TimeUtils.getMonthTimeFrame(Date(curTime))
            mViewModel?.getSituationStatistic(monthTimeFrame.first, monthTimeFrame.second)
        }
    }

    /**
     * Within this class, curType only ever holds these two values besides its initial -1.
     */
    companion object {
        val TIME_WEEK = 0
        val TIME_MONTH = 1
    }
}
