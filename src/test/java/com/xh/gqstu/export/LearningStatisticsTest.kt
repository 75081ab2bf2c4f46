package com.xh.gqstu.export

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.statistic.ui.StuSituationStatisticsActivity
import com.xh.gqstu.statistic.viewmodel.StuSituationStatisticsViewModel
import com.xh.common.utils.TimeUtils
import android.widget.TextView
import com.xh.xhcore.common.http.XHMicroServer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Date

class LearningStatisticsTest : AppTest() {

    @Test
    fun weekMonthAndSubjectTabs() {
        // Two questions collected now; the student's other ones a month ago.
        val now = System.currentTimeMillis()
        server.model().collects("10086").forEach {
            val id = it.get("questionId").asString
            it.addProperty("createTime", if (id == "q1001" || id == "q1002") now else now - 40 * 86_400_000L)
        }
        val main = startApp()

        // The home screen's top icon shows and starts it.
        val top = main.findViewById<View>(R.id.iv_top)
        assertTrue(top.isShown)
        top.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(StuSituationStatisticsActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(StuSituationStatisticsActivity::class.java, intent).setup().get()
        val vm = ViewModelProvider(activity).get(StuSituationStatisticsViewModel::class.java)
        waitFor { activity.tvEmploy.text.toString() == "2" }
        // All subjects: mastery 1 (q1001, q1003, q1004) and mastery 2 (q1002, q1005).
        waitFor { activity.pieChart.data?.dataSet?.entryCount == 2 }
        assertEquals(View.GONE, activity.flEmpty.visibility)
        waitFor { vm.treeBeans.value?.size == 7 }
        assertEquals(2f, vm.treeBeans.value!!.sumOf { it.standardScore.toDouble() }.toFloat(), 0f)

        // A subject tab with no collected questions shows the empty view.
        val science = (0 until activity.tabLayout.tabCount).map { activity.tabLayout.getTabAt(it)!! }
            .first { it.tag == 4 }
        science.select()
        waitFor { activity.flEmpty.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.pieChart.visibility)
        assertEquals("4", server.received().last { it.path.endsWith("/mastery/statistic") }.query["subjectId"])

        // Switching to the month reloads the figures for the whole month.
        activity.findViewById<View>(R.id.tv_month).performClick()
        val month = TimeUtils.getMonthTimeFrame(Date(now))
        waitFor { server.received().any { it.query["startTime"] == month.first.toString() } }
        val situation = server.received().last { it.path.endsWith("/learning/situation/statistic") }
        assertEquals(month.first.toString(), situation.query["startTime"])
        waitFor { vm.treeBeans.value?.size == ((month.second - month.first + 1) / 86_400_000L).toInt() }
    }

    @Test
    fun pagingBackAWeekReloadsAndAFailedRequestShowsTheFailure() {
        assertNull(bootstrap())
        val activity = Robolectric.buildActivity(StuSituationStatisticsActivity::class.java,
            Intent(app, StuSituationStatisticsActivity::class.java)).setup().get()
        val vm = ViewModelProvider(activity).get(StuSituationStatisticsViewModel::class.java)
        val title = activity.findViewById<TextView>(R.id.tv_time_title)
        waitFor { vm.treeBeans.value?.size == 7 }

        // The left arrow shows last week, whose days the chart then holds.
        val lastWeek = TimeUtils.getWeekTimeFrame(Date(System.currentTimeMillis() - 7 * 86_400_000L))
        val lastMonday = TimeUtils.formatTimeToMonthDate(Date(lastWeek.first), "MM.dd")
        activity.findViewById<View>(R.id.iv_left).performClick()
        waitFor { vm.treeBeans.value?.first()?.date == lastMonday }
        assertEquals(TimeUtils.getWeekTimeInterval(lastWeek.first).toString(), title.text.toString())
        assertTrue(activity.findViewById<View>(R.id.iv_right).isEnabled)

        // Back to this week with the server unreachable: the failure is shown and the chart stays.
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, "http://127.0.0.1:1")
        val toasts = ShadowToast.shownToastCount()
        activity.findViewById<View>(R.id.iv_right).performClick()
        waitFor { ShadowToast.shownToastCount() > toasts }
        assertEquals("本周", title.text.toString())
        assertFalse(activity.findViewById<View>(R.id.iv_right).isEnabled)
        assertEquals(lastMonday, vm.treeBeans.value!!.first().date)

        // A week without daily entries empties the chart instead of keeping another week's trend.
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, server.url())
        Thread.sleep(250) // an arrow takes one tap per 200 ms
        server.router().get("/api/v1/statistics/user/{u}/learning/situation/statistic") {
            JsonObject().apply { add("collectDayQuestionList", JsonArray()) }
        }
        activity.findViewById<View>(R.id.iv_left).performClick()
        waitFor { vm.treeBeans.value?.isEmpty() == true }
    }
}
