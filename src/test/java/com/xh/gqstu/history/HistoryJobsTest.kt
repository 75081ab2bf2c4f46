/*
 * Drives the wrong-question history page through the Intent its deep link builds, mostly after
 * `open`. `open` asserts that `bootstrap()` returned null before the activity is built, so every
 * test starts from synced local data. Rows are reached by scrolling them into view and idling the
 * main looper. `tick`, `click` and `checkBoxOf` walk from a visible label or row to the view that
 * actually takes the click. `frames` advances the clock and draws the window so the filter
 * drawer's animation can finish. Results are checked in three places: the adapter's items, toasts,
 * and the server side, through `server.model()` records and the request log in
 * `server.received()`. Failure cases point the server URL property at `DEAD_URL`.
 */
package com.xh.gqstu.history

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelnotor.xh_handwriting.HandWritingView
import com.xh.common.utils.FileUtils
import com.xh.gqstu.AppRouter
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.historywrongquestions.view.impl.HistoryWrongQuestionActivity
import com.xh.gqstu.historywrongquestions.view.impl.QuestionNoteActivity
import com.xh.gqstu.offline.dialogfragment.TagDialogFragment
import com.xh.gqstu.practice.tags
import com.xh.gqstu.practice.textViews
import com.xh.standin.StandInModel
import com.xh.xhcore.common.http.XHMicroServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * History wrong questions: HistoryWrongQuestionActivity as the deep link (HISTORY_WRONG)
 * opens it, after the start's sync, against the stand-in server's student 10086, who was pushed
 * in 数学 q3001 (学海题舟, yesterday, with a handwritten note), q3002 (云作业 hw301, 3 days ago),
 * q1001 (云作业 hw302, 10 days ago, already collected) and q1005 (45 days ago), and in 语文 q1003.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
class HistoryJobsTest : AppTest() {

    // ---- browse

    @Test
    fun listsThePushedQuestionsAndFiltersByCloudHomework() {
        // Subject 2 is passed as the deep link's subjectId; the expected order below runs from the
        // most recently pushed question to the oldest.
        val activity = open(2)
        waitFor { ids(activity) == listOf("q3001", "q3002", "q1001", "q1005") }
        // The flags follow the adapter order, so the third and fourth rows arrive already
        // collected from the server.
        assertEquals(listOf(false, false, true, true), activity.listAdapter!!.list.map { it.isCollected })
        // The question type label carries its position number, starting at 1 for the first row.
        assertEquals("1.单选题", text(row(activity, 0), R.id.tv_question_type))
        // Not subscribed (never was): no expiry tip in the filter.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llSubscribeExpiredTips).visibility)

        // `openFilter` returns only once the end drawer is fully open, so the tags inside it are
        // laid out before they are clicked.
        openFilter(activity)
        // Source 云作业: the homework picker lists the subject's homework with wrong questions.
        tags(activity, R.id.flow_tag_origin)[1].performClick()
        val homework = activity.findViewById<ViewGroup>(R.id.rv_history_cloud_homework)
        // The homework names arrive asynchronously, so this polls until both have been bound.
        waitFor { texts(homework, R.id.tv_homework_name).size == 2 }
        assertEquals(listOf("第二章 整式的加减 课后作业", "期中模拟测验"), texts(homework, R.id.tv_homework_name))
        // `checkBoxOf` climbs from the name text up to the row that holds the checkbox.
        checkBoxOf(homework, "第二章 整式的加减 课后作业").performClick()
        activity.findViewById<View>(R.id.tv_finish).performClick()
        // Only the question from the ticked homework remains after the filtered reload.
        waitFor { ids(activity) == listOf("q3002") }
        // The filter is read from the last `/infos` request, since that is the reload triggered by
        // `tv_finish`.
        val asked = server.received().last { it.path.endsWith("/infos") }.query
        assertEquals("2", asked["appFrom"])
        assertEquals("hw301", asked["homeworkIds"])
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Finishing closes the drawer with an animation, so `frames` runs the clock until it is
        // closed or fails after 120 frames.
        frames(activity) { !drawer.isDrawerOpen(Gravity.END) }
    }

    @Test
    fun finishingTheFilterWithoutAQuestionTypeIsRefused() {
        val activity = open(2)
        waitFor { ids(activity).size == 4 }
        openFilter(activity)
        // The request count is taken before the tap, so the later comparison proves that no new
        // list request was sent.
        val asked = server.received().count { it.path.endsWith("/infos") }
        // Untick 全部, the only question type chosen.
        tags(activity, R.id.flow_tag_question_type)[0].performClick()
        // With no question type left chosen, finishing stops at the toast.
        activity.findViewById<View>(R.id.tv_finish).performClick()
        assertEquals("请选择题型", ShadowToast.getTextOfLatestToast())
        // Idling lets any posted work run first, so a request started late would still show up in
        // the count.
        idle()
        assertEquals(asked, server.received().count { it.path.endsWith("/infos") })
        assertTrue(activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.END))
    }

    @Test
    fun anExpiredSubscriptionShowsTheTipInTheFilter() {
        // A subscription ending one day from now is still valid, so no tip is shown.
        server.markSubscribed(STUDENT, System.currentTimeMillis() + StandInModel.DAY)
        assertEquals(View.GONE, open(2).findViewById<View>(R.id.llSubscribeExpiredTips).visibility)

        // The subscription ran out yesterday; the user info comes anew with the start's sync.
        server.markSubscribed(STUDENT, System.currentTimeMillis() - StandInModel.DAY)
        // `open` runs `bootstrap()` again, and that fetches the user info with the new, past
        // expiry.
        assertEquals(View.VISIBLE, open(2).findViewById<View>(R.id.llSubscribeExpiredTips).visibility)
    }

    @Test
    fun aFailedRequestShowsTheFailureAndNoRows() {
        // The sync runs against the working server; only the page's own requests go to `DEAD_URL`.
        assertNull(bootstrap())
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, DEAD_URL)
        // `start` is used instead of `open` so the sync is not run a second time against the dead
        // URL.
        val activity = start(2)
        // Any toast is accepted as the failure message.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(activity.listAdapter!!.list.isNullOrEmpty())
    }

    // ---- collect

    @Test
    fun collectsOneQuestionIntoTheReviewPlanAndTakesAnotherBack() {
        val activity = open(2)
        waitFor { ids(activity).size == 4 }

        // The star on an uncollected row opens the tag dialog rather than collecting at once.
        row(activity, 0).findViewById<View>(R.id.iv_collect).performClick()
        val dialog = tagDialog(activity)
        // `click` climbs to the first ancestor with a click listener, because the label text
        // itself may not be the clickable tag.
        click(dialog, "生疏")
        click(dialog, "计算错误")
        // The dialog sets the review box from the review-plan status (not in the plan) after 500 ms; then it is ticked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        dialog.findViewById<CheckBox>(R.id.cb_add_review).performClick()
        dialog.findViewById<View>(R.id.ft_ok).performClick()
        // The collect request is asynchronous, so this waits for the adapter item to flip before
        // checking the toast and the star.
        waitFor { activity.listAdapter!!.list[0].isCollected }
        assertEquals("题目收藏成功", ShadowToast.getTextOfLatestToast())
        assertTrue(row(activity, 0).findViewById<View>(R.id.iv_collect).isSelected)
        // `collect` returns a copy of the server's last record for the question.
        val collected = collect("q3001")!!
        // The server record holds what the dialog chose: collect flag 1, the mastery and
        // wrong-reason tags, and the first category id.
        assertEquals(1, collected.get("collect").asInt)
        assertEquals(2, collected.get("masteryId").asInt)
        assertEquals("计算错误", collected.getAsJsonArray("wrongLabelList")[0].asJsonObject.get("label").asString)
        assertEquals("c201", collected.getAsJsonArray("categoryIdList")[0].asString)
        // Ticking the review box also put the question into the server's review plan.
        assertTrue(server.model().inReviewPlan(STUDENT, "q3001"))

        // q1001 is collected: its star takes it back.
        row(activity, 2).findViewById<View>(R.id.iv_collect).performClick()
        // The star of an already collected row cancels without opening a dialog; the server's
        // record for it then reads collect 2.
        waitFor { !activity.listAdapter!!.list[2].isCollected }
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast())
        assertFalse(row(activity, 2).findViewById<View>(R.id.iv_collect).isSelected)
        assertEquals(2, collect("q1001")!!.get("collect").asInt)
    }

    @Test
    fun collectsABatchAndAddsABatchToTheReviewPlan() {
        val activity = open(2)
        waitFor { ids(activity).size == 4 }
        // The edit icon switches the adapter into select mode (`isShowSelect`), which the batch
        // actions below leave again.
        activity.findViewById<View>(R.id.iv_edit).performClick()
        // Nothing ticked yet.
        activity.findViewById<View>(R.id.tv_collect).performClick()
        assertEquals("请选中题目", ShadowToast.getTextOfLatestToast())

        // `tick` presses the box around the click, because the box only reacts to pressed clicks.
        tick(activity, 0)
        tick(activity, 1)
        assertEquals("2", activity.findViewById<TextView>(R.id.tv_question_selected_count).text.toString())
        activity.findViewById<View>(R.id.tv_collect).performClick()
        // Confirms with only the subject that `tagDialog` picked and no other tags.
        tagDialog(activity).findViewById<View>(R.id.ft_ok).performClick()
        waitFor { activity.listAdapter!!.list.take(2).all { it.isCollected } }
        assertTrue(row(activity, 1).findViewById<View>(R.id.iv_collect).isSelected)
        assertEquals(listOf(1, 1), listOf("q3001", "q3002").map { collect(it)!!.get("collect").asInt })
        // A finished batch collect leaves select mode, so it has to be entered again below.
        assertEquals(false, activity.listAdapter!!.isShowSelect)

        activity.findViewById<View>(R.id.iv_edit).performClick()
        tick(activity, 0)
        tick(activity, 1)
        activity.findViewById<View>(R.id.tv_add_review_batch).performClick()
        // The batch review request is asynchronous, so this waits for its success toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "批量加入复习计划成功！" }
        assertTrue(server.model().inReviewPlan(STUDENT, "q3001") && server.model().inReviewPlan(STUDENT, "q3002"))
        assertEquals(false, activity.listAdapter!!.isShowSelect)
    }

    @Test
    fun afterABatchCollectASingleCollectOffersTheReviewPlanAgain() {
        val activity = open(2)
        waitFor { ids(activity).size == 4 }
        activity.findViewById<View>(R.id.iv_edit).performClick()
        tick(activity, 0)
        activity.findViewById<View>(R.id.tv_collect).performClick()
        val batch = tagDialog(activity)
        // The review-plan row is hidden in the dialog for a batch.
        assertEquals(View.GONE, batch.findViewById<View>(R.id.rl_add_review).visibility)
        batch.findViewById<View>(R.id.ft_ok).performClick()
        waitFor { activity.listAdapter!!.list[0].isCollected }

        row(activity, 1).findViewById<View>(R.id.iv_collect).performClick()
        // A later single collect must show the review row again, so the batch's hidden state must
        // not carry over into the next dialog.
        assertEquals(View.VISIBLE, tagDialog(activity).findViewById<View>(R.id.rl_add_review).visibility)
    }

    @Test
    fun withoutASubjectNothingIsCollected() {
        // A deep link without subjectId: the page lists every subject's questions.
        val activity = open(0)
        // With subjectId 0 the list holds five questions, one more than subject 2 alone.
        waitFor { ids(activity).size == 5 }
        // Request count before the tap; it must be unchanged after idling.
        val sent = server.received().size
        row(activity, 0).findViewById<View>(R.id.iv_collect).performClick()
        // The tap is refused locally with a toast, before any request is made.
        assertEquals("科目Id为0", ShadowToast.getTextOfLatestToast())
        idle()
        assertEquals(sent, server.received().size)
    }

    @Test
    fun aFailedReviewBatchIsToldAndLeavesSelectMode() {
        val activity = open(2)
        waitFor { ids(activity).size == 4 }
        activity.findViewById<View>(R.id.iv_edit).performClick()
        tick(activity, 1)
        // The URL is switched after select mode and the tick, so only the batch review request
        // fails.
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, DEAD_URL)
        activity.findViewById<View>(R.id.tv_add_review_batch).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("批量加入复习计划失败！") == true }
        // Select mode is left even though the request failed.
        assertEquals(false, activity.listAdapter!!.isShowSelect)
        assertFalse(server.model().inReviewPlan(STUDENT, "q3002"))
    }

    // ---- handwritten note

    @Test
    fun theRowMenuOpensTheHandwrittenNote() {
        val activity = open(2)
        waitFor { ids(activity).size == 4 }
        // The more menu opens a popup window, which is read through the application shadow's
        // latest popup.
        row(activity, 0).findViewById<View>(R.id.iv_more_menu).performClick()
        val menu = shadowOf(app).latestPopupWindow.contentView as ViewGroup
        assertEquals(listOf("便签", "报错"), (0 until menu.childCount).map { (menu.getChildAt(it) as TextView).text.toString() })
        // The first menu entry starts the note activity with the row's question id as an extra.
        menu.getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(QuestionNoteActivity::class.java.name, intent.component!!.className)
        assertEquals("q3001", intent.getStringExtra("KEY_QUESTION_ID"))

        // Robolectric does not launch the started Intent, so the note activity is built from it by
        // hand.
        val note = Robolectric.buildActivity(QuestionNoteActivity::class.java, intent).setup().get()
        val board = note.findViewById<HandWritingView>(R.id.hand_writing_view)
        // The strokes load asynchronously from the server's note file.
        waitFor { board.strokes.isNotEmpty() }
        assertEquals(2, JsonParser.parseString(board.strokes).asJsonObject.getAsJsonArray("paths").size())
        // Loading the note also saves it locally under the note path, in a file named by the
        // question id.
        assertTrue(File(FileUtils.getNotePath(), "q3001.hw").isFile)
    }

    @Test
    fun aNoteTheServerNoLongerHasLeavesTheBoardEmpty() {
        assertNull(bootstrap())
        val host = Robolectric.buildActivity(HistoryWrongQuestionActivity::class.java, historyIntent(2)).setup().get()
        // The note URL points at a file the server does not have, so loading it fails.
        AppRouter.nextQuestionNote(host, server.url() + "/files/404/q3002.hw", "q3002")
        val note = Robolectric.buildActivity(QuestionNoteActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Any toast stands for the failure; the board must then hold no strokes.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(note.findViewById<HandWritingView>(R.id.hand_writing_view).strokes.isEmpty())
    }

    // ---- helpers

    /** The Intent GoodQuestionActivity.nextHistoryWrong builds for the deep link's subjectId. */
    private fun historyIntent(subjectId: Int) = Intent(app, HistoryWrongQuestionActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putExtra("KEY_SUBJECT_ID", subjectId)

    private fun start(subjectId: Int): HistoryWrongQuestionActivity =
        Robolectric.buildActivity(HistoryWrongQuestionActivity::class.java, historyIntent(subjectId)).setup().get()

    /** The page after the start's sync. */
    private fun open(subjectId: Int): HistoryWrongQuestionActivity {
        // `bootstrap()` returns null when the start's sync succeeds.
        assertNull(bootstrap())
        return start(subjectId)
    }

    /**
     * Returns an empty list while the adapter or its list is still missing, so `waitFor`
     * comparisons simply fail until the data arrives.
     */
    private fun ids(activity: HistoryWrongQuestionActivity) = activity.listAdapter?.list?.map { it.questionId } ?: emptyList()

    /** The row view of list item [index], scrolled into view. */
    private fun row(activity: HistoryWrongQuestionActivity, index: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.contentView)
        list.scrollToPosition(index)
        idle()
        // Rows that are not laid out have no holder, and the `!!` fails the test for them.
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /** Ticks a row's box in select mode, as a finger does (the box only takes pressed clicks). */
    private fun tick(activity: HistoryWrongQuestionActivity, index: Int) {
        val box = row(activity, index).findViewById<CheckBox>(R.id.cb_check_status)
        // The pressed state is set only for this click and cleared afterwards, so it does not leak
        // into later interactions with the row.
        box.isPressed = true
        box.performClick()
        box.isPressed = false
        // Idling lets the selection count and row state update before the next step.
        idle()
    }

    private fun openFilter(activity: HistoryWrongQuestionActivity) {
        activity.findViewById<View>(R.id.iv_filter).performClick()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Waits for the drawer to be fully open instead of just starting to open.
        frames(activity) { drawer.isDrawerOpen(Gravity.END) }
    }

    /** Lets the clock run and the screen draw frame by frame (its animations advance) until [done]. */
    private fun frames(activity: HistoryWrongQuestionActivity, done: () -> Boolean) {
        val view = activity.window.decorView
        // Each dimension is kept at least 1, because the decor view may not be laid out yet and a
        // bitmap cannot have zero size.
        val canvas = Canvas(Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        // 120 frames of 16 ms give the animation about 1.9 s of clock time.
        for (frame in 0 until 120) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            view.draw(canvas)
        }
        // If the condition is still false after every frame, the test fails here.
        assertTrue(done())
    }

    /**
     * The shown TagDialogFragment's view after choosing 数学 in it (it offers every subject, the
     * first one chosen) and its categories are in.
     */
    private fun tagDialog(activity: HistoryWrongQuestionActivity): View {
        // `view()` looks the fragment up anew on each call, because the dialog may not be shown
        // yet when waiting starts.
        fun view() = activity.supportFragmentManager.fragments.filterIsInstance<TagDialogFragment>().firstOrNull()?.view
        // Waits for the subject tags before clicking one.
        waitFor { view()?.let { v -> textViews(v).any { it.text == "数学" } } == true }
        click(view()!!, "数学")
        // The categories load only after a subject is chosen, so the dialog is returned once they
        // are shown.
        waitFor { textViews(view()!!).any { it.text == "方程与不等式" } }
        return view()!!
    }

    /** Clicks the tag showing [label] under [root]. */
    private fun click(root: View, label: String) {
        // The first TextView with exactly this text is taken; `first` fails if there is none.
        var view: View? = textViews(root).first { it.text.toString() == label }
        // Climbs the parents until one has a click listener; the `!!` fails if none does.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        idle()
    }

    private fun checkBoxOf(root: View, homeworkName: String): CheckBox {
        var view: View? = textViews(root).first { it.text.toString() == homeworkName }
        // Climbs from the name until an ancestor contains the homework checkbox.
        while (view != null && view.findViewById<CheckBox>(R.id.cb_homework) == null) view = view.parent as? View
        return view!!.findViewById(R.id.cb_homework)
    }

    private fun texts(root: View, id: Int): List<String> =
        textViews(root).filter { it.id == id }.map { it.text.toString() }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The server's collect record of the student's question, or null. */
    private fun collect(questionId: String): JsonObject? = synchronized(server.model()) {
        // Read under the model's lock and deep-copied, so later changes on the server cannot alter
        // the object being asserted on.
        server.model().collects(STUDENT).lastOrNull { it.get("questionId").asString == questionId }?.deepCopy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    companion object {
        // The student id that the server's seeded collects and subscription belong to.
        const val STUDENT = "10086"

        /** Nothing listens there: every request fails. */
        const val DEAD_URL = "http://127.0.0.1:1"
    }
}
