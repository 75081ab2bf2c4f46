/*
 * Drives the class-practice screens under Robolectric against the test `server`, whose recorded
 * requests and model the tests read and edit. Each test calls bootstrap() first and needs it to
 * return null. It then starts a screen from a bare host through the Intent AppRouter builds, waits
 * for that screen's list adapter to fill, and clicks views. Finally it checks rendered text,
 * started Intents, toasts and the requests the server received. The filter drawer's slide is
 * driven by hand through settle. Failure cases set the server URL property to DEAD_URL after
 * bootstrap, so the screen's own request fails but the earlier sync has already succeeded.
 */
package com.xh.gqstu.practice

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.gson.JsonParser
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.common.networkapi.response.NodeAnalyzeInfo
import com.xh.common.networkapi.response.Train
import com.xh.gqstu.AppRouter
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.ui.ClassPracticeAct
import com.xh.gqstu.classpractice.ui.ExamDetailActivity
import com.xh.gqstu.classpractice.ui.QuestionListActivity
import com.xh.gqstu.classpractice.ui.WeakKnowledgePointsAct
import com.xh.gqstu.offline.dialogfragment.TagDialogFragment
import com.xh.gqstu.redoquestion.ReDoQuestionActivity
import com.xh.xhcore.common.http.XHMicroServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Class practice: the exercise list (its entry on the home screen is hidden by the
 * code's own flag, so it is started with the Intent AppRouter.nextClassPractice builds), an exam's
 * detail and its weak knowledge points, against the stand-in server's student 10086: 数学 exam e501
 * (3 days ago; q1001 wrong, q3001 right, q1002 wrong, q1005 right: 13 points, 4th of the class),
 * 数学 class exercise e502 (12 days ago) and 语文 class exercise e503 (40 days ago).
 */
@Config(qualifiers = "w1280dp-h800dp-land")
class ClassPracticeTest : AppTest() {

    // ---- exercise list

    @Test
    fun listsTheExercisesAndTheFilterNarrowsThem() {
        // openList has already waited for a non-empty list. The three rows arrive in the same
        // order as the days-ago figures in the class comment.
        val activity = openList()
        assertEquals(listOf("e501", "e502", "e503"), trains(activity).map { it.examId })
        val exam = row(activity, 0)
        assertEquals("第一章 有理数 单元测验", text(exam, R.id.tv_name))
        assertEquals("数学", text(exam, R.id.tv_subject_name))
        assertEquals("考试", text(exam, R.id.tv_type))
        assertEquals("阅卷考试", text(exam, R.id.tv_source))
        // The exam's 13 points are shown as a decimal number followed by 分.
        assertEquals("13.0分", text(exam, R.id.tv_score))
        assertEquals("语文", text(row(activity, 2), R.id.tv_subject_name))

        // Opens the drawer and steps its slide until it reports open at the END edge.
        openFilter(activity)
        // The filter: 全部 and the subjects the student has exercises in.
        assertEquals(listOf("全部", "数学", "语文"), tags(activity, R.id.flow_tag_subject).map { textViews(it)[0].text.toString() })
        // Index 2 is 语文, going by the tag order asserted just above.
        tags(activity, R.id.flow_tag_subject)[2].performClick()
        activity.findViewById<View>(R.id.tv_finish).performClick()
        // Polls until the adapter holds only e503, so the filtered request has come back before
        // the request body is read.
        waitFor { trains(activity).map { it.examId } == listOf("e503") }
        // Runs the closing slide to rest; without it, isDrawerOpen below would still see the
        // drawer mid-slide.
        settle(drawer(activity))
        // Takes the last list request, because the start of the screen sent one as well.
        val asked = JsonParser.parseString(server.received().last { it.path.endsWith("/class/train/list") }.body).asJsonObject
        // 语文 goes out as subjectId 1. Both types stay ticked and are sent as 1 and 2.
        assertEquals(1, asked["subjectId"].asInt)
        assertEquals(listOf(1, 2), asked["type"].asJsonArray.map { it.asInt })
        assertFalse(drawer(activity).isDrawerOpen(Gravity.END))

        // A row opens what its data source names: an exam (1) its detail, others the question list.
        openFilter(activity)
        // Index 0 is 全部, which brings back all three rows.
        tags(activity, R.id.flow_tag_subject)[0].performClick()
        activity.findViewById<View>(R.id.tv_finish).performClick()
        waitFor { trains(activity).size == 3 }
        row(activity, 0).performClick()
        // nextStartedActivity removes the Intent it returns, so the Intent read after the next
        // click is that click's own.
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(ExamDetailActivity::class.java.name, detail.component?.className)
        assertEquals("e501", detail.getStringExtra("KEY_EXERCISE_ID"))
        assertEquals(1, detail.getIntExtra("KEY_SOURCE", 0))
        row(activity, 1).performClick()
        val list = shadowOf(activity).nextStartedActivity
        assertEquals(QuestionListActivity::class.java.name, list.component?.className)
        assertEquals("一元一次方程 课堂练习", list.getStringExtra("KEY_EXERCISE_NAME"))
        // e502 is a 数学 exercise, sent as subject id 2.
        assertEquals(2, list.getIntExtra("KEY_SUBJECT_ID", 0))
    }

    /**
     * Unticking every type and pressing finish must show a toast, send no request and leave the
     * drawer open.
     */
    @Test
    fun finishingTheFilterWithoutATypeIsRefused() {
        val activity = openList()
        openFilter(activity)
        // The request count before finishing; it is compared again after the toast.
        val asked = listRequests()
        // Both types are chosen at first: untick them.
        tags(activity, R.id.flow_tag_type).forEach { it.performClick() }
        activity.findViewById<View>(R.id.tv_finish).performClick()
        assertEquals("请选择题型", ShadowToast.getTextOfLatestToast())
        // Advances the clock 100 ms, giving any request the chance to be recorded before the
        // second count.
        idle(100)
        assertEquals(asked, listRequests())
        assertTrue(drawer(activity).isDrawerOpen(Gravity.END))
    }

    /**
     * Choosing 周末练 empties the list without a request, because only the homework-book
     * classification is ever requested.
     */
    @Test
    fun onlyTheHomeworkBookClassificationIsAskedFor() {
        val activity = openList()
        openFilter(activity)
        val asked = listRequests()
        tap(activity.findViewById(R.id.flow_tag_classification), "周末练")
        activity.findViewById<View>(R.id.tv_finish).performClick()
        waitFor { trains(activity).isEmpty() }
        // The list emptied, yet the request count has not changed.
        assertEquals(asked, listRequests())
    }

    @Test
    fun aFailedRequestShowsTheFailureAndNoRows() {
        // The sync runs against the working server first; only afterwards does the URL point to
        // DEAD_URL.
        assertNull(bootstrap())
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, DEAD_URL)
        val activity = start()
        // Any toast at all counts as the failure being reported; its wording is not checked.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(trains(activity).isEmpty())
    }

    // ---- exam detail

    @Test
    fun showsScoreRankAndQuestionsAndOnlyTheWrongOnes() {
        // openExam waits until the exam's questions are in the adapter.
        val activity = openExam()
        assertEquals("第一章 有理数 单元测验", activity.findViewById<TextView>(R.id.titleText).text.toString())
        // Rank 4, two wrong questions (q1001 and q1002) and two weak knowledge points, as
        // described in the class comment.
        assertEquals("4", text(activity.window.decorView, R.id.ranking))
        assertEquals("2", text(activity.window.decorView, R.id.wrongNum))
        assertEquals("2", text(activity.window.decorView, R.id.knowledge))
        // 13 points, one picture a digit
        assertEquals(2, activity.findViewById<ViewGroup>(R.id.scoreImages).childCount)
        assertEquals(listOf("q1001", "q3001", "q1002", "q1005"), questions(activity).map { it.questionId })
        // Before any tap, q1001, q1002 and q1005 are collected and q3001 is not.
        assertEquals(listOf(true, false, true, true), questions(activity).map { it.isCollected })
        assertEquals("第1题", text(row(activity, 0), R.id.tv_question_type))
        // q1001 was answered wrong and shows 0 points; row 1, q3001, shows 5.
        assertEquals("我的得分: 0分", text(row(activity, 0), R.id.tv_score))
        assertEquals("我的得分: 5分", text(row(activity, 1), R.id.tv_score))

        // The change button opens a popup; idle lets it show before latestPopupWindow is read.
        activity.findViewById<View>(R.id.change).performClick()
        idle()
        tap(shadowOf(app).latestPopupWindow.contentView, "只看错题")
        assertEquals(listOf("q1001", "q1002"), questions(activity).map { it.questionId })
        // The button's label switches to the only_wrong string resource.
        assertEquals(getString(R.string.only_wrong), text(activity.window.decorView, R.id.change))
    }

    @Test
    fun collectsAQuestionAndTakesAnotherBack() {
        val activity = openExam()
        // q3001 is not collected: the tag dialog (not in the review plan), then the collect.
        row(activity, 1).findViewById<View>(R.id.iv_collect).performClick()
        val dialog = tagDialog(activity)
        // 生疏 is the choice the server stores as masteryId 2 below.
        tap(dialog, "生疏")
        assertTrue(textViews(dialog).any { it.text == "有理数" })
        dialog.findViewById<View>(R.id.ft_ok).performClick()
        waitFor { questions(activity)[1].isCollected }
        assertEquals("题目收藏成功", ShadowToast.getTextOfLatestToast())
        // The status request carries the question in its query string.
        assertTrue(server.received().any { it.path == "/api/v1/repeat/learn/studentId/$STUDENT/status" && it.query["questionId"] == "q3001" })
        // single() also proves the collect was stored only once for q3001.
        val record = server.model().collects(STUDENT).single { it["questionId"].asString == "q3001" }
        assertEquals(1, record["collect"].asInt)
        assertEquals(2, record["masteryId"].asInt)
        // Scene 3 is the value this screen sends with the collect.
        assertEquals(3, record["scene"].asInt)

        // q1001 is collected: its star takes it back.
        row(activity, 0).findViewById<View>(R.id.iv_collect).performClick()
        waitFor { !questions(activity)[0].isCollected }
        assertEquals("题目取消收藏成功", ShadowToast.getTextOfLatestToast())
        // Taking the collect back leaves the record in place with collect set to 2, rather than
        // removing it.
        assertEquals(2, server.model().collects(STUDENT).single { it["questionId"].asString == "q1001" }["collect"].asInt)
    }

    @Test
    fun aWrongQuestionOffersSimilarQuestions() {
        val activity = openExam()
        // q3001 was answered right, so its similar-questions button stays hidden.
        assertEquals(View.GONE, row(activity, 1).findViewById<View>(R.id.tv_similar).visibility)
        row(activity, 0).findViewById<View>(R.id.tv_similar).performClick()
        // The Intent comes only after the recommendation request returns, so the test polls for it
        // instead of reading it at once.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val redo = shadowOf(activity).nextStartedActivity
        assertEquals(ReDoQuestionActivity::class.java.name, redo.component?.className)
        // The recommended exercise of questions like q1001
        val exercise = server.model().exercises(STUDENT).single()
        assertEquals("q1001", exercise.sourceQuestionId)
        assertTrue(exercise.questionIds.isNotEmpty())
        // The redo screen gets the recommended exercise's questions in the server's order, plus
        // its exerciseId.
        assertEquals(exercise.questionIds, redoList(redo))
        assertEquals(exercise.exerciseId, redo.getLongExtra("KEY_EXERCISE_ID", -1))
    }

    @Test
    fun microLecturesNeedTheSubscription() {
        val activity = openExam()
        // The micro-lecture button is hidden on a right answer (row 1, q3001).
        assertEquals(View.GONE, row(activity, 1).findViewById<View>(R.id.iv_micro_lecture).visibility)
        row(activity, 0).findViewById<View>(R.id.iv_micro_lecture).performClick()
        assertEquals("该功能需订阅后才能使用", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.supportFragmentManager.fragments.none { it is MicroLectureDialogFragment })

        // Subscribes the student for the next month, then syncs again so the app sees it. The 600
        // ms wait comes before the repeated click, as it does before every repeated click on one
        // view in these tests.
        server.markSubscribed(STUDENT, System.currentTimeMillis() + MONTH)
        assertNull(bootstrap())
        idle(600)
        row(activity, 0).findViewById<View>(R.id.iv_micro_lecture).performClick()
        waitFor { activity.supportFragmentManager.fragments.any { it is MicroLectureDialogFragment } }
        // The lecture dialog asks the server for the lecture of the tapped question, q1001.
        waitFor { server.received().any { it.path == "/api/v1/lecture/user/$STUDENT/info" && it.query["questionId"] == "q1001" } }
    }

    @Test
    fun aFailedRequestShowsTheFailure() {
        // Syncs first, then breaks the server URL so only the detail request fails.
        assertNull(bootstrap())
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, DEAD_URL)
        val activity = startExam()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(questions(activity).isEmpty())
    }

    // ---- weak knowledge points

    @Test
    fun theExamsWeakKnowledgePoints() {
        // The knowledge row on the exam detail opens the weak-point screen.
        val exam = openExam()
        exam.findViewById<View>(R.id.ll_knowledge).performClick()
        val activity = started(exam, WeakKnowledgePointsAct::class.java)
        waitFor { points(activity).size == 2 }
        // The weak-point list is requested with the exam's id.
        assertEquals("e501", server.received().last { it.path.endsWith("/note/list") }.query["examId"])
        val first = row(activity, 0)
        assertEquals("有理数的加法", text(first, R.id.tv_name))
        // Rates are shown as whole percents: the student scored 0% on 有理数的加法 while the class
        // scored 70%.
        assertEquals("0%", text(first, R.id.tv_scoring_rate))
        assertEquals("70%", text(first, R.id.tv_class_scoring_rate))
        assertEquals("1", text(first, R.id.tv_question_num))
        val second = row(activity, 1)
        assertEquals("一元一次方程", text(second, R.id.tv_name))
        assertEquals("62%", text(second, R.id.tv_scoring_rate))
        assertEquals("81%", text(second, R.id.tv_class_scoring_rate))
        // Several question numbers are joined with 、, here questions 3 and 4.
        assertEquals("3、4", text(second, R.id.tv_question_num))
    }

    @Test
    fun withoutWeakPointsTheCountDoesNotOpenThem() {
        // All right answers leave no weak knowledge point.
        synchronized(server.model()) {
            // Raises every question of e501 to its maxScore before the screen loads, so every
            // answer counts as right.
            server.model().trains(STUDENT).single { it["examId"].asString == "e501" }["questions"].asJsonArray
                .forEach { it.asJsonObject.addProperty("score", it.asJsonObject["maxScore"].asInt) }
        }
        val exam = openExam()
        assertEquals("0", text(exam.window.decorView, R.id.knowledge))
        exam.findViewById<View>(R.id.ll_knowledge).performClick()
        // No Intent was started.
        assertNull(shadowOf(exam).nextStartedActivity)
    }

    // ---- helpers

    private fun start(): ClassPracticeAct {
        // A bare FragmentActivity stands in for the app screen that would make the AppRouter call.
        val host = host()
        AppRouter.nextClassPractice(host)
        return started(host, ClassPracticeAct::class.java)
    }

    /** The list after the start's sync (the subject names come from its dictionaries). */
    private fun openList(): ClassPracticeAct {
        // The sync must succeed first, because the row's subject names come from its dictionaries.
        assertNull(bootstrap())
        val activity = start()
        waitFor { trains(activity).isNotEmpty() }
        return activity
    }

    private fun startExam(): ExamDetailActivity {
        val host = host()
        // Arguments: e501, its title, subject 2 (数学) and source 1 (exam), the same values the list
        // row sends in the first test.
        AppRouter.nextExamDetail(host, "e501", "第一章 有理数 单元测验", 2, 1)
        return started(host, ExamDetailActivity::class.java)
    }

    /** The exam's detail as the list's first row opens it, after the start's sync. */
    private fun openExam(): ExamDetailActivity {
        assertNull(bootstrap())
        val activity = startExam()
        waitFor { questions(activity).isNotEmpty() }
        return activity
    }

    private fun trains(activity: ClassPracticeAct) = items<Train>(activity)
    private fun questions(activity: ExamDetailActivity) = items<ExamQuestionBean>(activity)
    private fun points(activity: WeakKnowledgePointsAct) = items<NodeAnalyzeInfo>(activity)

    /**
     * The number of exercise-list requests so far; tests compare two counts to show a step sent
     * none.
     */
    private fun listRequests() = server.received().count { it.path.endsWith("/class/train/list") }

    private fun drawer(activity: ClassPracticeAct) = activity.findViewById<DrawerLayout>(R.id.drawer_layout)!!

    /** The drawer opened once the filter is in, slid to rest. */
    private fun openFilter(activity: ClassPracticeAct) {
        // The filter icon opens the drawer, but its slide does not advance by itself.
        activity.findViewById<View>(R.id.iv_filter)!!.performClick()
        waitFor {
            // Each poll advances the slide by 30 frames before asking whether the drawer is open.
            settle(drawer(activity))
            drawer(activity).isDrawerOpen(Gravity.END)
        }
    }

    /** Robolectric draws no frames: the drawer's slide is computed here as each frame would. */
    private fun settle(drawer: DrawerLayout) = repeat(30) {
        idle(16)
        drawer.computeScroll()
    }

    /**
     * The shown TagDialogFragment's view, with its subject set to 数学 (it starts on the first
     * subject, 语文) and that subject's categories in.
     */
    private fun tagDialog(activity: ExamDetailActivity): View {
        // Waits until the dialog fragment has been added and has created its view.
        waitFor { activity.supportFragmentManager.fragments.filterIsInstance<TagDialogFragment>().firstOrNull()?.view != null }
        // Switches the dialog's subject to 数学.
        tap(activity.supportFragmentManager.fragments.filterIsInstance<TagDialogFragment>().first().requireView(), "数学")
        // 方程与不等式 shows only once 数学's categories have loaded, so its presence marks the switch as
        // done.
        waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<TagDialogFragment>().firstOrNull()?.view
                ?.let { v -> textViews(v).any { it.text == "方程与不等式" } } == true
        }
        return activity.supportFragmentManager.fragments.filterIsInstance<TagDialogFragment>().first().requireView()
    }

    private fun getString(id: Int) = app.getString(id)
}
