/*
 * Drives the student home screen under Robolectric in a landscape tablet configuration. Each test
 * starts the app with the inherited startApp and waits with waitFor until the home list has laid
 * out its subject rows. It then reads views, clicks them and pops the intents Robolectric records
 * as started, so every start can be checked and rebuilt as the next screen. Expected counts are
 * recomputed from the shared server model by held, and traffic is counted through
 * server.received(). Failure cases point XHMicroServer's URL property at DEAD_URL before a screen
 * is built, and time moves only by idling the main looper.
 */
package com.xh.gqstu.home

import android.Manifest
import android.os.Looper
import android.app.Activity
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.exported.ExportedOfflineActivity
import com.xh.gqstu.main.ui.HomeFragment
import com.xh.gqstu.main.ui.IntegralDetailActivity
import com.xh.gqstu.main.ui.MainActivity
import com.xh.gqstu.main.ui.RecordListActivity
import com.xh.gqstu.main.ui.SubscribeIntroAct
import com.xh.gqstu.main.view.HomeEmptyView
import com.xh.gqstu.review.ui.ReviewDetailActivity
import com.xh.gqstu.review.ui.ReviewPlanIntroduceActivity
import com.xh.gqstu.review.ui.ReviewPlanListActivity
import com.xh.lib.camera.GLSurfaceCameraActivity
import com.xh.standin.StandInModel
import com.xh.xhcore.common.http.XHMicroServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/**
 * Home screen jobs: MainActivity with its HomeFragment and drawer, against the stand-in
 * server's seeded student 10086 (subjects 1-4; wrong questions: 语文 1, 数学 3, 英语 1 of today).
 */
@Config(qualifiers = "w1280dp-h800dp-land")
class HomeJobsTest : AppTest() {

    /**
     * The student every test works on: used to edit that student in the server model, to filter
     * the model in held and to build the request paths counted by userInfoRequests and
     * unreadRequests.
     */
    private val userId = "10086"

    // ---- dashboard

    @Test
    fun dashboardShowsSubjectsCountsReviewCardAndStudent() {
        val main = startApp()
        // The subject rows arrive after an asynchronous load, so asserting right after startApp
        // would see an empty list.
        waitFor { rows(main).size == 4 }

        // Subject names come from the app's own subject dictionary (4 = 科学); the counts are the
        // student's wrong questions the server holds (collected and photographed).
        assertEquals(listOf("语文", "数学", "英语", "科学"), rows(main).map { it.name })
        // held gives (total, this week) per subject id 1..4. The total is shown with 题 appended,
        // so a total of 3 must read "3题", while the week column holds the bare number.
        assertEquals((1..4).map { "${held(it).first}题" }, rows(main).map { it.total })
        assertEquals((1..4).map { "${held(it).second}" }, rows(main).map { it.week })
        // A positive width shows the count text was laid out, not only set.
        assertTrue(rows(main).all { it.view.findViewById<TextView>(R.id.wrongCountText).width > 0 })
        assertEquals("李明", text(main, R.id.txt_name))
        assertEquals("李明", text(main, R.id.tvName))
        assertEquals("杭州市实验中学｜七年级(1)班", text(main, R.id.tvSchool))
        assertEquals("诚拍三级", text(main, R.id.txt_degree))
        // Review card of today: q1001 added, q1005 due, q1003 reviewed.
        waitFor { text(main, R.id.tv_wait_reviewed) == "1" }
        assertEquals("1", text(main, R.id.tv_newly_add))
        assertEquals("1", text(main, R.id.tv_had_reviewed))
        val review = main.findViewById<Button>(R.id.btn_review)
        assertEquals("开始复习", review.text.toString())
        assertTrue(review.isEnabled)
    }

    @Test
    fun studentWithoutSubjectsGetsChineseAndMathsAtZero() {
        // Cleared before startApp, so the very first load already sees a student without subjects.
        server.model().student(userId).subjectIdList.clear()
        val main = startApp()
        waitFor { rows(main).isNotEmpty() }
        assertEquals(listOf(Row("语文", "0题"), Row("数学", "0题")), rows(main).map { Row(it.name, it.total) })
    }

    @Test
    fun pullDownRefreshesTheUserInfoAndAFailedServerShowsTheCache() {
        val main = startApp()
        waitFor { rows(main).size == 4 }
        // A baseline taken after start-up, so the check after the pull counts only the request the
        // pull makes, however many start-up made.
        val asked = userInfoRequests()
        // The model is changed under its own lock because the app is already running and its
        // requests are answered from this model.
        synchronized(server.model()) { server.model().student(userId).className = "七年级(2)班" }
        pullDown(main)
        // The class name reaching UserInfoHelper's stored info proves the refreshed answer was
        // taken in, not just requested.
        waitFor { UserInfoHelper.getUserInfo()?.className == "七年级(2)班" }
        assertEquals(asked + 1, userInfoRequests())

        // Without the server a new home screen shows the statistics of the last load.
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, DEAD_URL)
        val again = Robolectric.buildActivity(MainActivity::class.java, main.intent).setup().get()
        waitFor { rows(again).size == 4 }
        // Equal totals on both screens show the second screen took its numbers from the earlier
        // load, since the server can no longer be reached.
        assertEquals(rows(main).map { it.total }, rows(again).map { it.total })
    }

    @Test
    fun failedServerWithoutCacheShowsTheEmptyView() {
        // Set before startApp, so no load ever succeeds and there is no earlier result to fall
        // back on.
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, DEAD_URL)
        val main = startApp()
        // The list's parent is the SwipeRefreshLayout; its spinner stopping marks the end of the
        // failed load, after which the list must still be empty.
        val swipe = main.findViewById<RecyclerView>(R.id.contentView).parent as SwipeRefreshLayout
        waitFor { !swipe.isRefreshing }
        assertTrue(rows(main).isEmpty())
        assertEquals(View.VISIBLE, emptyView(main)?.visibility)
    }

    // ---- a subject's wrong-question book

    @Test
    fun tapOnSubjectOpensItsWrongQuestionBook() {
        val main = startApp()
        waitFor { rows(main).size == 4 }
        // Index 1 is the second row; the intent below must carry subject id 2 for it.
        rows(main)[1].view.performClick()

        // nextStartedActivity removes the recorded intent; the book is then built from that same
        // intent so it receives the subject id extra.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CollectedWrongQuestionActivity::class.java.name, intent.component?.className)
        assertEquals(2, intent.getIntExtra("KEY_SUBJECT_ID", -1))
        val book = Robolectric.buildActivity(CollectedWrongQuestionActivity::class.java, intent).setup().get()
        // The book's adapter holds the subject's wrong questions; questionCount returns -1 until
        // the list and adapter exist.
        waitFor { questionCount(book) == 3 }
    }

    // ---- side drawer

    @Test
    fun drawerShowsProfileUnsubscribedAndItsEntries() {
        val main = startApp()
        waitFor { rows(main).size == 4 }
        // The head bar opens the side drawer whose subscription views are read next.
        main.findViewById<View>(R.id.ivHeadBar).performClick()
        assertEquals("未订阅", text(main, R.id.tvSubscribe))
        assertFalse(main.findViewById<View>(R.id.ivSubscribe).isSelected)
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvExpireTime).visibility)

        // Each click is followed at once by popping the next started intent, so each assertion
        // sees only the start caused by its own click.
        main.findViewById<View>(R.id.tvSubscribeIntro).performClick()
        assertEquals(SubscribeIntroAct::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        main.findViewById<View>(R.id.rlExportManager).performClick()
        assertEquals(ExportedOfflineActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // The degree text opens a dialog, found through ShadowDialog's latest dialog rather than
        // through the activity's views.
        main.findViewById<View>(R.id.txt_degree).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<View>(R.id.tv_records) != null)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun subscribedStudentSeesStatusAndExpiry() {
        // An expiry in the future; the expected text formats the same milliseconds with the
        // pattern and locale the assertion uses.
        val expire = System.currentTimeMillis() + 30 * StandInModel.DAY
        server.markSubscribed(userId, expire)
        val main = startApp()
        assertEquals("已订阅", text(main, R.id.tvSubscribe))
        assertTrue(main.findViewById<View>(R.id.ivSubscribe).isSelected)
        assertEquals("到期时间：" + SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(expire)),
            text(main, R.id.tvExpireTime))
    }

    // ---- growth records

    @Test
    fun recordsFromTheDegreeDialogAndTheDetailOfOne() {
        val main = startApp()
        waitFor { rows(main).size == 4 }
        main.findViewById<View>(R.id.txt_degree).performClick()
        // The records entry lives inside the degree dialog, not on the home screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_records).performClick()
        val listIntent = shadowOf(main).nextStartedActivity
        assertEquals(RecordListActivity::class.java.name, listIntent.component?.className)

        val records = Robolectric.buildActivity(RecordListActivity::class.java, listIntent).setup().get()
        val list = records.findViewById<RecyclerView>(R.id.contentView)
        // Two days: a header, the record of today, a header, the two records of two days ago.
        waitFor { list.adapter?.itemCount == 5 }
        assertEquals("诚拍分：76", text(records, R.id.score))
        waitFor { list.childCount == 5 }
        assertEquals("线下错题审核未通过，诚拍分-5", list.getChildAt(3).findViewById<TextView>(R.id.content).text.toString())

        // A date header is no record: tapping it opens nothing.
        list.getChildAt(2).performClick()
        assertNull(shadowOf(records).nextStartedActivity)
        list.getChildAt(3).performClick()
        val detailIntent = shadowOf(records).nextStartedActivity
        assertEquals(IntegralDetailActivity::class.java.name, detailIntent.component?.className)
        // The record's identifier travels to the detail screen in the "id" extra.
        assertEquals("ex3002", detailIntent.getStringExtra("id"))

        val detail = Robolectric.buildActivity(IntegralDetailActivity::class.java, detailIntent).setup().get()
        // Runs every main-thread post delayed up to 600 ms before waiting for the layout to show.
        advance(Duration.ofMillis(600))
        waitFor { detail.findViewById<View>(R.id.root_layout).visibility == View.VISIBLE }
        assertEquals("审核结果: 题目拍摄不完整", text(detail, R.id.examine_result))
        assertEquals("请拍下完整的题干和作答", text(detail, R.id.examine_info))
        assertEquals("英语试卷第3题", text(detail, R.id.examine_label_content))
    }

    @Test
    fun detailOfAnUnknownRecordStaysHiddenAndSaysSo() {
        startApp()
        // An intent built by hand with an id the server model does not hold.
        val intent = android.content.Intent(app, IntegralDetailActivity::class.java).putExtra("id", "ex9999")
        val detail = Robolectric.buildActivity(IntegralDetailActivity::class.java, intent).setup().get()
        advance(Duration.ofMillis(600))
        // The toast names the missing id, and the layout must stay hidden after it.
        waitFor { ShadowToast.getTextOfLatestToast() == "审核记录不存在: ex9999" }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.root_layout).visibility)
    }

    // ---- today's review card

    @Test
    fun reviewCardOpensTodayPlanIntroductionAndList() {
        val main = startApp()
        // The button is enabled only once the review card has loaded.
        waitFor { main.findViewById<Button>(R.id.btn_review).isEnabled }
        // Taken just before the click; the time extra handed to the detail screen must not be
        // earlier than it.
        val before = System.currentTimeMillis()
        main.findViewById<View>(R.id.btn_review).performClick()
        val today = shadowOf(main).nextStartedActivity
        assertEquals(ReviewDetailActivity::class.java.name, today.component?.className)
        assertTrue(today.getLongExtra(ReviewDetailActivity.REVIEW_DETAIL_TIME, -1) >= before)
        main.findViewById<View>(R.id.iv_introduce).performClick()
        assertEquals(ReviewPlanIntroduceActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        main.findViewById<View>(R.id.iv_review_list).performClick()
        assertEquals(ReviewPlanListActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    // ---- quick capture

    @Test
    fun photoButtonOpensTheCameraOnceAllowed() {
        // Granted on the application before start-up, so the camera permission check passes
        // without a request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = startApp()
        waitFor { rows(main).size == 4 }
        // tap rather than performClick: it sends real touch events and then lets 400 ms pass, so a
        // single tap is confirmed before the started activity is read.
        tap(main.findViewById(R.id.fl_photo))
        val camera = shadowOf(main).nextStartedActivity
        assertEquals(GLSurfaceCameraActivity::class.java.name, camera.component?.className)
    }

    @Test
    fun refusedCameraOpensNothing() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val main = startApp()
        waitFor { rows(main).size == 4 }
        tap(main.findViewById(R.id.fl_photo))
        // The activity's permission request is captured by the shadow; the test answers it itself
        // below with a refusal.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        // Runs whatever the activity posted in reaction to the refusal before its starts are
        // inspected.
        ShadowLooper.idleMainLooper()
        // generateSequence pops recorded starts until null, so a camera start anywhere in the
        // queue would be caught.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        assertTrue(started.none { it.component?.className == GLSurfaceCameraActivity::class.java.name })
    }

    // ---- message polling

    @Test
    fun newMessageShowsTheRedDotAndPollingStopsWithTheScreen() {
        // With no tasks the first poll finds nothing unread, so the dot must settle hidden before
        // a task is added.
        synchronized(server.model()) { server.model().qaRoomTasks().clear() }
        val main = startApp()
        val dot = main.findViewById<View>(R.id.redIv)
        waitFor { dot.visibility == View.GONE }
        // A teacher hands out a task: the next poll finds its unread message.
        synchronized(server.model()) {
            server.model().qaRoomTasks().add(com.google.gson.JsonObject().apply {
                addProperty("studentId", userId.toLong())
                addProperty("qaRoomId", 501)
                addProperty("taskId", 9002)
            })
        }
        // Thirty seconds of main-looper time let the app's next delayed poll run against the
        // changed model.
        advance(Duration.ofSeconds(30))
        waitFor { dot.visibility == View.VISIBLE }

        // Only pauses the activity, as when another screen covers it; the activity is not
        // destroyed.
        leave(main)
        // Baseline after pausing: two minutes of looper time plus a short real sleep for any
        // request already in flight must add no unread-count request.
        val asked = unreadRequests()
        advance(Duration.ofMinutes(2))
        Thread.sleep(200)
        assertEquals(asked, unreadRequests())
    }

    // ---- helpers

    private data class Row(val name: String, val total: String)

    /**
     * Wraps one attached row view; the getters read the text views on every access, so a row
     * always shows the current text rather than a snapshot.
     */
    private class SubjectRow(val view: View) {
        val name get() = view.findViewById<TextView>(R.id.subjectNameText).text.toString()
        val week get() = view.findViewById<TextView>(R.id.wrongCountText).text.toString()
        val total get() = view.findViewById<TextView>(R.id.tv_total_question_count).text.toString()
    }

    /** The screen is left (another screen comes on top). */
    private fun leave(activity: Activity) {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.runOnMainSync { instrumentation.callActivityOnPause(activity) }
    }

    /**
     * Only children currently attached to the RecyclerView count as rows; without the list the
     * result is empty rather than an error.
     */
    private fun rows(main: Activity): List<SubjectRow> {
        val list = main.findViewById<RecyclerView>(R.id.contentView) ?: return emptyList()
        return (0 until list.childCount).map { SubjectRow(list.getChildAt(it)) }
    }

    /**
     * The empty view is a sibling of the SwipeRefreshLayout, so it is searched among the children
     * of the list's grandparent; null when none is a HomeEmptyView.
     */
    private fun emptyView(main: Activity): View? {
        val list = main.findViewById<RecyclerView>(R.id.contentView)
        val host = list.parent.parent as android.view.ViewGroup
        return (0 until host.childCount).map { host.getChildAt(it) }.firstOrNull { it is HomeEmptyView }
    }

    /**
     * -1 separates a list or adapter that does not exist yet from one holding zero questions.
     */
    private fun questionCount(book: Activity): Int {
        val list = book.findViewById<RecyclerView>(R.id.contentView) ?: return -1
        return list.adapter?.itemCount ?: -1
    }

    /** The student's wrong questions of a subject on the server: in total and this week. */
    private fun held(subjectId: Int): Pair<Int, Int> = synchronized(server.model()) {
        val weekStart = StandInModel.startOfWeek(System.currentTimeMillis())
        val wrong = server.model().collects(userId).filter { it.get("collect")?.asInt ?: 1 == 1 } +
            server.model().offlineQuestions(userId)
        val ofSubject = wrong.filter { it.get("subjectId")?.asInt == subjectId }
        ofSubject.size to ofSubject.count { it.get("createTime").asLong >= weekStart }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Counts received requests whose path matches exactly; the wrappers below build the paths from
     * userId.
     */
    private fun requests(path: String) = server.received().count { it.path == path }
    private fun userInfoRequests() = requests("/api/v1/config/student/$userId/info")
    private fun unreadRequests() = requests("/api/v1/answerRoom/stu/$userId/msg/unread/count")

    /**
     * A finger pulls the home list down from its top, and the layout takes the pull (its spinner
     * shows). Robolectric draws no frames, so the spinner animation at whose end the layout hands
     * the pull on never ends: the helper hands it on as the layout does (REFRESH_TYPE_PULL_DOWN).
     */
    private fun pullDown(main: MainActivity) {
        // The list's parent is the SwipeRefreshLayout that must take the gesture.
        val swipe = main.findViewById<RecyclerView>(R.id.contentView).parent as SwipeRefreshLayout
        // All events share one down time; each move is 10 ms later and 40 px lower, carrying the
        // finger from y 10 to y 810.
        val t = android.os.SystemClock.uptimeMillis()
        val x = swipe.width / 2f
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10f, 0))
        for (i in 1..20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10f + i * 40f, 0))
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, 810f, 0))
        // Fails at once if the layout did not start refreshing, instead of letting a later wait
        // time out.
        check(swipe.isRefreshing) { "the list did not take the pull" }
        // single() throws unless exactly one HomeFragment is attached; refreshBegin is then called
        // on its refresh controller directly.
        main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            .getRefreshController().refreshBegin()
    }

    /** Lets time pass on the main thread (delayed posts run). */
    private fun advance(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /** A single tap, confirmed once the double-tap time has passed. */
    private fun tap(view: View) {
        val t = android.os.SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        advance(Duration.ofMillis(400))
    }

    companion object {
        /**
         * The address the failure tests set as the server URL so that the app's requests fail.
         */
        const val DEAD_URL = "http://127.0.0.1:1"
    }
}
