/*
 * Drives the QA-room hand-in flow end to end in Robolectric. Each test starts the app, loads the
 * student's single task through HomeModel, opens the task screen, picks an upload type in its
 * dialog, and builds the next activity from the Intent that choice started. Assertions check what
 * the screens show (toasts, counts, masks, whether they are finishing) and the requests recorded
 * by the server model, such as the JSON array posted to /task/9001/topic. The helpers have to run
 * in order: taskScreen, then choose, then handIn, because each one uses what the step before it
 * produced. Loading and posting finish asynchronously, so every check waits through idleFor,
 * waitFor or frames.
 */
package com.xh.gqstu.qaroom

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.google.gson.JsonParser
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.detail.texts
import com.xh.gqstu.main.view.UploadTypeDialogFragment
import com.xh.gqstu.offline.STUDENT
import com.xh.gqstu.offline.bean.OfflineQuestionBean
import com.xh.gqstu.offline.idleFor
import com.xh.gqstu.offline.photo
import com.xh.gqstu.offline.requests
import com.xh.gqstu.offline.row
import com.xh.gqstu.offline.ui.OfflineRecognizeListActivity
import com.xh.gqstu.offline.viewWithText
import com.xh.gqstu.qaroom.ui.QARoomHandInActivity
import com.xh.lib.camera.GLSurfaceCameraActivity
import com.xh.wronganswer.base.FrameActivity
import com.xh.wronganswer.home.HomeModel
import com.xh.wronganswer.home.model.SubmitInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Handing wrong questions in to a QA-room task. The module's task screen (FrameActivity) hands
 * the task to the listener MainActivity registers, which offers photo or wrong-question upload. The
 * stand-in server's student 10086 has task 9001 of room 501 asking for 2 数学 questions, and the
 * offline 数学 questions off2002, off2001, off2003 (newest first) besides its collected ones.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
class QARoomHandInTest : AppTest() {

    @Test
    fun handsInChosenOfflineQuestionsToTheTask() {
        startApp()
        val frame = taskScreen()
        // The Intent the "wrong" option started is checked here and then reused to build the
        // hand-in screen, so the task travels to it as JSON in the PARAMS extra.
        val intent = choose(frame, R.id.wrong)
        assertEquals(QARoomHandInActivity::class.java.name, intent.component!!.className)
        // PARAMS is a JSON string, and only its taskId is compared.
        assertEquals(9001L, JsonParser.parseString(intent.getStringExtra(QARoomHandInActivity.PARAMS)).asJsonObject.get("taskId").asLong)

        val screen = handIn(intent)
        val ids = ids(screen)
        // The offline list is newest first, so its order matches the seeded off2002, off2001,
        // off2003.
        assertEquals(listOf("off2002", "off2001", "off2003"), ids)
        // handIn waited for this fetch, so exactly one lookup of the task's handed-in questions
        // has been sent so far.
        assertEquals(1, requests("/task/9001/topic/uploaded").size)

        // Nothing chosen: the hand-in button is off and a tap on it sends nothing.
        val save = screen.findViewById<TextView>(R.id.tv_save)
        assertFalse(save.isEnabled)
        tap(save)
        // The list of hand-in requests stays empty, so the disabled button posted nothing even
        // though the tap reached it.
        assertTrue(requests("/task/9001/topic").isEmpty())

        // Two are chosen; the task asks for 2, so a third is refused with the code's hint.
        pick(screen, 0)
        pick(screen, 1)
        // The third pick would exceed the task's questionNum of 2, so it is refused and the count
        // stays at 2.
        pick(screen, 2)
        assertEquals("最多可选择2道题", ShadowToast.getTextOfLatestToast())
        assertEquals("2", screen.findViewById<TextView>(R.id.tv_question_selected_count).text.toString())

        tap(save)
        // On success both the hand-in screen and the task screen close, so the wait needs both to
        // be finishing.
        waitFor { screen.isFinishing && frame.isFinishing }
        assertEquals("上交成功", ShadowToast.getTextOfLatestToast())
        val sent = JsonParser.parseString(requests("/task/9001/topic").single().body).asJsonArray
        // Rows 0 and 1 were picked, so the posted codes follow list order: off2002, then off2001.
        assertEquals(ids.take(2), sent.map { it.asJsonObject.get("code").asString })

        // Opened again, the handed-in ones are marked and can't be picked again.
        val again = handIn(intent)
        // Row 0 (off2002) was handed in, so its mask shows; row 2 (off2003) was not, so it has
        // none.
        assertEquals(View.VISIBLE, row(list(again), 0).findViewById<View>(R.id.layout_mask).visibility)
        assertEquals(View.GONE, row(list(again), 2).findViewById<View>(R.id.layout_mask).visibility)
        // Row 1 is off2001, which was handed in, so the pick is refused and the count stays at 0.
        pick(again, 1)
        assertEquals("该题已上交", ShadowToast.getTextOfLatestToast())
        assertEquals("0", again.findViewById<TextView>(R.id.tv_question_selected_count).text.toString())
    }

    @Test
    fun handsInOnlineQuestionsAsUploadedPictures() {
        startApp()
        // Reaches the hand-in screen the same way as the first test, without repeating its checks.
        val screen = handIn(choose(taskScreen(), R.id.wrong))
        // The filter's source "线上错题", with the task's textbook preset, switches to the online tab.
        screen.findViewById<View>(R.id.tv_filter).performClick()
        val drawer = screen.findViewById<View>(R.id.layout_drawer_subjects)
        val ok = drawer.findViewById<View>(R.id.tvOk)
        // The drawer's OK button is enabled only after the drawer has loaded, so the frames are
        // run until it is.
        frames { ok.isEnabled }
        val sources = drawer.findViewById<RecyclerView>(R.id.tlSources)
        // Waits until both source rows exist as laid-out children before reading their texts.
        frames { sources.childCount == 2 }
        assertEquals(listOf("线下错题", "线上错题"), texts(sources))
        sources.getChildAt(1).performClick()
        idleFor(600)
        ok.performClick()
        // The online list fills asynchronously; at least two rows are needed because two are
        // picked next.
        frames { onlineIds(screen).size >= 2 }
        val ids = onlineIds(screen)

        // The online rows are clicked directly, because pick only reads the offline list.
        row(onlineList(screen), 0).findViewById<View>(R.id.cv_question).performClick()
        row(onlineList(screen), 1).findViewById<View>(R.id.cv_question).performClick()
        idleFor(100)
        assertEquals("2", screen.findViewById<TextView>(R.id.tv_question_selected_count).text.toString())
        tap(screen.findViewById(R.id.tv_save))
        // Allows up to 20 s for the online hand-in to finish the screen.
        waitFor(20_000) { screen.isFinishing }
        assertEquals("上交成功", ShadowToast.getTextOfLatestToast())
        val sent = JsonParser.parseString(requests("/task/9001/topic").single().body).asJsonArray.map { it.asJsonObject }
        assertEquals(ids.take(2), sent.map { it.get("code").asString })
        // Both online questions are sent with sourceType 1. The message on the next assertion
        // prints the items if any topicUrl is not an http URL.
        assertEquals(listOf(1, 1), sent.map { it.get("sourceType").asInt })
        assertTrue(sent.toString(), sent.all { it.get("topicUrl").asString.startsWith("http") })
    }

    @Test
    fun selectAllChoosesEveryQuestionAndShowsItChosen() {
        // The task asks for as many questions as the student has offline.
        server.model().qaRoomTasks().single().addProperty("questionNum", 3)
        // questionNum is raised to 3 before the task loads, which equals the three offline
        // questions, so select-all is not capped.
        startApp()
        val screen = handIn(choose(taskScreen(), R.id.wrong))
        val selectAll = screen.findViewById<View>(R.id.cb_select_all_status)
        tap(selectAll)
        // All three offline questions are counted as chosen.
        assertEquals("3", screen.findViewById<TextView>(R.id.tv_question_selected_count).text.toString())
        assertTrue(selectAll.isSelected)
    }

    @Test
    fun aQuestionTheServerNoLongerHoldsIsRefusedAndTheScreenStays() {
        startApp()
        val frame = taskScreen()
        val screen = handIn(choose(frame, R.id.wrong))
        pick(screen, 0)
        // The id of the row that was just picked, read before the server model drops it.
        val chosen = ids(screen)[0]
        // Deleted meanwhile on another device.
        synchronized(server.model()) {
            server.model().offlineQuestions(STUDENT).removeIf { it.get("questionId").asString == chosen }
        }
        tap(screen.findViewById(R.id.tv_save))
        // The refusal toast names the missing question id.
        waitFor { ShadowToast.getTextOfLatestToast() == "题目不存在: $chosen" }
        // On this failure neither the hand-in screen nor the task screen closes.
        assertFalse(screen.isFinishing)
        assertFalse(frame.isFinishing)
    }

    @Test
    fun photoUploadOpensTheCameraWithTheTaskUnlessThePhotoRightIsMissing() {
        // The camera permission is granted first, so the photo choice can go on to the camera
        // activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        startApp()
        val frame = taskScreen()
        val camera = choose(frame, R.id.photo)
        assertEquals(GLSurfaceCameraActivity::class.java.name, camera.component!!.className)
        val info = JsonParser.parseString(camera.getStringExtra(GLSurfaceCameraActivity.CAMERA_INFO)).asJsonObject
        // Both ids are compared as one pair: room 501 and task 9001.
        assertEquals(501L to 9001L, info.get("qaRoomId").asLong to info.get("taskId").asLong)

        // Degree 1 has no photo right: the code's hint, and no camera.
        server.model().student(STUDENT).sincerityDegree = 1
        // bootstrap runs again so the app picks up degree 1; the test expects it to return null.
        assertNull(bootstrap())
        // Repeats choose's steps by hand, because choose would wait for a started activity and
        // none should come.
        viewWithText(frame.window.decorView, "上交错题").performClick()
        idleFor(100)
        dialog(frame).requireView().findViewById<View>(R.id.photo).performClick()
        idleFor(100)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith("诚拍分过低") })
        // No activity was started, so the camera never opened.
        assertNull(shadowOf(frame).nextStartedActivity)
    }

    @Test
    fun photosTakenForTheTaskAreRecordedThenHandedIn() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        startApp()
        val frame = taskScreen()
        // The CAMERA_INFO JSON the photo choice produced, passed on unchanged as the camera would
        // pass it.
        val info = choose(frame, R.id.photo).getStringExtra(GLSurfaceCameraActivity.CAMERA_INFO)
        // The shots reach the recognised list with the task, as the camera and split screen pass it on.
        val shots = arrayListOf(OfflineQuestionBean(photo("a.jpg", 1).path), OfflineQuestionBean(photo("b.jpg", 2).path))
        // The recognised-list Intent is built by hand with the same two extras the camera flow
        // supplies.
        val intent = android.content.Intent(app, OfflineRecognizeListActivity::class.java)
            .putParcelableArrayListExtra(OfflineRecognizeListActivity.PATH_LIST, shots)
            .putExtra("CAMERA_INFO", info)
        val list = Robolectric.buildActivity(OfflineRecognizeListActivity::class.java, intent).setup().get()
        // Waits until the button reads 加入错题 before pressing it.
        waitFor { list.tvAddWrongBook.text == "加入错题" }
        list.tvAddWrongBook.performClick()
        waitFor { list.isFinishing && frame.isFinishing }
        assertEquals("上交成功", ShadowToast.getTextOfLatestToast())
        // The two questions recorded by this flow are the last two in the student's offline list,
        // and their ids must equal the posted codes in order.
        val recorded = server.model().offlineQuestions(STUDENT).takeLast(2).map { it.get("questionId").asString }
        val sent = JsonParser.parseString(requests("/task/9001/topic").single().body).asJsonArray
        assertEquals(recorded, sent.map { it.asJsonObject.get("code").asString })
    }

    /** The module's screen of the student's one open task, as the module's task list gives it. */
    private fun taskScreen(): FrameActivity {
        var tasks: List<SubmitInfo>? = null
        // loadTasks answers asynchronously through the callback, so tasks stays null until onTasks
        // runs.
        HomeModel.loadTasks(false, object : HomeModel.TasksCallback {
            override fun onTasks(list: List<SubmitInfo>) {
                tasks = list
            }

            override fun onError(msg: String) {
                // A load error fails the test instead of leaving waitFor to time out.
                throw AssertionError(msg)
            }
        })
        waitFor { tasks != null }
        // A throwaway host activity, needed only as the place FrameActivity.start launches from;
        // the Intent it starts builds the real task screen.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // single() fails unless the student has exactly one open task.
        FrameActivity.start(host, tasks!!.single())
        return Robolectric.buildActivity(FrameActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** "上交错题" on the task screen, then the upload type [choice] in the dialog it shows; the Intent that starts. */
    private fun choose(frame: FrameActivity, choice: Int): android.content.Intent {
        viewWithText(frame.window.decorView, "上交错题").performClick()
        idleFor(100)
        dialog(frame).requireView().findViewById<View>(choice).performClick()
        // Peeking leaves the Intent queued, so the next line can still take it.
        waitFor { shadowOf(frame).peekNextStartedActivity() != null }
        return shadowOf(frame).nextStartedActivity
    }

    /**
     * Exactly one upload-type dialog must be showing, or single() throws.
     */
    private fun dialog(frame: FrameActivity) =
        frame.supportFragmentManager.fragments.filterIsInstance<UploadTypeDialogFragment>().single()

    /** The hand-in screen with its offline questions and the task's handed-in ones loaded. */
    private fun handIn(intent: android.content.Intent): QARoomHandInActivity {
        // Counting the earlier fetches first means a reopened screen must make a fresh fetch
        // before the wait ends.
        val before = requests("/topic/uploaded").size
        val screen = Robolectric.buildActivity(QARoomHandInActivity::class.java, intent).setup().get()
        // Both the offline list and the handed-in lookup have to arrive, since the masks depend on
        // the second.
        waitFor { ids(screen).isNotEmpty() && requests("/topic/uploaded").size > before }
        // A further 100 ms lets the rows bind with the handed-in state.
        idleFor(100)
        return screen
    }

    private fun list(screen: QARoomHandInActivity): RecyclerView =
        screen.offFragment.requireView().findViewById(R.id.contentView)

    private fun onlineList(screen: QARoomHandInActivity): RecyclerView =
        screen.onFragment.requireView().findViewById(R.id.contentView)

    @Suppress("UNCHECKED_CAST")
    private fun onlineIds(screen: QARoomHandInActivity): List<String> {
        // The online fragment has no view until its tab is shown, so this returns an empty list
        // and frames keeps polling.
        if (screen.onFragment.view == null) return emptyList()
        // The adapter may not be set yet, so the cast is nullable and falls back to an empty list.
        val adapter = onlineList(screen).adapter as BaseListRecyclerViewAdapter<CollectedQuestionBean>? ?: return emptyList()
        return (adapter.list ?: emptyList()).map { it.questionId }
    }

    /** Lets the screen's frames run (layout, drawer, posted work) until [done] holds. */
    private fun frames(timeoutMs: Long = 20_000, done: () -> Boolean) {
        // The deadline is wall-clock time; when it passes, check throws
        // IllegalStateException("timed out").
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // idleFor advances the main looper's clock, and the sleep gives background threads
            // real time to progress.
            idleFor(20)
            Thread.sleep(10)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun ids(screen: QARoomHandInActivity): List<String> {
        // Same lookup as onlineIds, for the offline fragment's list of OffLineQuestion.
        val adapter = list(screen).adapter as BaseListRecyclerViewAdapter<OffLineQuestion>? ?: return emptyList()
        return (adapter.list ?: emptyList()).map { it.questionId }
    }

    /** A tap on the question of row [position]. */
    private fun pick(screen: QARoomHandInActivity, position: Int) {
        row(list(screen), position).findViewById<View>(R.id.cv_question).performClick()
        idleFor(100)
    }

    /** A finger's tap on [view], after the guard against double taps (500 ms) has passed. */
    private fun tap(view: View) {
        idleFor(600)
        // Down and up share one start time; the up comes 50 ms later, at point (1, 1) inside the
        // view.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idleFor(100)
    }
}
