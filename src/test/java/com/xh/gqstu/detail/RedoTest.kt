/*
 * Drives the redo screen end to end under Robolectric. Each test seeds state through bootstrap()
 * and the test server, then starts ReDoQuestionActivity or FontSizeSettingActivity from a bare
 * FragmentActivity. It then clicks views and checks toasts, visibility and what the server model
 * recorded. startRedo and started form the launch path: the router call queues an intent on the
 * host, and started reads that intent, builds the screen with it and waits for a loaded question.
 * The next-question and similar-question buttons are followed the same way, by reading the next
 * intent started from the current screen.
 */
package com.xh.gqstu.detail

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnotor.xh_handwriting.HandWritingView
import com.xh.common.mmkv.MmkvUtils
import com.xh.gqstu.AppRouter
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.main.ui.FontSizeSettingActivity
import com.xh.gqstu.redoquestion.ReDoQuestionActivity
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.redoquestion.dialog.SelectReasonDialogFragment
import com.xh.handwritetoolview.LineTypeView
import com.xh.handwritetoolview.paints.ToolsType
import com.xh.android.dialog.ActionSheetDialogFragment
import com.xh.questiontype.QTQuestionView
import com.xh.xhcore.common.http.XHMicroServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Redoing collected questions (ReDoQuestionActivity as AppRouter opens it), the
 * practice the stand-in server recommends from a question (questions of the bank with a
 * knowledge point in common, not in the student's book), its rating, and the question font size.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
class RedoTest : AppTest() {

    /** AppRouter.nextRedoQuestion as the collected list calls it, and the screen it starts. */
    private fun startRedo(ids: List<String>, index: Int = 0): ActivityController<ReDoQuestionActivity> {
        // The host is a plain FragmentActivity taken through its lifecycle, so the router has a
        // real Activity to start from and the intent it fires can be read back off its shadow.
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Each id becomes one bean with a 1-based questionIndex, so q1001, q1005 get 1 and 2. The
        // index argument stays 0-based: startRedo(..., 1) shows the second question.
        val list = ArrayList(ids.mapIndexed { i, id ->
            ReDoQuestionBean().apply {
                questionId = id
                questionIndex = i + 1
                scene = 2
            }
        })
        // Under Robolectric the start is only recorded on home, so started must read the intent
        // and build the screen itself.
        AppRouter.nextRedoQuestion(home, 2, list, index)
        return started(home)
    }

    private fun started(from: Activity): ActivityController<ReDoQuestionActivity> {
        // Polls because the start may follow asynchronous work; peek leaves the intent queued for
        // the read below.
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        // Reading nextStartedActivity consumes the intent, so a later check on the same host sees
        // only later starts.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(ReDoQuestionActivity::class.java.name, intent.component?.className)
        // setup() runs create, start and resume, so the screen loads its question from the
        // intent's extras.
        val controller = Robolectric.buildActivity(ReDoQuestionActivity::class.java, intent).setup()
        // The question arrives asynchronously, and the tests read its body and text size right
        // after this returns.
        waitFor { shownQuestion(controller.get()).question != null }
        return controller
    }

    private fun shownQuestion(redo: Activity) = redo.findViewById<QTQuestionView>(R.id.qtQuestionView)

    private fun question(redo: Activity) = redo.findViewById<View>(R.id.questionView)

    /**
     * Validation toasts appear at once; a network result only shows later, so callers wait on
     * resultShown.
     */
    private fun submit(redo: Activity) = redo.findViewById<View>(R.id.submitText).performClick()

    /** The title bar switches to its finished form once the result is in. */
    private fun resultShown(redo: Activity) = redo.findViewById<View>(R.id.finishTitleLayout).visibility == View.VISIBLE

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The colour swatches of a pen popup (its only unnamed items), in the order of ToolsType.COLOR_TYPES. */
    private fun swatches(view: View): List<View> = when {
        // A clickable view with no content description counts as a swatch, and the search does not
        // descend into it. Labelled clickables, such as the thickness items found by label below,
        // are skipped.
        view.hasOnClickListeners() && view.contentDescription == null -> listOf(view)
        // Children are visited in index order, which is what lets the list line up with
        // ToolsType.COLOR_TYPES by position.
        view is ViewGroup -> (0 until view.childCount).flatMap { swatches(view.getChildAt(it)) }
        else -> emptyList()
    }

    // ---- redoing a question

    @Test
    fun redoByChoiceSubmitAndTheNextQuestionNeedsTheSubscription() {
        // Each test expects bootstrap() to return null before it drives a screen.
        assertNull(bootstrap())
        val redo = startRedo(listOf("q1001", "q1005")).get()
        assertEquals("1.单选题", text(redo, R.id.tvQuestionType))
        assertTrue(texts(question(redo)).joinToString().contains("(-3)+5"))
        // Submitting with nothing chosen is refused locally with a toast, before any answer is
        // checked.
        submit(redo)
        assertEquals("没有做完呢", ShadowToast.getTextOfLatestToast())

        // Option C is judged right for q1001, as the result text below shows.
        tap(question(redo), "C")
        submit(redo)
        waitFor { resultShown(redo) }
        assertEquals("回答正确", text(redo, R.id.tvResultInfo))
        // single() also asserts that exactly one redo record reached the server for the student.
        val game = server.model().redoGames(STUDENT).single()
        assertEquals(1, game["gameType"].asInt)
        val answer = game["questionDto"].asJsonArray.single().asJsonObject
        assertEquals("q1001", answer["questionId"].asString)
        assertEquals(1, answer["right"].asInt)

        // Without a subscription, the next-question button only shows a toast and starts nothing.
        redo.findViewById<View>(R.id.nextQuestion).performClick()
        assertEquals("该功能需订阅后才能使用", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(redo).nextStartedActivity)
        // The subscription is set a month ahead on the server, then bootstrap() runs again so the
        // app sees it before the retry.
        server.markSubscribed(STUDENT, System.currentTimeMillis() + MONTH)
        assertNull(bootstrap())
        redo.findViewById<View>(R.id.nextQuestion).performClick()
        // The next screen is asked for index 1, the second question, and the current redo screen
        // finishes rather than staying under it.
        val next = shadowOf(redo).nextStartedActivity
        assertEquals(1, next.getIntExtra("KEY_QUESTION_INDEX", -1))
        assertTrue(redo.isFinishing)
    }

    @Test
    fun aHandwrittenAnswerIsUploadedWithTheSubmission() {
        assertNull(bootstrap())
        // Index 1 opens q1005, a calculation question answered by handwriting instead of options.
        val redo = startRedo(listOf("q1001", "q1005"), 1).get()
        assertEquals("2.计算题", text(redo, R.id.tvQuestionType))
        val pad = find(question(redo)) { it is HandWritingView && it.isShown } as HandWritingView
        // Three stylus points make a short stroke, so there is ink to upload.
        stylus(pad, 20f to 30f, 60f to 32f, 100f to 30f)
        submit(redo)
        // Submission is asynchronous; the record is waited for before the uploads are inspected.
        waitFor { server.model().redoGames(STUDENT).isNotEmpty() }
        assertTrue(server.received().any { it.path.startsWith("/XHFileServer/file/zip/upload/") })
        val answer = server.model().redoGames(STUDENT).single()["questionDto"].asJsonArray.single().asJsonObject
        assertEquals("q1005", answer["questionId"].asString)
        // the reply went up as a handwriting file; the answer names its URL on the file server
        assertTrue(answer["studentAnswer"].asString, answer["studentAnswer"].asString.contains(server.url() + "/files/"))
        waitFor { resultShown(redo) }
        // a question the teacher marks has no automatic result
        assertEquals(View.GONE, redo.findViewById<View>(R.id.resultView).visibility)
    }

    @Test
    fun aFailedSubmissionShowsNoResult() {
        assertNull(bootstrap())
        val redo = startRedo(listOf("q1001")).get()
        tap(question(redo), "C")
        // The working URL is kept so the finally block restores it even if the wait fails, leaving
        // the server reachable for the checks below.
        val url = server.url()
        // Pointing the micro-server property at a closed local port makes the submit request fail.
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, "http://127.0.0.1:1")
        try {
            submit(redo)
            // Any toast counts as the failure notice, since its wording is not pinned.
            waitFor { ShadowToast.getTextOfLatestToast() != null }
        } finally {
            System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, url)
        }
        // The failed submit leaves no result on screen and no redo record on the server.
        assertFalse(resultShown(redo))
        assertTrue(server.model().redoGames(STUDENT).isEmpty())
    }

    @Test
    fun aPenColourAndWidthPickedInThePenPopupAreKept() {
        assertNull(bootstrap())
        val redo = startRedo(listOf("q1001")).get()
        val paints = redo.findViewById<View>(R.id.paintsView)
        // The pen icon opens a popup window, reached through the application shadow's latest
        // popup.
        paints.findViewById<View>(R.id.iv_pv_pen).performClick()
        val popup = shadowOf(app).latestPopupWindow.contentView
        // The red swatch is picked by its position in ToolsType.COLOR_TYPES, which the traversal
        // order of swatches matches.
        swatches(popup)[ToolsType.COLOR_TYPES.indexOf(ToolsType.RED)].performClick()
        // The thickness item is found by its content description equal to the THICK label.
        find(popup) { it.contentDescription == ToolsType.THICK.label }!!.performClick()
        assertFalse(redo.isFinishing)
        assertEquals(ContextCompat.getColor(redo, ToolsType.RED.obj), paints.findViewById<LineTypeView>(R.id.line_type).color)
        // Both choices are persisted in MMKV under slot 0, so they outlive the popup.
        assertEquals(ToolsType.RED.obj to ToolsType.THICK.obj, MmkvUtils.getStudentColor(0) to MmkvUtils.getStudentThickness(0))
    }

    // ---- practising similar questions

    @Test
    fun similarQuestionsArePractisedUntilNoneIsLeft() {
        assertNull(bootstrap())
        val redo = startRedo(listOf("q1001")).get()
        tap(question(redo), "C")
        submit(redo)
        waitFor { resultShown(redo) }
        // After a result on a collected question, the similar-question button reads 相似题.
        assertEquals("相似题", text(redo, R.id.tv_redo_similar))
        redo.findViewById<View>(R.id.tv_redo_similar).performClick()

        // The practice opens as a new redo screen, and the collected one finishes.
        val practice = started(redo).get()
        assertTrue(redo.isFinishing)
        // The practice was fetched from the recommend endpoint, queried with the source question's
        // id.
        assertTrue(server.received().any { it.path == "/api/v1/question/users/$STUDENT/recommend" && it.query["questionId"] == "q1001" })
        // The server recorded one exercise, holding only q2001.
        val exercise = server.model().exercises(STUDENT).single()
        assertEquals(listOf("q2001"), exercise.questionIds)
        assertTrue(texts(question(practice)).joinToString().contains("(-7)+4"))
        // The feedback row shows on a practice screen; the rating test below uses it.
        assertEquals(View.VISIBLE, practice.findViewById<View>(R.id.llFeedback).visibility)

        tap(question(practice), "A")
        submit(practice)
        waitFor { resultShown(practice) }
        assertEquals("回答错误", text(practice, R.id.tvResultInfo))
        // last() picks the practice's record, since the earlier q1001 submission also left one.
        val game = server.model().redoGames(STUDENT).last()
        // The practice record has its own gameType and is tied to the exercise by its id.
        assertEquals(2, game["gameType"].asInt)
        assertEquals(exercise.exerciseId.toString(), game["exerciseId"].asString)
        assertEquals("再来一题", text(practice, R.id.tv_redo_similar))
        // On a practice screen, the button offers another question and the next-question button is
        // gone.
        assertEquals(View.GONE, practice.findViewById<View>(R.id.nextQuestion).visibility)

        // q2001's only like question is q1001, already in the book
        practice.findViewById<View>(R.id.tv_redo_similar).performClick()
        // The toast is awaited by its text, since the lookup is asynchronous and an earlier toast
        // may still be the latest.
        waitFor { ShadowToast.getTextOfLatestToast() == "没有更多了" }
        assertNull(shadowOf(practice).nextStartedActivity)
    }

    // ---- rating a recommendation

    @Test
    fun ratingARecommendationWithReasons() {
        // q1001 as a classroom question: its detail offers similar questions
        server.model().collects(STUDENT).first { it["questionId"].asString == "q1001" }.addProperty("scene", 3)
        // The detail screen's similar button starts the practice the same way the redo screen's
        // does, so started reads it from detail.
        val detail = openDetail(listOf("q1001"), 0)
        page(detail)
        detail.findViewById<View>(R.id.tv_detail_similar).performClick()
        val practice = started(detail).get()

        // The feedback row opens an action sheet; idle lets the fragment transaction commit before
        // the sheet is looked up.
        practice.findViewById<View>(R.id.llFeedback).performClick()
        idle()
        var sheet = practice.supportFragmentManager.fragments.filterIsInstance<ActionSheetDialogFragment>().single()
        // The inaccurate option opens a reasons dialog instead of sending at once.
        tap(sheet.requireView(), "推荐不准")
        idle()
        val reasons = practice.supportFragmentManager.fragments.filterIsInstance<SelectReasonDialogFragment>().single()
        // a device gives the dialog its theme's minimum width; Robolectric sizes it to its (unmeasured) text
        reasons.dialog!!.window!!.setLayout(800, WindowManager.LayoutParams.WRAP_CONTENT)
        idle()
        // Confirming with no reason ticked is refused with a toast.
        reasons.requireView().findViewById<View>(R.id.tvOk).performClick()
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast())
        // Two reasons are ticked; the server then holds rating 2 with reasons 2 and 4.
        tap(reasons.requireView(), "题目太简单")
        tap(reasons.requireView(), "题型不对")
        reasons.requireView().findViewById<View>(R.id.tvOk).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "提交成功" }
        val exercise = server.model().exercises(STUDENT).single()
        assertEquals(2, exercise.rating)
        assertEquals(listOf(2, 4), exercise.reasons)

        // Runs 600 ms of main-looper time, so the earlier dialogs' timed work finishes before the
        // row is tapped again.
        idle(600)
        practice.findViewById<View>(R.id.llFeedback).performClick()
        idle()
        sheet = practice.supportFragmentManager.fragments.filterIsInstance<ActionSheetDialogFragment>().single()
        // This option is sent at once with rating 1, replacing the earlier rating on the same
        // exercise.
        tap(sheet.requireView(), "推荐准确")
        waitFor { ShadowToast.getTextOfLatestToast() == "感谢您的反馈" }
        assertEquals(1, exercise.rating)
    }

    // ---- the question font size

    @Test
    fun theFontSizeIsKeptAndTheRedoScreenFollows() {
        assertNull(bootstrap())
        val controller = startRedo(listOf("q1001"))
        val redo = controller.get()
        // 22 is the size shown while no setting has been stored.
        assertEquals(22, shownQuestion(redo).question.textSize)
        redo.findViewById<View>(R.id.ivFontSize).performClick()
        val intent = shadowOf(redo).nextStartedActivity
        assertEquals(FontSizeSettingActivity::class.java.name, intent.component?.className)
        assertEquals("q1001", intent.getStringExtra("KEY_QUESTION_ID"))
        // Pausing and stopping the redo screen mimics it being covered, so its later resume picks
        // up the stored size.
        controller.pause().stop()

        // The setting screen gets the question id from the intent and renders that question as its
        // sample.
        val setting = Robolectric.buildActivity(FontSizeSettingActivity::class.java, intent).setup().get()
        val sample = setting.findViewById<QTQuestionView>(R.id.qt_question_view)
        assertTrue(setting.findViewById<RadioButton>(R.id.rb_normal_size).isChecked)
        assertEquals(22, sample.question.textSize)
        assertTrue(texts(sample).joinToString().contains("(-3)+5"))
        // Choosing the biggest size resizes the sample at once, from 22 to 26, before anything is
        // saved.
        setting.findViewById<RadioButton>(R.id.rb_biggest_size).performClick()
        assertEquals(26, sample.question.textSize)
        // The right title button saves the choice to MMKV and closes the screen.
        setting.findViewById<View>(R.id.rightText).performClick()
        assertTrue(setting.isFinishing)
        assertEquals(26, MmkvUtils.getCachedQuestionViewTextSizeType())

        // Resuming the paused redo screen applies the stored 26 to its question view.
        controller.start().resume()
        assertEquals(26, shownQuestion(redo).question.textSize)
    }

    @Test
    fun aQuestionNotAtHandGivesTheSampleQuestion() {
        assertNull(bootstrap())
        // Writing 24 straight to MMKV under the setting key makes the screen open with the big
        // size checked.
        MmkvUtils.updateValueByKey("KEY_FONT_SIZE_SETTING", "24")
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // For q1003, the setting screen shows its reload view instead of a question.
        AppRouter.nextFontSetting(home, "q1003")
        val setting = Robolectric.buildActivity(FontSizeSettingActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertTrue(setting.findViewById<RadioButton>(R.id.rb_big_size).isChecked)
        assertEquals(View.VISIBLE, setting.findViewById<View>(R.id.vs_reload_view).visibility)
        // Reloading falls back to the built-in sample question, shown at the stored 24, and hides
        // the reload view.
        setting.findViewById<View>(R.id.tv_reload).performClick()
        val sample = setting.findViewById<QTQuestionView>(R.id.qt_question_view)
        assertEquals("sample_font_size_0001", sample.question.qtQuestionEntity_2.questionContent_2.questionId)
        assertEquals(24, sample.question.textSize)
        assertEquals(View.INVISIBLE, setting.findViewById<View>(R.id.vs_reload_view).visibility)
    }
}
