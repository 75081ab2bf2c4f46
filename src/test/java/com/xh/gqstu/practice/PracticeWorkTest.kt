/*
 * Tests three parts of class practice. The first is the question list of class exercise e502. The
 * second is the ChooseZYJActivity to CheckErrorActivity flow, which saves a chapter's homework
 * wrong questions as a new exercise. The third is the report WebViewActivity and its JavaScript
 * interface. Each test syncs with bootstrap(), starts screens from a bare host through AppRouter,
 * waits for adapters to fill and acts through rows, popups and dialogs. It then checks toasts,
 * started Intents and the per-question "right" flags in the server model, read through right().
 * Failure cases switch the URL to DEAD_URL or set xh.user.empty partway through; the latter is
 * undone in a finally block, so later tests again see a signed-in user.
 */
package com.xh.gqstu.practice

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.common.networkapi.response.Train
import com.xh.gqstu.AppRouter
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.dialog.SelectSubjectTextBookDialog
import com.xh.gqstu.classpractice.ui.CheckErrorActivity
import com.xh.gqstu.classpractice.ui.ChooseZYJActivity
import com.xh.gqstu.classpractice.ui.ClassPracticeAct
import com.xh.gqstu.classpractice.ui.QuestionListActivity
import com.xh.gqstu.classpractice.ui.WebViewActivity
import com.xh.gqstu.http.req.WorkSaveRequest
import com.xh.gqstu.http.res.QuestionRelation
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
 * Class practice: the question list of a class exercise (e502, 数学: q2002 right, q2003 and
 * q1005 wrong), adding the wrong questions of a chapter's homework (ChooseZYJActivity, then
 * CheckErrorActivity) and the learning report page with its JS bridge, against the stand-in
 * server's student 10086. The homework of 数学 七年级 人教版 第三章 holds q1002, q2002 and q2003.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
class PracticeWorkTest : AppTest() {

    // ---- question list

    @Test
    fun showsTheWrongQuestionsAndMarksOrUnmarksThem() {
        // openQuestions waits until e502's questions are in the adapter.
        val activity = openQuestions()
        assertEquals("一元一次方程 课堂练习", activity.findViewById<TextView>(R.id.titleText)!!.text.toString())
        // Only the wrong ones at first.
        assertEquals(listOf("q2003", "q1005"), questions(activity).map { it.questionId })
        // Each row shows its question's stem.
        val stem = row(activity, 0).findViewById<View>(R.id.qt_question)!!
        // The stem view must be visible on screen as well as hold the equation's text.
        assertTrue(stem.isShown)
        // Some TextView inside the stem must contain the equation's text.
        assertTrue(textViews(stem).any { it.text.contains("方程 3(x+2)=x-4 的解是") })
        activity.findViewById<View>(R.id.change)!!.performClick()
        idle()
        // 全部 brings q2002 back as the first row.
        tap(shadowOf(app).latestPopupWindow.contentView, "全部")
        assertEquals(listOf("q2002", "q2003", "q1005"), questions(activity).map { it.questionId })
        // q2002 was answered right, so its error marker is hidden.
        assertEquals(View.GONE, row(activity, 0).findViewById<View>(R.id.tv_error)!!.visibility)

        // q2002 marked wrong (mark type 1)
        row(activity, 0).findViewById<View>(R.id.iv_more_menu)!!.performClick()
        tap(shadowOf(app).latestPopupWindow.contentView, "标记错题")
        waitFor { ShadowToast.getTextOfLatestToast() == "题目标记错题成功" }
        // The mark sets result 0 on the local item and right 0 in the server model.
        assertEquals(0, questions(activity)[0].result)
        assertEquals(0, right("e502", "q2002"))

        // back to the wrong ones: q2003's mark taken back (mark type 2) takes it off the list
        idle(600)
        activity.findViewById<View>(R.id.change)!!.performClick()
        idle()
        tap(shadowOf(app).latestPopupWindow.contentView, "只看错题")
        // q2002 now counts as wrong, so the wrong-only filter shows all three questions.
        assertEquals(listOf("q2002", "q2003", "q1005"), questions(activity).map { it.questionId })
        // Row 1 is q2003.
        row(activity, 1).findViewById<View>(R.id.iv_more_menu)!!.performClick()
        tap(shadowOf(app).latestPopupWindow.contentView, "取消错题")
        waitFor { ShadowToast.getTextOfLatestToast() == "题目取消错题成功" }
        // Unmarking removes q2003 from the wrong-only list and sets right to 1 on the server.
        assertEquals(listOf("q2002", "q1005"), questions(activity).map { it.questionId })
        assertEquals(1, right("e502", "q2003"))
    }

    @Test
    fun redoNeedsTheSubscriptionAndTheReportOpensThePage() {
        val activity = openQuestions()
        // Row 1 is q1005. Without a subscription, redo shows a toast and starts nothing.
        row(activity, 1).findViewById<View>(R.id.tv_answer)!!.performClick()
        assertEquals("该功能需订阅后才能使用", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // Subscribes for a month and syncs again before retrying.
        server.markSubscribed(STUDENT, System.currentTimeMillis() + MONTH)
        assertNull(bootstrap())
        idle(600)
        row(activity, 1).findViewById<View>(R.id.tv_answer)!!.performClick()
        val redo = shadowOf(activity).nextStartedActivity
        assertEquals(ReDoQuestionActivity::class.java.name, redo.component?.className)
        // The redo screen gets every row shown, the wrong answers, with the tapped row's index 1.
        assertEquals(listOf("q2003", "q1005"), redoList(redo))
        assertEquals(1, redo.getIntExtra("KEY_QUESTION_INDEX", -1))

        // The xueqing button opens the learning report page.
        activity.findViewById<View>(R.id.xueqing)!!.performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        // The URL is the stored KEY_URL followed by a query with a doubled &, exactly as the
        // screen builds it.
        assertEquals(MmkvUtils.getValueByKey("KEY_URL") + "?paperId=e502&&studentId=$STUDENT", web.getStringExtra("PARAMS_URL"))
        // e502's subject, 数学, is passed as subject id 2.
        assertEquals(2, web.getIntExtra("KEY_SUBJECT_ID", 0))
    }

    @Test
    fun aFailedMarkIsToldAndChangesNothing() {
        val activity = openQuestions()
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, DEAD_URL)
        row(activity, 0).findViewById<View>(R.id.iv_more_menu)!!.performClick()
        // Unmarking q2003 (row 0) fails.
        tap(shadowOf(app).latestPopupWindow.contentView, "取消错题")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // q2003 stays on the wrong-only list and stays wrong on the server.
        assertEquals(listOf("q2003", "q1005"), questions(activity).map { it.questionId })
        assertEquals(0, right("e502", "q2003"))
    }

    // ---- homework wrong questions

    @Test
    fun addsTheWrongQuestionsOfAChapterToTheExercises() {
        assertNull(bootstrap())
        val list = startList()
        // Waits for all three of the student's exercises.
        waitFor { trains(list).size == 3 }
        AppRouter.nextChooseZYJ(list)
        val choose = started(list, ChooseZYJActivity::class.java)
        // What homework can be added for: 数学 (2 first), the first term, 人教版; then its chapters.
        waitFor { catalogs(choose).size == 8 }
        assertEquals("数学/人教版", choose.findViewById<TextView>(R.id.tvSubjectName)!!.text.toString())
        assertEquals("七年级", choose.findViewById<TextView>(R.id.rightText)!!.text.toString())

        // Nothing chosen yet.
        choose.findViewById<View>(R.id.tvAdd)!!.performClick()
        assertEquals("请选择目录", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(choose).nextStartedActivity)

        // Chooses the chapter by tapping its row's content layout.
        catalogRow(choose, "第三章 一元一次方程").performClick()
        idle(600)
        choose.findViewById<View>(R.id.tvAdd)!!.performClick()
        // peekNextStartedActivity leaves the Intent in place, so started() can still take it
        // afterwards.
        val intent = shadowOf(choose).peekNextStartedActivity()
        @Suppress("DEPRECATION")
        val bean = intent.getSerializableExtra("KEY_BEAN") as WorkSaveRequest
        // The request names the book, the chapter's catalog id and the chapter's name.
        assertEquals(listOf("b-m7-rj", "m3", "第三章 一元一次方程"), listOf(bean.bookId, bean.catalogId, bean.catalogName))
        // The grade is the term id of 七年级, 150.
        assertEquals(150, bean.grade)
        val check = started(choose, CheckErrorActivity::class.java)
        // The chapter's homework holds three questions, listed in the order q1002, q2002, q2003.
        waitFor { relations(check).size == 3 }
        assertEquals("第三章 一元一次方程", check.findViewById<TextView>(R.id.titleText)!!.text.toString())
        assertEquals(listOf("q1002", "q2002", "q2003"), relations(check).map { it.questionId })

        // Rows 2 and 1 are selected; tapping row 1 again deselects it, leaving only q2003.
        row(check, 2).performClick()
        row(check, 1).performClick()
        assertEquals("2", text(check.window.decorView, R.id.tv_question_selected_count))
        row(check, 1).performClick()
        assertEquals("1", text(check.window.decorView, R.id.tv_question_selected_count))
        // Saving closes the check screen and shows a toast.
        check.findViewById<View>(R.id.tv_save)!!.performClick()
        waitFor { check.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())

        // The saved check is an exercise of its own, which the list (WrongQuestionSaveEvent) shows.
        val saved = server.model().trains(STUDENT).single { it.has("catalogId") }
        // In the saved exercise, the chosen question q2003 is wrong (0) and the other two are
        // right (1).
        assertEquals(listOf(1, 1, 0), listOf("q1002", "q2002", "q2003").map { right(saved["examId"].asString, it) })
        // The chapter chooser has also finished.
        assertTrue(choose.isFinishing)
        // The list grows to four exercises without a new start, and the new exercise comes first.
        waitFor { trains(list).size == 4 }
        val first = row(list, 0)
        assertEquals("第三章 一元一次方程", text(first, R.id.tv_name))
        assertEquals("作业本", text(first, R.id.tv_source))
        // The new exercise has no score, so it shows /.
        assertEquals("/", text(first, R.id.tv_score))
    }

    @Test
    fun anotherTextbookListsItsChaptersOrNone() {
        assertNull(bootstrap())
        val host = host()
        AppRouter.nextChooseZYJ(host)
        val choose = started(host, ChooseZYJActivity::class.java)
        waitFor { catalogs(choose).size == 8 }

        // The subject row opens SelectSubjectTextBookDialog; 确定 applies the choice.
        choose.findViewById<View>(R.id.rlSubject)!!.performClick()
        idle()
        tap(dialog(choose), "北师大版")
        tap(dialog(choose), "确定")
        // 北师大版's catalog ids come back in server order, with nested entries after their parent.
        waitFor { catalogs(choose).map { it.catalogId } == listOf("n1", "n2", "n2-1", "n2-2") }
        assertEquals("数学/北师大版", choose.findViewById<TextView>(R.id.tvSubjectName)!!.text.toString())
        // The catalog request carries the chosen textbook's id, 3.
        assertEquals("3", server.received().last { it.path.endsWith("/work/catalog/list") }.query["textBookId"])

        // 语文 has no 北师大版 textbook: no chapters, nothing to add.
        idle(600)
        choose.findViewById<View>(R.id.rlSubject)!!.performClick()
        idle()
        tap(dialog(choose), "语文")
        tap(dialog(choose), "确定")
        // Waits until the catalog request for 语文, subject 1, has been sent; only then can an empty
        // list be trusted.
        waitFor { server.received().last { it.path.endsWith("/work/catalog/list") }.query["subjectId"] == "1" }
        waitFor { catalogs(choose).isEmpty() }
        // With no chapters, add shows the same toast as with no chapter chosen.
        choose.findViewById<View>(R.id.tvAdd)!!.performClick()
        assertEquals("请选择目录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aConfigWithoutTextbooksStillShowsTheSubjectAndTerm() {
        assertNull(bootstrap())
        // The route override is registered after the sync, before the screen starts, so the
        // screen's own config request is the one that gets it.
        server.router().get("/api/v1/train/users/{u}/work/config") {
            // Only subject 2 and term 150, 七年级, are listed, with an empty textBook list.
            mapOf("subjectIdList" to listOf(2), "schoolTerm" to listOf(mapOf("termId" to 150, "termName" to "七年级")),
                "textBook" to emptyList<Any>())
        }
        val host = host()
        AppRouter.nextChooseZYJ(host)
        val choose = started(host, ChooseZYJActivity::class.java)
        waitFor { choose.findViewById<TextView>(R.id.rightText)!!.text.toString() == "七年级" }
        // The subject shows with no textbook name after its slash.
        assertTrue(choose.findViewById<TextView>(R.id.tvSubjectName)!!.text.startsWith("数学/"))
        assertTrue(catalogs(choose).isEmpty())
        choose.findViewById<View>(R.id.tvAdd)!!.performClick()
        assertEquals("请选择目录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun selectAllAndAFailedSave() {
        assertNull(bootstrap())
        val host = host()
        // The check screen is started directly for chapter m1-3 of the same book and grade 150.
        AppRouter.nextCheckError(host, WorkSaveRequest("b-m7-rj", "m1-3", "1.3 有理数的加减法", 150, 2))
        val check = started(host, CheckErrorActivity::class.java)
        // This chapter holds two questions.
        waitFor { relations(check).size == 2 }
        val all = check.findViewById<View>(R.id.cb_select_all_status)!!
        // Select-all selects both rows and marks itself selected.
        all.performClick()
        assertEquals("2", text(check.window.decorView, R.id.tv_question_selected_count))
        assertTrue(all.isSelected)
        idle(600)
        // A second tap clears every row, and save is disabled while nothing is chosen.
        all.performClick()
        assertEquals("0", text(check.window.decorView, R.id.tv_question_selected_count))
        assertFalse(check.findViewById<View>(R.id.tv_save)!!.isEnabled)

        // Chooses one row so save is enabled, then breaks the URL so the save fails.
        row(check, 0).performClick()
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, DEAD_URL)
        check.findViewById<View>(R.id.tv_save)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(check.isFinishing)
        // No exercise with a catalogId was stored.
        assertTrue(server.model().trains(STUDENT).none { it.has("catalogId") })
    }

    @Test
    fun aStudentSignedOutOnTheCheckIsToldLoadingAndSavingFailed() {
        assertNull(bootstrap())
        val host = host()
        AppRouter.nextCheckError(host, WorkSaveRequest("b-m7-rj", "m1-3", "1.3 有理数的加减法", 150, 2))
        val check = started(host, CheckErrorActivity::class.java)
        waitFor { relations(check).size == 2 }
        row(check, 0).performClick()
        // The property is set and UserManager is initialised again. The assertions below show the
        // screen's next reload and save then fail.
        System.setProperty("xh.user.empty", "true")
        try {
            UserManager.getInstance().init()
            // refreshBegin shows its toast right away, so no waitFor is needed.
            check.refreshBegin()
            assertEquals("请求失败，请稍后再试", ShadowToast.getTextOfLatestToast())
            // Clears the toast so the next check can only match the save's own toast.
            ShadowToast.reset()
            check.findViewById<View>(R.id.tv_save)!!.performClick()
            assertEquals("请求失败，请稍后再试", ShadowToast.getTextOfLatestToast())
            assertFalse(check.isFinishing)
        } finally {
            // Clears the property and initialises UserManager again, even when an assertion fails,
            // so later tests run with a user.
            System.clearProperty("xh.user.empty")
            UserManager.getInstance().init()
        }
    }

    // ---- learning report page

    @Test
    fun loadsTheReportFromTheServerWithTheCookiesAndItsBridgeOpensPractice() {
        assertNull(bootstrap())
        val web = openReport()
        val url = shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // The URL is the server's address, the page path and a hash route that carries the
        // exercise and the student.
        assertEquals(server.url() + "/h5/studyReport/index.html#/child?paperId=e502&&studentId=$STUDENT", url)
        // The cookies for that URL must hold the student's token and userId; assertTrue prints
        // them if they do not.
        val cookies = CookieManager.getInstance().getCookie(url)
        assertTrue(cookies, cookies.contains("token=standin-token-$STUDENT"))
        assertTrue(cookies, cookies.contains("userId=$STUDENT"))
        // PARAMS_NEED_TITLEBAR false: the page shows its own title.
        assertEquals(View.GONE, web.findViewById<View>(R.id.llTitleBar)!!.visibility)

        // The bridge is taken from the WebView by its registered name, and its methods are called
        // directly.
        val bridge = bridge(web)
        bridge.toSimilar("q2003")
        // toSimilar first asks the server for a recommendation, so the test waits for the Intent.
        waitFor { shadowOf(web).peekNextStartedActivity() != null }
        val similar = shadowOf(web).nextStartedActivity
        assertEquals(ReDoQuestionActivity::class.java.name, similar.component?.className)
        // The recommended exercise of questions like q2003
        val exercise = server.model().exercises(STUDENT).single()
        assertEquals("q2003", exercise.sourceQuestionId)
        assertTrue(exercise.questionIds.isNotEmpty())
        assertEquals(exercise.questionIds, redoList(similar))

        // a knowledge point link's neighbour names the question to practise
        bridge.toSimilarExtractIdFrom("\"questionId\": \"q2002\"")
        assertEquals(listOf("q2002"), redoList(shadowOf(web).nextStartedActivity))
        bridge.toSimilarExtractIdFrom("no question here")
        assertNull(shadowOf(web).nextStartedActivity)
    }

    @Test
    fun lectureAndRedoFromThePageNeedTheSubscription() {
        assertNull(bootstrap())
        val web = openReport()
        val bridge = bridge(web)
        // Each question carries its id and its index on the page.
        val questions = "[{\"questionId\":\"q2002\",\"questionIndex\":0},{\"questionId\":\"q2003\",\"questionIndex\":1}]"
        bridge.toLecture("q1002")
        // The lecture call shows the subscription toast.
        assertEquals("该功能需订阅后才能使用", ShadowToast.getTextOfLatestToast())
        bridge.toReAnswer(questions, 1)
        // Redo starts nothing, and no lecture dialog was added.
        assertNull(shadowOf(web).nextStartedActivity)
        assertTrue(web.supportFragmentManager.fragments.none { it is MicroLectureDialogFragment })

        // Subscribes for a month and syncs again; the bridge is then called once more.
        server.markSubscribed(STUDENT, System.currentTimeMillis() + MONTH)
        assertNull(bootstrap())
        bridge.toReAnswer(questions, 1)
        val redo = shadowOf(web).nextStartedActivity
        // Redo gets both questions in the order given, and the index passed in, 1.
        assertEquals(listOf("q2002", "q2003"), redoList(redo))
        assertEquals(1, redo.getIntExtra("KEY_QUESTION_INDEX", -1))
        bridge.toLecture("q1002")
        waitFor { web.supportFragmentManager.fragments.any { it is MicroLectureDialogFragment } }
        // The dialog requests the lecture of the question named, q1002.
        waitFor { server.received().any { it.path == "/api/v1/lecture/user/$STUDENT/info" && it.query["questionId"] == "q1002" } }
    }

    // ---- helpers

    /** The question list of e502 as the exercise list's row opens it, after the start's sync. */
    private fun openQuestions(): QuestionListActivity {
        // The sync must succeed before the screen starts.
        assertNull(bootstrap())
        val host = host()
        // Arguments: e502, its title and two 2s, matching what the first test's row 1 click sends
        // for this exercise.
        AppRouter.nextQuestionList(host, "e502", "一元一次方程 课堂练习", 2, 2)
        val activity = started(host, QuestionListActivity::class.java)
        // Returns once the adapter holds questions.
        waitFor { questions(activity).isNotEmpty() }
        return activity
    }

    private fun startList(): ClassPracticeAct {
        val host = host()
        AppRouter.nextClassPractice(host)
        return started(host, ClassPracticeAct::class.java)
    }

    /** The report of e502 as the question list's report button opens it. */
    private fun openReport(): WebViewActivity {
        val host = host()
        // e502 with subject 2, as the question list's report button sends.
        AppRouter.nextWeb(host, "e502", 2)
        return started(host, WebViewActivity::class.java)
    }

    private fun bridge(web: WebViewActivity) =
        shadowOf(web.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("zalnerex") as WebViewActivity.WebJsInterface

    private fun questions(activity: QuestionListActivity) = items<ExamQuestionBean>(activity)
    private fun trains(activity: ClassPracticeAct) = items<Train>(activity)
    private fun relations(activity: CheckErrorActivity) = items<QuestionRelation>(activity)

    /**
     * The chapters are held by this screen's own adapter and RecyclerView id, not by contentView
     * and IListAdapter.
     */
    private fun catalogs(activity: ChooseZYJActivity) =
        (activity.findViewById<RecyclerView>(com.syrelix.R.id.recyclerView)!!.adapter as com.xh.gqstu.classpractice.adapter.ChooseZYJAdapter).data

    /** The chapter row named [name], scrolled into view. */
    private fun catalogRow(activity: ChooseZYJActivity, name: String): View {
        // If the name is absent, indexOfFirst gives -1, no holder is found, and row() throws.
        val index = catalogs(activity).indexOfFirst { it.catalogName == name }
        return row(activity, index, com.syrelix.R.id.recyclerView).findViewById(R.id.contentLayout)!!
    }

    /**
     * single() requires exactly one subject and textbook dialog to be showing.
     */
    private fun dialog(activity: ChooseZYJActivity): View =
        activity.supportFragmentManager.fragments.filterIsInstance<SelectSubjectTextBookDialog>().single().requireView()

    /** The student's result of a question of his exercise on the server. */
    private fun right(examId: String, questionId: String): Int = synchronized(server.model()) {
        // single() throws unless exactly one exercise matches the id and exactly one question
        // within it matches; the result is the question's "right" value.
        server.model().trains(STUDENT).single { it["examId"].asString == examId }["questions"].asJsonArray
            .map { it.asJsonObject }.single { it["questionId"].asString == questionId }["right"].asInt
    }
}
