/*
 * Robolectric tests drive the collected-question detail screen against a fake server, opening it
 * either through the collected list's real tap path or directly from an Intent built like the
 * list's (detailIntent, openDetail). Each check reads one of three places: the texts of the page
 * returned by page(), the local database through CollectionQuestionHelper, or the server's stored
 * collect records and received requests. Server records are edited with record() before the screen
 * opens, so the start's sync serves the edited values. Timing matters throughout: a page left
 * sooner than 400 ms keeps nothing, and stored changes are only uploaded when the activity pauses.
 */
package com.xh.gqstu.detail

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.pelnotor.xh_handwriting.HandWritingView
import com.pelnotor.xh_handwriting.HandWritingViewHelper
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.widget.FlowTagView
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.offline.dialogfragment.TagDialogFragment
import com.xh.gqstu.offline.flex.FlexLayoutView
import com.xh.gqstu.practice.redoList
import com.xh.gqstu.questiondetail.ui.impl.QuestionDetailActivity
import com.xh.gqstu.questiondetail.view.ErrorQuestionView
import com.xh.gqstu.redoquestion.ReDoQuestionActivity
import com.xh.gqstu.sendquestion.SendQuestionDialogFragment
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.ui.ChooseTextbookCatalogAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import com.xh.xhcore.common.http.XHMicroServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The detail of collected questions (QuestionDetailActivity, a DetailFragment a page), as
 * the collected list opens it, against student 10086's 数学 questions q1001 (单选, 有理数的加法,
 * tag 1), q1002 (填空, 一元一次方程) and q1005 (计算题).
 */
@Config(qualifiers = "w1280dp-h800dp-land")
class QuestionDetailTest : AppTest() {

    /**
     * The student's collect record for the question on the fake server; first() throws if none
     * matches. Tests add properties to it before opening the screen, so the sync hands the changed
     * record to the app.
     */
    private fun record(questionId: String) = server.model().collects(STUDENT).first { it["questionId"].asString == questionId }

    /**
     * Goes through page(), so after a page change the title is read only once the new page's stem
     * is laid out.
     */
    private fun title(detail: QuestionDetailActivity) = page(detail).findViewById<TextView>(R.id.errorQuestionTitle).text.toString()

    // ---- paging through the questions

    @Test
    fun pagesThroughTheCollectedQuestions() {
        // Set before opening the list so the sync carries it; q1001 gets no catalog name, so its
        // catalogue row stays gone (247) while q1002's shows it (256).
        record("q1002").addProperty("catalogName", "3.1 一元一次方程")
        val list = openCollectedList(2)
        // Opens the detail with the Intent the list itself builds, not the one detailIntent
        // imitates.
        val detail = tapIntoDetail(list, "q1001")

        var shown = page(detail)
        assertEquals("1.单选题", title(detail))
        // All shown texts under the question view are joined, so the stem and the answer line can
        // be matched as substrings.
        val question = texts(shown.findViewById<ErrorQuestionView>(R.id.errorQuestionView)).joinToString("\n")
        assertTrue(question, question.contains("(-3)+5") && question.contains("答案: C"))
        assertEquals(listOf("有理数的加法"), texts(shown.findViewById<FlowTagView>(R.id.detail_flow_tag_view)))
        assertEquals(View.GONE, shown.findViewById<View>(R.id.llCatalogue).visibility)
        // The explanation opens in a dialog; it is read from the latest dialog's window and then
        // dismissed, so later dialog lookups do not find it.
        shown.findViewById<View>(R.id.tv_explain).performClick()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("(-3)+5=2") })
        ShadowDialog.getLatestDialog().dismiss()

        detail.findViewById<View>(R.id.next_question).performClick()
        shown = page(detail)
        assertEquals("2.填空题", title(detail))
        assertEquals(listOf("一元一次方程"), texts(shown.findViewById<FlowTagView>(R.id.detail_flow_tag_view)))
        assertTrue(shown.findViewById<TextView>(R.id.tvCatalogue).text.endsWith("3.1 一元一次方程"))

        // No page() call is needed here, because title() waits for the page itself.
        detail.findViewById<View>(R.id.pre_question).performClick()
        assertEquals("1.单选题", title(detail))
        // nothing before the first page
        detail.findViewById<View>(R.id.pre_question).performClick()
        // On the first page, previous only shows a toast; the title check below proves the page
        // did not change.
        assertEquals("没有了", ShadowToast.getTextOfLatestToast())
        assertEquals("1.单选题", title(detail))
    }

    // ---- annotations, tags and mastery

    @Test
    fun annotationAndTagsAreKeptAndUploadedOnLeaving() {
        // The controller is kept so the test can pause the activity later, which is what starts
        // the upload.
        val controller = Robolectric.buildActivity(QuestionDetailActivity::class.java, detailIntent(listOf("q1001", "q1002"), 0, 2)).setup()
        val detail = controller.get()
        val shown = page(detail)
        val pad = shown.findViewById<HandWritingView>(R.id.annoteHandWriting)

        // two strokes with the pen, the lower one rubbed out with the eraser
        stylus(pad, 40f to 40f, 120f to 42f, 200f to 40f)
        // The second stroke lies near y 160; the eraser stroke at 279 runs from y 140 to 180
        // across it, so only the stroke near y 40 should survive. That is why the saved stroke
        // height is expected to fall between 30 and 100.
        stylus(pad, 40f to 160f, 120f to 162f, 200f to 160f)
        detail.findViewById<View>(R.id.iv_pv_eraser).performClick()
        stylus(pad, 120f to 140f, 121f to 160f, 122f to 180f)
        // the tags: heart (3) added to the star (1) the question had
        assertEquals(listOf(1), detail.currentTagSet)
        // The heart adds tag 3 to the star (1) the question already had.
        detail.findViewById<View>(R.id.heartImg).performClick()

        // Stays on the page longer than 400 ms, so leaving it keeps the changes (compare
        // aPageLeftWithin400msKeepsNothing).
        Thread.sleep(450)
        detail.findViewById<View>(R.id.next_question).performClick()
        // Leaving the page stores the changes locally with uploadState 3; after the upload on
        // pause the state becomes 0 (299).
        val saved = CollectionQuestionHelper.getCollectQuestion("q1001")
        assertEquals(3, saved.uploadState)
        assertEquals(listOf(1, 3), saved.tagList)

        // leaving the screen uploads the stroke file (zip upload) and then the changes
        controller.pause()
        // The server record gains annotationUrl only after the stroke file's zip upload has
        // finished.
        waitFor { record("q1001")["answerDto"].asJsonObject.has("annotationUrl") }
        val url = record("q1001")["answerDto"].asJsonObject["annotationUrl"].asString
        assertTrue(server.received().any { it.path.startsWith("/XHFileServer/file/zip/upload/") })
        // The stored file's id is the URL segment after "/files/": a URL ending "/files/abc/name"
        // gives "abc".
        val strokes = String(server.model().file(url.substringAfter("/files/").substringBefore("/")).data)
        val height = HandWritingViewHelper.getWidthAndHeight(strokes)!!["stroke_height"]!!
        assertTrue("strokes reach $height", height in 30..100)
        // The server's tagList, compared as its JSON text.
        assertEquals("[1,3]", record("q1001")["tagList"].toString())
        waitFor { CollectionQuestionHelper.getCollectQuestion("q1001").uploadState == 0 }
        // The local record keeps the same URL the server received.
        assertEquals(url, CollectionQuestionHelper.getCollectQuestion("q1001").answerDto.annotationUrl)
    }

    /**
     * Checks that a failed upload leaves the changes pending: the server URL points at an address
     * the fake server does not serve during the first pause, and is restored before the second.
     */
    @Test
    fun changesAFailedUploadLeftAreSentOnTheNextLeave() {
        val controller = Robolectric.buildActivity(QuestionDetailActivity::class.java, detailIntent(listOf("q1001", "q1002"), 0, 2)).setup()
        val detail = controller.get()
        page(detail)
        detail.findViewById<View>(R.id.heartImg).performClick()
        Thread.sleep(450)
        detail.findViewById<View>(R.id.next_question).performClick()
        // Saved so the real URL can be restored after the failing pause.
        val url = server.url()
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, "http://127.0.0.1:1")
        controller.pause()
        // Gives the failing upload time to finish before the URL is switched back; switching
        // earlier could let it succeed.
        Thread.sleep(300)
        idle()
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, url)
        // After the failure the local record is still pending (3) and the server still holds only
        // tag 1.
        assertEquals(3, CollectionQuestionHelper.getCollectQuestion("q1001").uploadState)
        assertEquals("[1]", record("q1001")["tagList"].toString())

        // Resuming and pausing again leaves the screen a second time, which sends the pending
        // changes.
        controller.resume().pause()
        waitFor { record("q1001")["tagList"].toString() == "[1,3]" }
        waitFor { CollectionQuestionHelper.getCollectQuestion("q1001").uploadState == 0 }
    }

    @Test
    fun masteryWrongReasonAndCategoryAreSaved() {
        // Opens on index 1, q1002, whose record carries a mastery label and a wrong reason.
        val detail = openDetail(listOf("q1001", "q1002"), 1)
        val shown = page(detail)
        val labels = shown.findViewById<FlexLayoutView>(R.id.flex_question_lables)
        assertEquals(listOf("生疏", "审题不清"), texts(labels))
        // the arrow at the end opens the tag dialog
        val items = find(labels) { it is RecyclerView } as RecyclerView
        // The last child of the labels' list is the arrow that opens the tag dialog.
        items.getChildAt(items.childCount - 1).performClick()
        idle()
        val dialog = detail.supportFragmentManager.fragments.filterIsInstance<TagDialogFragment>().single()
        // "有理数" appears only once the dialog has loaded its categories, so the taps below find it.
        waitFor { texts(dialog.requireView()).contains("有理数") }
        val root = dialog.requireView()
        // 基本掌握 replaces the mastery 生疏, tapping 审题不清 again deselects it, two new reasons are added
        // and the 有理数 category is chosen. tap() idles 20 ms between taps.
        tap(root, "基本掌握")
        tap(root, "审题不清")
        tap(root, "概念不清")
        tap(root, "计算错误")
        tap(root, "有理数")
        root.findViewById<View>(R.id.ft_ok).performClick()

        // Waits for the labels to be redrawn with the new selection: one mastery plus two reasons.
        waitFor { idle(); texts(labels).size == 3 }
        assertEquals(listOf("基本掌握", "概念不清", "计算错误"), texts(labels))
        val q1002 = record("q1002")
        // The server keeps the mastery by id, the category by id ("c202") and the reasons by label
        // text.
        assertEquals(3, q1002["masteryId"].asInt)
        assertEquals("[\"c202\"]", q1002["categoryIdList"].toString())
        assertEquals(listOf("概念不清", "计算错误"), q1002["wrongLabelList"].asJsonArray.map { it.asJsonObject["label"].asString })
        assertEquals(listOf("c202"), CollectionQuestionHelper.getCollectQuestion("q1002").categoryIdList)
    }

    /**
     * With no pause before leaving, the stroke is discarded: the local record stays at 0 and has
     * no annotation URL.
     */
    @Test
    fun aPageLeftWithin400msKeepsNothing() {
        val detail = openDetail(listOf("q1001", "q1002"), 0)
        val pad = page(detail).findViewById<HandWritingView>(R.id.annoteHandWriting)
        stylus(pad, 40f to 40f, 120f to 42f, 200f to 40f)
        detail.findViewById<View>(R.id.next_question).performClick()
        assertEquals(0, CollectionQuestionHelper.getCollectQuestion("q1001").uploadState)
        assertNull(CollectionQuestionHelper.getCollectQuestion("q1001").answerDto.annotationUrl)
    }

    @Test
    fun theTagDialogWantsACategory() {
        // 英语 q1004 is in no category, and the student has none in 英语
        val detail = openDetail(listOf("q1004"), 0, 3)
        val labels = page(detail).findViewById<FlexLayoutView>(R.id.flex_question_lables)
        val items = find(labels) { it is RecyclerView } as RecyclerView
        items.getChildAt(items.childCount - 1).performClick()
        idle()
        val dialog = detail.supportFragmentManager.fragments.filterIsInstance<TagDialogFragment>().single()
        // Waits for the dialog's category request; with no category picked and none offered, OK
        // only shows a toast and sends no update.
        waitFor { server.received().any { it.path.endsWith("/subject/3/collect/category/list") } }
        idle()
        dialog.requireView().findViewById<View>(R.id.ft_ok).performClick()
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast())
        assertFalse(server.received().any { it.path.endsWith("/question/category/update") })
    }

    // ---- the detail's actions

    @Test
    fun addToReviewPlanAndSimilarQuestions() {
        // Only q1002 is given scene 3, so only its page offers similar questions.
        record("q1002").addProperty("scene", 3)
        val detail = openDetail(listOf("q1001", "q1002", "q1005"), 0)
        page(detail)
        detail.findViewById<View>(R.id.tv_add_review).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已加入复习计划" }
        assertTrue(server.model().inReviewPlan(STUDENT, "q1001"))
        // Once the question is in the review plan, the add button hides; the similar button is
        // hidden on q1001 as well.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_add_review).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_detail_similar).visibility)

        // a classroom question (scene 3) of 数学 offers similar questions
        detail.findViewById<View>(R.id.next_question).performClick()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tv_detail_similar).visibility)
        detail.findViewById<View>(R.id.tv_detail_similar).performClick()
        // The redo screen starts only after the server call, so the test waits for it.
        waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        val redo = shadowOf(detail).nextStartedActivity
        assertEquals(ReDoQuestionActivity::class.java.name, redo.component?.className)
        assertEquals(listOf("q2002"), redoList(redo))
        // The server created exactly one exercise, sourced from q1002, and its id travels to the
        // redo screen.
        val exercise = server.model().exercises(STUDENT).single()
        assertEquals("q1002", exercise.sourceQuestionId)
        assertEquals(exercise.exerciseId, redo.getLongExtra("KEY_EXERCISE_ID", -1))

        // q1005's record was not given scene 3, so its page hides the similar button.
        detail.findViewById<View>(R.id.next_question).performClick()
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_detail_similar).visibility)
    }

    @Test
    fun redoAndMicroLectureNeedTheSubscription() {
        val list = openCollectedList(2)
        val detail = tapIntoDetail(list, "q1001")
        val shown = page(detail)
        // Without a subscription, redo and the micro lecture only show a toast and start nothing
        // (418).
        detail.findViewById<View>(R.id.btn_reanswer).performClick()
        assertEquals("该功能需订阅后才能使用", ShadowToast.getTextOfLatestToast())
        shown.findViewById<View>(R.id.playLectureImg).performClick()
        assertEquals("该功能需订阅后才能使用", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(detail).nextStartedActivity)

        // Subscribes for a month from now, and the new sync lets the open screen see it without
        // being reopened.
        server.markSubscribed(STUDENT, System.currentTimeMillis() + MONTH)
        assertNull(bootstrap())
        detail.findViewById<View>(R.id.btn_reanswer).performClick()
        val redo = shadowOf(detail).nextStartedActivity
        assertEquals(ReDoQuestionActivity::class.java.name, redo.component?.className)
        // Redo gets every question of the list, with the current page's position as the index.
        assertEquals(listOf("q1001", "q1002", "q1005"), redoList(redo))
        assertEquals(0, redo.getIntExtra("KEY_QUESTION_INDEX", -1))

        shown.findViewById<View>(R.id.playLectureImg).performClick()
        waitFor { detail.supportFragmentManager.fragments.any { it is MicroLectureDialogFragment } }
        // The lecture dialog asks the server for the student's lecture info.
        waitFor { server.received().any { it.path == "/api/v1/lecture/user/$STUDENT/info" } }
    }

    @Test
    fun shareExperienceNoteAndCatalog() {
        record("q1002").addProperty("catalogName", "3.1 一元一次方程")
        val detail = openDetail(listOf("q1002"), 0)
        val shown = page(detail)

        shown.findViewById<View>(R.id.iv_send_question).performClick()
        idle()
        val send = detail.supportFragmentManager.fragments.filterIsInstance<SendQuestionDialogFragment>().single()
        send.requireView().findViewById<View>(R.id.tv_send).performClick()
        // Sending needs the receiving package; once the shadow package manager lists it, the share
        // intent is started.
        assertEquals("未安装响应，请安装后重试", ShadowToast.getTextOfLatestToast())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.xh.arespunc" })
        send.requireView().findViewById<View>(R.id.tv_send).performClick()
        val share = shadowOf(detail).nextStartedActivity
        assertEquals("com.xh.arespunc.share", share.action)
        assertEquals("IMAGE", share.getStringExtra("shareType"))
        // The content is a JSON array whose first entry describes the rendered image: its width
        // matches the scroll view's and its file is not empty.
        val image = JsonParser.parseString(share.getStringExtra("content")).asJsonArray[0].asJsonObject
        val scroll = send.requireView().findViewById<View>(R.id.scrollView)
        assertEquals(scroll.width, image["width"].asInt)
        assertTrue(java.io.File(image["path"].asString).length() > 0)
        (send as DialogFragment).dismiss()

        // an experience note: the addition screen, for a new note
        shown.findViewById<View>(R.id.tv_xinde).performClick()
        // The note button opens the addition screen as an experience note for this question.
        val note = shadowOf(detail).nextStartedActivity
        assertEquals(AdditionActivity::class.java.name, note.component?.className)
        assertEquals(AdditionActivity.TYPE_EXPERIENCE, note.getIntExtra(AdditionActivity.ADDITION_TYPE, -1))
        assertEquals("q1002", note.getStringExtra(AdditionActivity.QUESTION_ID))
        // a note saved there makes the detail sync the collected questions and reload
        val syncs = server.received().count { it.path.endsWith("/all/questions") }
        // Sync requests are counted beforehand, so a new one after RESULT_OK shows the detail
        // reloaded.
        shadowOf(detail).receiveResult(note, Activity.RESULT_OK, Intent())
        waitFor { server.received().count { it.path.endsWith("/all/questions") } > syncs }

        // the catalog label opens the textbook catalog for this question
        shown.findViewById<View>(R.id.llCatalogue).performClick()
        // The catalog row opens the textbook catalog screen, passing its parameters as a
        // serializable bean.
        val catalog = shadowOf(detail).nextStartedActivity
        assertEquals(ChooseTextbookCatalogAct::class.java.name, catalog.component?.className)
        @Suppress("DEPRECATION")
        val bean = catalog.getSerializableExtra("KeyTextbookParams") as TextbookCatalogBean
        // The bean lists only this question, with view type 2.
        assertEquals(2, bean.questionTypeView)
        assertEquals(listOf("q1002"), bean.topicCatalogList.map { it.questionId })
    }
}
