package com.xh.gqstu.review

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.practice.textViews
import com.xh.gqstu.review.model.ReviewPlanListHistoryViewModel
import com.xh.gqstu.review.ui.ReviewDetailActivity
import com.xh.gqstu.review.ui.ReviewPlanIntroduceActivity
import com.xh.gqstu.review.ui.ReviewPlanListActivity
import com.xh.gqstu.review.ui.ReviewPlanListHistoryActivity
import com.xh.gqstu.review.ui.ReviewSettingActivity
import com.xh.gqstu.review.ui.dialog.SetIntervalDialog
import com.xh.standin.StandInModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Review plan jobs against the seeded student 10086: today q1005 (数学) is due and q1003
 * (语文) was reviewed, tomorrow q1001 (数学) is due; earlier days hold four done reviews.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
class ReviewPlanTest : AppTest() {

    private val userId = "10086"

    // ---- overview

    @Test
    fun overviewShowsTodaysCountsAndTheComingDays() {
        val plan = Robolectric.buildActivity(ReviewPlanListActivity::class.java).setup().get()
        waitFor { text(plan, R.id.tv_wait_reviewed) == "1" && plan.reviewPlanAdapter.data.size == 2 }

        assertEquals("1", text(plan, R.id.tv_newly_add))
        assertEquals("1", text(plan, R.id.tv_had_reviewed))
        val start = plan.findViewById<Button>(R.id.btn_review)
        assertEquals("开始复习", start.text.toString())
        assertTrue(start.isEnabled)
        // Today 1 of 2 left, tomorrow 1 question.
        val today = StandInModel.startOfDay(System.currentTimeMillis())
        assertEquals(listOf(today, today + StandInModel.DAY), plan.reviewPlanAdapter.data.map { it.dateTime })
        assertEquals(listOf(2, 1), plan.reviewPlanAdapter.data.map { it.reviewCount })
        assertEquals(listOf(1, 1), plan.reviewPlanAdapter.data.map { it.needReviewCount })

        // "Start" opens today's review.
        start.performClick()
        val opened = shadowOf(plan).nextStartedActivity
        assertEquals(ReviewDetailActivity::class.java.name, opened.component?.className)
        assertEquals(today, StandInModel.startOfDay(opened.getLongExtra(ReviewDetailActivity.REVIEW_DETAIL_TIME, -1)))

        // The header leads to the history, the settings and the introduction.
        plan.findViewById<View>(R.id.iv_review_list).performClick()
        assertEquals(ReviewPlanListHistoryActivity::class.java.name, shadowOf(plan).nextStartedActivity.component?.className)
        plan.findViewById<View>(R.id.iv_shezhi).performClick()
        assertEquals(ReviewSettingActivity::class.java.name, shadowOf(plan).nextStartedActivity.component?.className)
    }

    // ---- history

    @Test
    fun historyPagesThroughEarlierDays() {
        // 20 more done days before the seeded three: a page of 20 and one of 3.
        for (daysAgo in 10..29) {
            addReview("q1002", 2, dueInDays = -daysAgo, reviewed = true)
        }
        val history = Robolectric.buildActivity(ReviewPlanListHistoryActivity::class.java).setup().get()
        val adapter = history.reviewPlanAdapter
        waitFor { adapter.data.size == 20 }
        // Latest first: yesterday has nothing, 4 days ago q1002 and q1003 were both done.
        val today = StandInModel.startOfDay(System.currentTimeMillis())
        assertEquals(today - 4 * StandInModel.DAY, adapter.data[0].dateTime)
        assertEquals(2, adapter.data[0].reviewedCount)

        // Scrolled to the end, the screen asks for the next page and appends it.
        ViewModelProvider(history)[ReviewPlanListHistoryViewModel::class.java].getNextPage()
        waitFor { adapter.data.size == 23 }
        assertEquals(today - 29 * StandInModel.DAY, adapter.data.last().dateTime)
    }

    @Test
    fun historyShowsUndoneDaysAndAFailedRequest() {
        addReview("q1002", 2, dueInDays = -2, reviewed = false)
        val history = Robolectric.buildActivity(ReviewPlanListHistoryActivity::class.java).setup().get()
        waitFor { rows(history, R.id.rc_content).size == 4 }
        val undone = rows(history, R.id.rc_content)[0]
        assertEquals("未复习", undone.findViewById<TextView>(R.id.tv_should_review).text.toString())
        assertEquals("1题", undone.findViewById<TextView>(R.id.tv_count).text.toString())
        assertEquals("复习完成", rows(history, R.id.rc_content)[1].findViewById<TextView>(R.id.tv_should_review).text.toString())

        // The server knows no such student: pull-to-refresh ends with its message.
        System.setProperty("xh.user.id", "99999")
        try {
            com.xh.common.manager.UserManager.getInstance().init()
            history.onRefresh()
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("学生不存在: 99999", ShadowToast.getTextOfLatestToast())
            assertEquals(4, rows(history, R.id.rc_content).size)
        } finally {
            System.clearProperty("xh.user.id")
            com.xh.common.manager.UserManager.getInstance().init()
        }
    }

    // ---- interval settings

    @Test
    fun settingsShowEachSubjectsNodesAndSaveNewOnes() {
        bootstrap()
        val setting = Robolectric.buildActivity(ReviewSettingActivity::class.java).setup().get()
        waitFor { setting.adapter.data.size == 4 }
        assertEquals(listOf("语文", "数学", "英语"), setting.adapter.data.take(3).map { it.subjectName })
        assertEquals(listOf(5, 5, 5, 5), setting.adapter.data.map { it.reviewCount })

        // 数学: all five nodes are ticked; untick them all and confirm: refused.
        tap(setting.adapter, 1)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = setting.supportFragmentManager.fragments.filterIsInstance<SetIntervalDialog>().single()
        assertEquals(listOf(true, true, true, true, true), dialog.adapter.data.map { it.isSelect })
        for (i in 0 until 5) {
            tap(dialog.adapter, i)
        }
        dialog.confirm!!.performClick()
        assertEquals("至少选择一个复习节点", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(1, 2, 3, 4, 5), server.model().reviewNodes(userId, 2))

        // Tick "1天后" and "7天后": they become the first and second review, and are saved.
        tap(dialog.adapter, 0)
        tap(dialog.adapter, 2)
        assertEquals("第2次复习", dialog.adapter.data[2].numCount)
        later()
        dialog.confirm!!.performClick()
        waitFor { setting.adapter.data[1].reviewCount == 2 }
        assertEquals(listOf(1, 3), server.model().reviewNodes(userId, 2))
        assertEquals(listOf(1, 3), setting.adapter.data[1].selectedNode)
        assertFalse(dialog.isAdded)
    }

    // ---- introduction

    @Test
    fun introductionOpensFromThePlanAndCloses() {
        val plan = Robolectric.buildActivity(ReviewPlanListActivity::class.java).setup().get()
        plan.findViewById<View>(R.id.iv_introduce).performClick()
        val intent = shadowOf(plan).nextStartedActivity
        val intro = Robolectric.buildActivity(ReviewPlanIntroduceActivity::class.java, intent).setup().get()
        assertTrue(texts(intro.window.decorView).any { it.startsWith("复习计划按照遗忘曲线") })
        intro.findViewById<View>(R.id.iv_exit).performClick()
        assertTrue(intro.isFinishing)
    }

    // ---- helpers

    /** A review of the question in the server's plan, due dueInDays from today. */
    private fun addReview(questionId: String, subjectId: Int, dueInDays: Int, reviewed: Boolean) {
        val model = server.model()
        synchronized(model) {
            model.reviews(userId).add(StandInModel.Review().apply {
                id = model.nextId().toString()
                studentId = userId.toLong()
                this.questionId = questionId
                this.subjectId = subjectId
                reviewTime = StandInModel.startOfDay(System.currentTimeMillis()) + dueInDays * StandInModel.DAY
                addTime = reviewTime - StandInModel.DAY
                reviewedTime = if (reviewed) reviewTime + 1000 else null
            })
        }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Lets the app's guard against double taps pass (it ignores a second tap within 500 ms). */
    private fun later() = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    /** A tap on a row of the list, as the adapter hands it to the screen. */
    private fun tap(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, position: Int) {
        adapter.getOnItemClickListener()!!.onItemClick(adapter, View(app), position)
    }

    private fun rows(activity: Activity, id: Int): List<View> = rows(activity.findViewById<RecyclerView>(id))

    /** The rows of a list, all laid out. */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1280, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun texts(view: View): List<String> = textViews(view).map { it.text.toString() }
}
