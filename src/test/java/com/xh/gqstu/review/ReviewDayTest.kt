/*
 * Exercises today's review screen and the single-question review screens against the server model
 * seeded for student 10086. Tests add reviews to the model through addReview, open today's
 * ReviewDetailActivity, switch to the 数学 tab, tick rows in batch mode and complete or remove them.
 * They then check the adapter's data, the toasts, and the model's records through doneToday. Rows
 * are read only after rows forces a measure and layout of the RecyclerView, so child views exist
 * even though nothing is drawn. Every edit and read of the shared model is done under its lock,
 * because requests are served while the test runs.
 */
package com.xh.gqstu.review

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.review.ui.ReviewDetailActivity
import com.xh.gqstu.review.ui.ReviewDetailOfflineActivity
import com.xh.gqstu.review.ui.ReviewDetailOnlineActivity
import com.xh.gqstu.review.ui.ReviewPlanListActivity
import com.xh.standin.StandInModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Review plan jobs: one day's review and reviewing single questions, against the seeded
 * student 10086 (today: q1005 数学 due, q1003 语文 reviewed) after the app's start sync.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
class ReviewDayTest : AppTest() {

    /**
     * Kept as a string for the model's lookups and converted to a Long for studentId.
     */
    private val userId = "10086"

    // ---- one day's review

    @Test
    fun dayReviewCompletesAndRemovesQuestionsOfASubject() {
        // Runs the app's start sync before any screen opens.
        bootstrap()
        // Subject 2 puts q1002 in the 数学 tab, as the next wait shows.
        addReview("q1002", 2)
        val day = openToday()
        val adapter = day.adapter
        val tabs = day.findViewById<TabLayout>(R.id.tabLayout)
        // The 语文 tab is first and selected when the screen opens, so it shows only q1003.
        waitFor { tabs.tabCount == 2 && adapter.data.map { it.questionId } == listOf("q1003") }
        assertEquals(listOf("语文", "数学"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // 数学: both questions are fetched into the local store.
        tabs.getTabAt(1)!!.select()
        // q1005 was seeded and q1002 added after it, and the list keeps that order.
        waitFor { adapter.data.map { it.questionId } == listOf("q1005", "q1002") }
        // Opening the tab stored q1002's content locally.
        assertNotNull(QuestionContentHelper.queryQuestionContentById("q1002"))

        // Complete q1005 in a batch.
        click(day, R.id.tv_batch)
        assertEquals(View.VISIBLE, day.findViewById<View>(R.id.cl_bottom).visibility)
        // Row 0 is q1005, the only one ticked.
        checkRow(day, 0)
        assertTrue(day.findViewById<View>(R.id.tv_complete_review).isEnabled)
        click(day, R.id.tv_complete_review)
        // A completed question stays in the list with reviewed set to 1.
        waitFor { adapter.data.firstOrNull { it.questionId == "q1005" }?.reviewed == 1 }
        assertEquals("已完成复习", ShadowToast.getTextOfLatestToast())

        // Take q1002 out of the plan ("only the checked ones").
        later()
        // later() has just run, so this second tap on tv_batch is not dropped by the double-tap
        // guard.
        click(day, R.id.tv_batch)
        // Row 1 is q1002, the question being removed.
        checkRow(day, 1)
        click(day, R.id.tv_remove_review)
        // Removal asks for confirmation in a dialog before anything is sent.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        // Only the reviewed q1005 is left in the 数学 tab.
        waitFor { adapter.data.map { it.questionId } == listOf("q1005") }
        assertEquals("移出复习计划成功", ShadowToast.getTextOfLatestToast())

        // The overview follows: nothing left today, two reviewed, "start" can't be pressed.
        val plan = Robolectric.buildActivity(ReviewPlanListActivity::class.java).setup().get()
        // Two reviewed means the seeded q1003 plus q1005 done above.
        waitFor { text(plan, R.id.tv_had_reviewed) == "2" }
        assertEquals("0", text(plan, R.id.tv_wait_reviewed))
        assertEquals("已完成今天复习", plan.findViewById<Button>(R.id.btn_review).text.toString())
        assertFalse(plan.findViewById<Button>(R.id.btn_review).isEnabled)
    }

    @Test
    fun completingAReviewTheServerNoLongerHasFails() {
        bootstrap()
        val day = openToday()
        openMath(day)
        waitFor { day.adapter.data.map { it.questionId } == listOf("q1005") }
        // Meanwhile q1005 left the plan elsewhere.
        synchronized(server.model()) {
            // Only the pending record of q1005 is dropped (reviewedTime null); any done records
            // are kept.
            server.model().reviews(userId).removeIf { it.questionId == "q1005" && it.reviewedTime == null }
        }
        click(day, R.id.tv_batch)
        checkRow(day, 0)
        click(day, R.id.tv_complete_review)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The toast carries the server's error code 4040.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("完成复习调用失败！code:4040"))
        // The row is still unreviewed, and the bottom bar is still visible, so batch mode stays on
        // after the failure.
        assertEquals(0, day.adapter.data.single().reviewed)
        assertEquals(View.VISIBLE, day.findViewById<View>(R.id.cl_bottom).visibility)
    }

    @Test
    fun rowUncheckedAfterSelectAllStaysOutOfTheBatchWhenScrolledBackIntoView() {
        bootstrap()
        // Six more 数学 reviews join the seeded q1005, which makes the 7 rows waited for next.
        listOf("q1002", "q2001", "q2002", "q2003", "q3001", "q3002").forEach { addReview(it, 2) }
        val day = openToday()
        openMath(day)
        waitFor { day.adapter.data.size == 7 }
        // The id is saved before the rows move, for the final check against the server.
        val unchecked = day.adapter.data[0].questionId!!

        // Select all, then take the first row out again.
        click(day, R.id.tv_batch)
        // The screen's own cb_check box ticks every row, and the next step unticks row 0.
        click(day, R.id.cb_check)
        checkRow(day, 0)
        scrollToEndAndBack(day)
        // After the rows are bound again, row 0's box still shows unticked.
        assertFalse(rows(day)[0].findViewById<CheckBox>(R.id.cb_check).isChecked)

        click(day, R.id.tv_complete_review)
        // Waits until q3002, one of the ticked rows, is recorded done on the server.
        waitFor { doneToday("q3002") }
        // The row that was unticked is not among those completed.
        assertFalse(doneToday(unchecked))
    }

    // ---- one question

    @Test
    fun onlineQuestionIsMarkedReviewedAndLeadsToTheNext() {
        bootstrap()
        addReview("q1002", 2)
        val day = openToday()
        openMath(day)
        waitFor { day.adapter.data.size == 2 }
        // Row 0 is q1005, which opens the online detail screen.
        rows(day)[0].performClick()
        val intent = shadowOf(day).nextStartedActivity
        assertEquals(ReviewDetailOnlineActivity::class.java.name, intent.component?.className)
        assertEquals("q1005", intent.getStringExtra("questionId"))

        val online = Robolectric.buildActivity(ReviewDetailOnlineActivity::class.java, intent).setup().get()
        // Runs the posted work so the detail screen finishes loading.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, online.findViewById<View>(R.id.ll_had_add_reviewed).visibility)
        online.findViewById<View>(R.id.tv_had_reviewed).performClick()
        // Marking q1005 done moves the same activity on to q1002.
        waitFor { online.questionId == "q1002" }
        assertEquals("已完成复习", ShadowToast.getTextOfLatestToast())
        assertTrue(doneToday("q1005"))

        // q1002 is the last question, so marking it shows the last-question toast instead of
        // moving on.
        online.findViewById<View>(R.id.tv_had_reviewed).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已经是最后一题了" }
        assertEquals(View.GONE, online.findViewById<View>(R.id.ll_had_add_reviewed).visibility)
    }

    @Test
    fun offlineQuestionIsMarkedReviewedAndLeadsToTheOnlineNext() {
        bootstrap()
        // The offline flag makes off2001 open the offline detail screen; it was added 7 days ago.
        addReview("off2001", 2, offline = true, addedDaysAgo = 7)
        val day = openToday()
        openMath(day)
        waitFor { day.adapter.data.map { it.questionId } == listOf("off2001", "q1005") }
        rows(day)[0].performClick()
        val intent = shadowOf(day).nextStartedActivity
        assertEquals(ReviewDetailOfflineActivity::class.java.name, intent.component?.className)
        assertEquals("off2001", intent.getStringExtra("questionId"))

        val offline = Robolectric.buildActivity(ReviewDetailOfflineActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("off2001", offline.question?.questionId)
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.ll_had_add_reviewed).visibility)
        offline.findViewById<View>(R.id.tv_had_reviewed).performClick()
        // After marking, the offline screen closes and starts the next question's screen.
        waitFor { offline.isFinishing }
        assertTrue(doneToday("off2001"))
        // The next question is q1005, so the online detail screen is started.
        val next = shadowOf(offline).nextStartedActivity
        assertEquals(ReviewDetailOnlineActivity::class.java.name, next.component?.className)
        assertEquals("q1005", next.getStringExtra("questionId"))
    }

    // ---- helpers

    /** Today's review, opened as the overview's "start" button opens it. */
    private fun openToday(): ReviewDetailActivity {
        // REVIEW_DETAIL_TIME carries the current time, which the screen takes as the day to show.
        val intent = Intent(app, ReviewDetailActivity::class.java)
            .putExtra(ReviewDetailActivity.REVIEW_DETAIL_TIME, System.currentTimeMillis())
        return Robolectric.buildActivity(ReviewDetailActivity::class.java, intent).setup().get()
    }

    /** Switches to the 数学 tab once 语文's questions, shown first, have come. */
    private fun openMath(day: ReviewDetailActivity) {
        val tabs = day.findViewById<TabLayout>(R.id.tabLayout)
        // The two tabs and 语文's q1003 must arrive first; switching earlier could be overridden by
        // that load.
        waitFor { tabs.tabCount == 2 && day.adapter.data.map { it.questionId } == listOf("q1003") }
        tabs.getTabAt(1)!!.select()
    }

    /** A pending review of the question in the server's plan, due today. */
    private fun addReview(questionId: String, subjectId: Int, offline: Boolean = false, addedDaysAgo: Int = 2) {
        val model = server.model()
        synchronized(model) {
            model.reviews(userId).add(StandInModel.Review().apply {
                // nextId keeps each added review's id distinct from the seeded ones.
                id = model.nextId().toString()
                studentId = userId.toLong()
                this.questionId = questionId
                this.subjectId = subjectId
                offlineFlag = if (offline) 1 else 0
                // addedDaysAgo counts back from now: with 2, addTime is 2 × DAY before now.
                addTime = System.currentTimeMillis() - addedDaysAgo * StandInModel.DAY
                // 10 × 60 × 60 × 1000 = 36,000,000 ms puts the due time at 10:00 today, so it
                // falls on today whenever the test runs.
                reviewTime = StandInModel.startOfDay(System.currentTimeMillis()) + 10 * 60 * 60 * 1000L
            })
        }
    }

    /** Whether the server holds today's review of the question as done. */
    private fun doneToday(questionId: String) = synchronized(server.model()) {
        // A review counts as done today when it has a reviewedTime and its reviewTime falls on
        // today's start of day.
        server.model().reviews(userId).any {
            it.questionId == questionId && it.reviewedTime != null
                && StandInModel.startOfDay(it.reviewTime) == StandInModel.startOfDay(System.currentTimeMillis())
        }
    }

    private fun checkRow(day: ReviewDetailActivity, position: Int) {
        rows(day)[position].findViewById<CheckBox>(R.id.cb_check).performClick()
    }

    /** Scrolls a short list to its end and back, so the first rows leave it and are bound again. */
    private fun scrollToEndAndBack(day: ReviewDetailActivity) {
        // Lays the list out only 200 px tall, so just the first rows are attached and the scroll
        // below detaches them.
        rows(day, height = 200)
        val list = day.findViewById<RecyclerView>(R.id.rc_content)
        // Scrolling 10,000 px past any content is clamped by the RecyclerView to its end, and the
        // negative scroll returns to the top.
        list.scrollBy(0, 10_000)
        list.scrollBy(0, -10_000)
        // Runs posted work so the rows that came back are bound again.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Runs the click's posted work before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the app's guard against double taps pass (it ignores a second tap within 500 ms). */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The default height of 4000 px is tall enough for every row to be attached.
     */
    private fun rows(day: ReviewDetailActivity, height: Int = 4000): List<View> {
        val list = day.findViewById<RecyclerView>(R.id.rc_content)
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1280, height)
        shadowOf(Looper.getMainLooper()).idle()
        // Children are sorted by adapter position, because after scrolling the child order can
        // differ from the list order.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .sortedBy { list.getChildAdapterPosition(it) }
    }
}
