/*
 * Loads three kinds of learning statistics for the current user and publishes them through
 * LiveData for the UI to observe. Each public method launches a coroutine in viewModelScope and
 * builds a path from UserManager's userId. It runs ClassPracticeApiImpl.requestSync on the IO
 * dispatcher, then resumes in the scope to publish the result. Weekly and mastery results are set
 * directly on success and left untouched on failure. Situation results pass through
 * dealQuestionList, which turns two parallel per-day question lists into points for a line chart.
 */
package com.xh.gqstu.statistic.viewmodel

import android.annotation.SuppressLint
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.xh.common.base.BaseVM
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.response.ResponseBean
import com.xh.common.util.ToastUtils
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.statistic.bean.PieChartBean
import com.xh.gqstu.statistic.bean.QuestionList
import com.xh.gqstu.statistic.bean.StudentDataStatisticWorkBean
import com.xh.gqstu.statistic.bean.WeekStatisticBean
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.xh.android.utils.ToastUtils as AndroidToastUtils

class StuSituationStatisticsViewModel : BaseVM() {

    val weekStatisticLd = MutableLiveData<WeekStatisticBean>()//学情周统计数据
    val pieDataLd = MutableLiveData<PieChartBean>()//学生知识点掌握饼图数据
    /**
     * Only dealQuestionList writes this, always through postValue; an empty list is posted to
     * clear the chart.
     */
    val treeBeans = MutableLiveData<List<StudentDataStatisticWorkBean.TrendBean>>()//折线图数据

    /**
     * 获取学情统计结果
     */
    fun getStatistic() {
        viewModelScope.launch {
            val userId = UserManager.getInstance().userId
            val url = String.format(Locale.getDefault(), "/api/v1/statistics/user/%s/week/statistic", userId)
            val responseBean: ResponseBean<WeekStatisticBean> = withContext(Dispatchers.IO) {
                ClassPracticeApiImpl.requestSync(
                    "GET", "SA101018", url,
                    null, null, WeekStatisticBean::class.java
                )
            }
            // On failure nothing is published and no message is shown, so observers keep whatever
            // weekly data they had.
            if (responseBean.isSuccess) {
                weekStatisticLd.value = responseBean.data
            }
        }
    }


    /**
     * 获取学生掌握知识点的统计信息
     * @param subjectId 为空或为0时不按学科筛选
     */
    fun getSelectSubject(subjectId: Int? = null) {
        viewModelScope.launch {
            val userId = UserManager.getInstance().userId
            val url = String.format(Locale.getDefault(), "/api/v1/statistics/user/%s/mastery/statistic", userId)
            val responseBean: ResponseBean<PieChartBean> = withContext(Dispatchers.IO) {
                // A null or 0 subjectId yields a null parameter map and so an unfiltered request;
                // for example 3 yields a map of "subjectId" to "3".
                val map = subjectId?.let {
                    if (subjectId != 0) {
                        mapOf("subjectId" to "$subjectId")
                    } else {
                        null
                    }
                }
                //请求
                ClassPracticeApiImpl.requestSync(
                    "GET", "SA101018", url,
                    map, null, PieChartBean::class.java
                )
            }
            if (responseBean.isSuccess) {
                pieDataLd.value = responseBean.data
            }
        }

    }

    /**
     * 获取学情统计信息
     * @param startTime 起始部分时间戳
     * @param endTime 结束部分时间戳
     */

    @SuppressLint("LogNotTimber")
    fun getSituationStatistic(startTime: Long, endTime: Long) {
        viewModelScope.launch {
            val userId = UserManager.getInstance().userId
            // Both timestamps go into the query string as plain decimal numbers, e.g. 1000 and
            // 2000 give "?startTime=1000&endTime=2000".
            val url = String.format(
                Locale.getDefault(),
                "/api/v1/statistics/user/%s/learning/situation/statistic?startTime=%s&endTime=%s",
                userId,
                startTime,
                endTime
            )

            val responseBean: ResponseBean<QuestionList> = withContext(Dispatchers.IO) {
                //请求
                ClassPracticeApiImpl.requestSync(
                    "GET", "SA101018", url,
                    null, null, QuestionList::class.java
                )
            }
            // Unlike the other two requests, a failure here is shown to the user with the server
            // message and logged with its code.
            if (responseBean.isSuccess) {
                dealQuestionList(responseBean.data)
            } else {
                AndroidToastUtils.showLong(responseBean.msg)
                Log.d("xhhyj", "获取学情统计失败,code:${responseBean.code},msg:${responseBean.msg}")
            }
        }
    }


    /**
     * 处理成布局数据
     */
    @SuppressLint("SimpleDateFormat")
    private fun dealQuestionList(questions: QuestionList?) {
        // A null result or an empty collectDayQuestionList empties the chart, so it does not keep
        // the previous range's trend.
        if (questions != null && !questions.collectDayQuestionList.isNullOrEmpty()) {
            try {
                val arrayList = arrayListOf<StudentDataStatisticWorkBean.TrendBean>()
                // The loop length comes from collectDayQuestionList alone, and
                // repeatLearnQuestionList is read at the same index, so it must be at least as
                // long or the catch below is reached.
                for (i in 0 until questions.collectDayQuestionList.size) {
                    val questionStandard = questions.collectDayQuestionList[i]
                    val questionAvg = questions.repeatLearnQuestionList[i]
                    val trendBean = StudentDataStatisticWorkBean.TrendBean()
                    // A missing questionCount becomes -1f; a day with counts 5 and null gives
                    // standardScore 5.0 and avgStandardScore -1.0.
                    trendBean.standardScore =
                        questionStandard.questionCount?.toFloat() ?: -1f
                    trendBean.avgStandardScore = questionAvg.questionCount?.toFloat() ?: -1f
                    // The label uses only the collect-list entry's dateTime; a null dateTime
                    // formats epoch millisecond 0.
                    trendBean.date = TimeUtils.formatTimeToMonthDate(
                        Date(questionStandard.dateTime ?: 0L),
                        "MM.dd"
                    )
                    arrayList.add(trendBean)
                }
                // postValue hands the list to the main thread later, so a second post before
                // delivery replaces this one.
                treeBeans.postValue(arrayList)
            } catch (e: Exception) {
                // Any exception while building points shows a toast and leaves treeBeans with its
                // previous value.
                e.printStackTrace()
                ToastUtils.showLong("数据解析错误")
            }
        } else {
            treeBeans.postValue(emptyList())
        }
    }

}
