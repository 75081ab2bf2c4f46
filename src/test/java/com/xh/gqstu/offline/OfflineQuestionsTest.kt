/*
 * Robolectric tests that drive the offline wrong-question screens end to end against the test
 * server's model: the list, its filter and category drawers, batch management, the detail screen,
 * the re-answer pad and appeals. Most tests first assert that bootstrap() returns null, then open
 * the list through offlineList, which starts the wrong-book screen from a bare activity the way
 * the home screen does. Changes to server.model() records (through record) must happen before a
 * bootstrap or a refresh, so that the sync carries them into the app. Each test then checks both
 * the shown views and the server's records, using the shared helpers row, viewText, tapTag, frames
 * and waitFor.
 */
package com.xh.gqstu.offline

import android.Manifest
import android.graphics.Rect
import android.view.View
import android.widget.CheckBox
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.common.networkapi.response.SubjectCountDto
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.detail.texts
import com.xh.gqstu.exported.ExportPreviewActivity
import com.xh.gqstu.main.presenter.HomePresenter
import com.xh.gqstu.offline.adapter.OffLineQuestionAdapter
import com.xh.gqstu.offline.dialogfragment.TagDialogFragment
import com.xh.gqstu.offline.ui.OffLineQuestionListFragment
import com.xh.gqstu.offline.ui.OfflineReanswerActivity
import com.xh.gqstu.sendquestion.SendQuestionDialogFragment
import com.xh.gqstu.textbook.ui.ChooseTextbookCatalogAct
import com.xh.lib.camera.GLSurfaceCameraActivity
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
 * Offline wrong questions: the offline list of the wrong-question book, the question's detail,
 * re-answering on a pad and appeals, against the stand-in server's student 10086 (数学: off2001
 * approved, off2002 under examination, off2003 failed; 语文: off2004).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
class OfflineQuestionsTest : AppTest() {

    @Test
    fun syncsTheQuestionsShowsTheirStateAndFiltersLocally() {
        assertNull(bootstrap())
        val (_, list) = offlineList()
        // offlineList defaults to subject 2, so only the three 数学 questions are listed and 语文's
        // off2004 is absent. ids reads the adapter's list, not the laid-out rows, and the expected
        // order is not id order.
        assertEquals(listOf("off2002", "off2001", "off2003"), ids(list))
        assertEquals("线下错题（3）", viewText(list.requireView(), R.id.tv_offline_wrong))
        assertEquals("审核中", viewText(row(list, "off2002"), R.id.examine_result))
        val failed = row(list, "off2003")
        // A failed row shows three things: its status, the examiner's reason and an appeal button.
        assertEquals(listOf("审核未通过", "图片模糊，看不清题目", "申诉"),
            listOf(R.id.examine_result, R.id.examine_info, R.id.tv_appeal).map { viewText(failed, it) })
        val approved = texts(row(list, "off2001"))
        // containsAll is used because the row holds more texts than these two. The list's toString
        // becomes the failure message.
        assertTrue(approved.toString(), approved.containsAll(listOf("错因：计算错误", "加入复习")))

        // The drawer's mastery filter works on the synced table: 不懂 leaves off2001 and off2003.
        list.requireView().findViewById<View>(R.id.iv_filter).performClick()
        // frames runs 500 / 16 = 31 steps of 16 ms, each drawing the decor view, so the drawer's
        // draw-driven animation can finish before the test reads its views.
        frames(list.requireActivity().window.decorView, 500)
        val drawer = list.requireView().findViewById<View>(R.id.layout_drawer_content_filter)
        tapTag(drawer.findViewById(R.id.layout_master), "不懂")
        drawer.findViewById<View>(R.id.tv_finish).performClick()
        // waitFor polls until the adapter holds the filtered list.
        waitFor { ids(list) == listOf("off2001", "off2003") }
    }

    @Test
    fun aCategoryListsAndCountsOnlyItsOwnQuestionsWhenOtherIdsContainItsId() {
        // 几何初步's id c20 is part of the ids c201 and c202 of the other two categories.
        server.model().categories(STUDENT).add(JsonObject().apply {
            addProperty("id", "c20"); addProperty("categoryName", "几何初步"); addProperty("subjectId", 2)
        })
        // Gson's add replaces the member, so off2001's category list becomes just c20.
        record("off2001")!!.add("categoryIdList", JsonArray().apply { add("c20") })
        // Bootstrap comes after the model edits, so the sync brings in the new category and
        // off2001's link to it.
        assertNull(bootstrap())
        val (activity, list) = offlineList()
        activity.findViewById<View>(R.id.iv_category_manager).performClick()
        frames(activity.window.decorView, 500)
        val drawer = activity.findViewById<View>(R.id.layout_drawer_content)
        // viewWithText throws until the category row is shown and laid out, so runCatching turns
        // each attempt into a boolean for waitFor.
        waitFor { runCatching { viewWithText(drawer, "几何初步") }.isSuccess }
        (viewWithText(drawer, "几何初步").parent as View).performClick()
        // The count and the list are read only after the refresh spinner stops.
        waitFor { !list.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshFrameLayout).isRefreshing }
        // If category ids were matched as substrings, c20 would also match c201 and c202, and the
        // count would exceed 1.
        assertEquals("线下错题（1）", viewText(list.requireView(), R.id.tv_offline_wrong))
        assertEquals(listOf("off2001"), ids(list))
    }

    @Test
    fun beforeTheLabelsAreFetchedTheListAndItsFilterStillOpen() {
        // The start's sync stored no mastery and wrong-reason labels (as a config without them leaves it).
        assertNull(bootstrap())
        // Both label lists are cleared after bootstrap has stored them, so the list opens with no
        // stored labels.
        MmkvUtils.updateLabelInfoDtoList(MmkvUtils.KEY_MASTERY, null)
        MmkvUtils.updateLabelInfoDtoList(MmkvUtils.KEY_WRONG_REASON, null)
        val (_, list) = offlineList()
        assertEquals(listOf("off2002", "off2001", "off2003"), ids(list))
        list.requireView().findViewById<View>(R.id.iv_filter).performClick()
        frames(list.requireActivity().window.decorView, 500)
        // The filter drawer slides in from the END edge, so that edge is checked.
        assertTrue(list.requireView().findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.END))
    }

    @Test
    fun addsToReviewDeletesAndRetagsABatch() {
        assertNull(bootstrap())
        val (_, list) = offlineList()
        row(list, "off2001").findViewById<View>(R.id.tv_add_review).performClick()
        // The row's label changing is the sign that the add-to-review request has finished.
        waitFor { viewText(row(list, "off2001"), R.id.tv_add_review) == "已加入复习" }
        assertTrue(server.model().inReviewPlan(STUDENT, "off2001"))

        row(list, "off2002").findViewById<View>(R.id.tv_delete).performClick()
        // Deleting asks for confirmation first, and dialogButton also idles the main looper.
        dialogButton("删除")
        waitFor { ids(list) == listOf("off2001", "off2003") }
        // The delete removes the record from the server's model, not only from the list.
        assertTrue(record("off2002") == null)

        // In manage mode only approved questions can be chosen.
        list.requireView().findViewById<View>(R.id.iv_edit).performClick()
        // off2003 failed its examination, so choosing it is refused with a toast.
        row(list, "off2003").findViewById<View>(R.id.rl_container).performClick()
        assertEquals("审核通过的题目才可选择", ShadowToast.getTextOfLatestToast())
        row(list, "off2001").findViewById<View>(R.id.rl_container).performClick()
        assertEquals("1", viewText(list.requireView(), R.id.tv_question_selected_count))
        list.requireView().findViewById<View>(R.id.layout_move_to).performClick()
        val dialog = tagDialog(list.requireActivity())
        tapTag(dialog.findViewById(R.id.layout_master), "基本掌握")
        dialog.findViewById<View>(R.id.ft_ok).performClick()
        // Choosing 基本掌握 must end with masteryId 3 on the server. waitFor covers the asynchronous
        // submit.
        waitFor { record("off2001")!!.get("masteryId").asInt == 3 }
        // The retag changes mastery only. The first category id stays c202.
        assertEquals("c202", record("off2001")!!.getAsJsonArray("categoryIdList")[0].asString)
    }

    @Test
    fun uncheckingTheOnlyChosenQuestionBringsBackTheSelectAllLabel() {
        // This edit comes before bootstrap so that the synced table carries the new status.
        record("off2002")!!.addProperty("examineStatus", 1)
        assertNull(bootstrap())
        val (_, list) = offlineList()
        list.requireView().findViewById<View>(R.id.iv_edit).performClick()
        val selectAll = list.requireView().findViewById<CheckBox>(R.id.cb_select_all_status)
        row(list, "off2001").findViewById<View>(R.id.rl_container).performClick()
        // While a question is chosen, the select-all box's text is empty.
        assertEquals("", selectAll.text.toString())
        row(list, "off2001").findViewById<View>(R.id.rl_container).performClick()
        assertEquals("0", viewText(list.requireView(), R.id.tv_question_selected_count))
        // Unchecking the only chosen question brings the count to 0 and restores the select-all
        // string resource.
        assertEquals(app.getString(R.string.selected_all), selectAll.text.toString())
    }

    @Test
    fun exportAndCatalogNeedASubscription() {
        assertNull(bootstrap())
        val (activity, list) = offlineList()
        val root = list.requireView()
        // Without a subscription, the export icon only shows a toast.
        root.findViewById<View>(R.id.iv_dao_chu).performClick()
        assertEquals("该功能需订阅后才能使用", ShadowToast.getTextOfLatestToast())

        // 86_400_000 ms is one day, and 30 days is 2_592_000_000 ms. This is above Int's
        // 2_147_483_647, so the L suffix keeps the sum in Long.
        server.markSubscribed(STUDENT, System.currentTimeMillis() + 30 * 86_400_000L)
        // A second bootstrap lets the app learn about the new subscription.
        assertNull(bootstrap())
        root.findViewById<View>(R.id.iv_dao_chu).performClick()
        row(list, "off2001").findViewById<View>(R.id.rl_container).performClick()
        root.findViewById<View>(R.id.layout_manage_export).performClick()
        val export = shadowOf(activity).nextStartedActivity
        assertEquals(ExportPreviewActivity::class.java.name, export.component!!.className)
        // The chosen ids travel as a Serializable ExportInfoBean under the key "bean".
        val bean = export.getSerializableExtra("bean") as ExportInfoBean
        assertEquals(listOf("off2001"), bean.exportInfoList!!.map { it.questionId })

        root.findViewById<View>(R.id.iv_edit).performClick()
        row(list, "off2001").findViewById<View>(R.id.rl_container).performClick()
        root.findViewById<View>(R.id.cvLinkToDirectory).performClick()
        assertEquals(ChooseTextbookCatalogAct::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun captureAsksForASubscriptionThePhotoRightAndTodaysTimes() {
        // The camera permission is granted up front, so no permission request stands in the way of
        // the photo flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertNull(bootstrap())
        val (activity, list) = offlineList()
        val capture = list.requireView().findViewById<View>(R.id.fl_photo)
        // tap sends real down and up touch events at the view's centre, then idles 400 ms so the
        // tap is confirmed.
        tap(capture, Rect(0, 0, capture.width, capture.height))
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("该功能需订阅后才能使用"))

        // Subscribed; the server raised the degree meanwhile (the degree request brings it) and the camera opens.
        server.markSubscribed(STUDENT, System.currentTimeMillis() + 30 * 86_400_000L)
        assertNull(bootstrap())
        server.model().student(STUDENT).sincerityDegree = 4
        tap(capture, Rect(0, 0, capture.width, capture.height))
        // The camera starts only after an asynchronous check, so the test waits for a started
        // intent.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(GLSurfaceCameraActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(4, UserInfoHelper.getUserInfo().sincerityDegree)

        // Today's 20 photos of degree 4 are used up.
        repeat(20) { server.model().offlineQuestions(STUDENT).add(JsonObject().apply {
            addProperty("questionId", "today$it"); addProperty("subjectId", 1); addProperty("examineStatus", 0)
            addProperty("createTime", System.currentTimeMillis()) }) }
        assertNull(bootstrap())
        // idleFor lets the screen's posted delays run after the new sync.
        idleFor(500)
        tap(capture, Rect(0, 0, capture.width, capture.height))
        // startsWith is used because the message continues past this prefix.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith("今日次数已用完") })

        // Degree 1 has no photo right at all.
        server.model().student(STUDENT).sincerityDegree = 1
        assertNull(bootstrap())
        idleFor(500)
        tap(capture, Rect(0, 0, capture.width, capture.height))
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith("诚拍分过低") })
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aQuestionUnderExaminationOpensOnlyWithTheWatchFirstRight() {
        assertNull(bootstrap())
        val (activity, list) = offlineList()
        row(list, "off2002").findViewById<View>(R.id.rl_container).performClick()
        row(list, "off2003").findViewById<View>(R.id.rl_container).performClick()
        // With the default degree, neither the question under examination nor the failed one opens
        // a screen.
        assertNull(shadowOf(activity).nextStartedActivity)
        row(list, "off2001").findViewById<View>(R.id.rl_container).performClick()
        // An approved question opens its detail with questionId as an extra.
        assertEquals("off2001", shadowOf(activity).nextStartedActivity.getStringExtra("questionId"))

        server.model().student(STUDENT).sincerityDegree = 4
        // Degree 4 reaches the app through this bootstrap. After that, the question under
        // examination opens too.
        assertNull(bootstrap())
        row(list, "off2002").findViewById<View>(R.id.rl_container).performClick()
        assertEquals("off2002", shadowOf(activity).nextStartedActivity.getStringExtra("questionId"))
    }

    @Test
    fun showsTheQuestionAddsItToReviewRetagsItAndOffersItsActions() {
        assertNull(bootstrap())
        val detail = detail("off2001")
        val tags = detail.findViewById<View>(R.id.flexLayoutView)
        // The first tag is the mastery label and the second is the wrong reason.
        assertEquals(listOf("不懂", "计算错误"), texts(tags))
        assertEquals(listOf("有理数的加法"), texts(detail.findViewById(R.id.flow_tag_view)))
        // The screen hides its "加入复习" button whatever the review state; its action still adds the question.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_add_review).visibility)
        // performClick runs the listener even though the view is GONE, which is how its action is
        // tested.
        detail.findViewById<View>(R.id.tv_add_review).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已加入复习计划" }
        assertTrue(server.model().inReviewPlan(STUDENT, "off2001"))

        // Re-tag: the tag dialog opens on the question's subject and category.
        val chips = tags.findViewById<RecyclerView>(R.id.recyclerView)
        // The last chip in the tag row opens the tag dialog.
        row(chips, chips.adapter!!.itemCount - 1).performClick()
        val dialog = tagDialog(detail)
        tapTag(dialog.findViewById(R.id.layout_master), "基本掌握")
        dialog.findViewById<View>(R.id.ft_ok).performClick()
        // The screen syncs and shows the question again from the table.
        waitFor { detail.question?.masteryId == 3 }
        assertEquals(3, record("off2001")!!.get("masteryId").asInt)

        // Its answer shows in a dialog whose edit goes on to the addition screen to update it.
        idleFor(500)
        detail.findViewById<View>(R.id.tv_answer).performClick()
        val answer = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("C", viewText(answer, R.id.tv_content))
        answer.findViewById<View>(R.id.tv_edit).performClick()
        val addition = nextForResult(detail).intent
        assertEquals(AdditionActivity::class.java.name, addition.component!!.className)
        assertEquals("off2001", addition.getStringExtra(AdditionActivity.QUESTION_ID))
        assertTrue(addition.getBooleanExtra(AdditionActivity.ADDITION_UPDATE, false))

        detail.findViewById<View>(R.id.iv_send_question).performClick()
        // Lets the dialog fragment's commit run before the fragment list is checked.
        idleFor(100)
        assertTrue(detail.supportFragmentManager.fragments.any { it is SendQuestionDialogFragment })
        detail.findViewById<View>(R.id.tv_re_answer).performClick()
        val reanswer = shadowOf(detail).nextStartedActivity
        assertEquals(OfflineReanswerActivity::class.java.name, reanswer.component!!.className)
        // The pad is given the question's own offlineUrl as its image.
        assertEquals(detail.question!!.offlineUrl, reanswer.getStringExtra(OfflineReanswerActivity.IMAGE_URL))
    }

    @Test
    fun reanswersOnAPadOverTheCleanedPictureAndSubmitsNothing() {
        assertNull(bootstrap())
        // off2004 belongs to 语文, and detail opens it on the list of its own subject.
        val detail = detail("off2004")
        detail.findViewById<View>(R.id.tv_re_answer).performClick()
        val intent = shadowOf(detail).nextStartedActivity
        // Requests are counted from here, so only the pad's traffic is checked.
        val before = server.received().size
        val pad = Robolectric.buildActivity(OfflineReanswerActivity::class.java, intent).setup().get()
        waitFor { pad.ivQuestion.drawable != null }
        // Opening the pad makes exactly two requests, a GET and then a POST, and one of them is to
        // the erase endpoint.
        assertEquals(listOf("GET", "POST"), server.received().drop(before).map { it.method })
        assertEquals(1, requests("/handwritten_erase").size)

        // The pad starts at the height of its scroll area; it grows by steps and shrinks back.
        idleFor(100)
        val start = pad.handWritingView.height
        pad.ivLess.performClick()
        // At its starting height the pad cannot shrink, so the first shrink shows a toast.
        assertEquals("已达最小高度", ShadowToast.getTextOfLatestToast())
        pad.ivAdd.performClick()
        idleFor(100)
        assertTrue(pad.handWritingView.height > start)
        pad.tvEnd.performClick()
        assertTrue(pad.isFinishing)
        // Finishing adds no request to the two made at opening, so nothing is submitted.
        assertEquals(before + 2, server.received().size)

        // Opened again, the cleaned picture comes from the user's cache.
        val again = Robolectric.buildActivity(OfflineReanswerActivity::class.java, intent).setup().get()
        waitFor { again.ivQuestion.drawable != null }
        // The second opening makes no request, so the cleaned picture is served from the cache.
        assertEquals(before + 2, server.received().size)
    }

    @Test
    fun appealsAFailedExamination() {
        assertNull(bootstrap())
        val (_, list) = offlineList()
        row(list, "off2003").findViewById<View>(R.id.tv_appeal).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // With no appeals this month, the dialog offers 3 remaining.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("本月还可申诉3次，确认对该题的审核结果提交申诉吗？"))
        dialogButton("确认申诉")
        waitFor { viewText(row(list, "off2003"), R.id.tv_appeal) == "申诉中" }
        // Once appealing, the button reads 申诉中 and is disabled.
        assertFalse(row(list, "off2003").findViewById<View>(R.id.tv_appeal).isEnabled)
        // The server's record is set to appealStatus 1.
        assertEquals(1, record("off2003")!!.get("appealStatus").asInt)
    }

    @Test
    fun noAppealsLeftOrARefusedAppealOnlyTellTheStudent() {
        assertNull(bootstrap())
        val (_, list) = offlineList()
        // The other three questions get appealTime now, which uses up all 3 of the month's
        // appeals.
        val month = listOf("off2001", "off2002", "off2004").map { record(it)!! }
        month.forEach { it.addProperty("appealTime", System.currentTimeMillis()) }
        row(list, "off2003").findViewById<View>(R.id.tv_appeal).performClick()
        // The toast appears before any dialog, so no request is sent.
        waitFor { ShadowToast.getTextOfLatestToast() == "本月申诉次数已用完" }

        // Appealed meanwhile from elsewhere: the server refuses the second appeal.
        month.forEach { it.remove("appealTime") }
        // The server's record is marked as already appealing while the list still shows 申诉,
        // because it has not been refreshed.
        record("off2003")!!.addProperty("appealStatus", 1)
        row(list, "off2003").findViewById<View>(R.id.tv_appeal).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialogButton("确认申诉")
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("提交申诉失败！") == true }
        // After the refusal, the row keeps its appeal label.
        assertEquals("申诉", viewText(row(list, "off2003"), R.id.tv_appeal))
    }

    // ---- helpers

    /** The wrong-question book of a subject as the home screen's subject card opens it: on its offline list, loaded. */
    private fun offlineList(subjectId: Int = 2): Pair<CollectedWrongQuestionActivity, OffLineQuestionListFragment> {
        // A bare FragmentActivity stands in for home, so the screen is started exactly as the home
        // presenter starts it.
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        HomePresenter().turnWrongBookPage(home, SubjectCountDto(subjectId, 0, "", 0))
        val activity = Robolectric.buildActivity(CollectedWrongQuestionActivity::class.java, shadowOf(home).nextStartedActivity)
            .setup().get()
        // single() fails unless the screen holds exactly one offline list fragment.
        val list = activity.supportFragmentManager.fragments.filterIsInstance<OffLineQuestionListFragment>().single()
        // Both the list request and filled rows are awaited. A subject with no questions would end
        // in waitFor's timeout.
        waitFor { requests("/offline/question/list").isNotEmpty() && ids(list).isNotEmpty() }
        return activity to list
    }

    /**
     * A null adapter list counts as empty.
     */
    private fun questions(list: OffLineQuestionListFragment): List<OffLineQuestion> =
        (list.requireView().findViewById<RecyclerView>(R.id.contentView).adapter as OffLineQuestionAdapter).list ?: emptyList()

    private fun ids(list: OffLineQuestionListFragment) = questions(list).map { it.questionId }

    /**
     * An id not in the list gives index -1, which no laid-out row has, so row throws.
     */
    private fun row(list: OffLineQuestionListFragment, questionId: String): View =
        row(list.requireView().findViewById<RecyclerView>(R.id.contentView), ids(list).indexOf(questionId))

    /** The detail of a question as the offline list opens it. */
    private fun detail(questionId: String): OfflineQuestionDetailActivity {
        // The subject is read from the server record, so questions of any subject open on their
        // own list.
        val (activity, list) = offlineList(record(questionId)!!.get("subjectId").asInt)
        row(list, questionId).findViewById<View>(R.id.rl_container).performClick()
        // The detail screen is built from the intent the list started.
        val detail = Robolectric.buildActivity(OfflineQuestionDetailActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
        // The screen loads its question asynchronously, so it is returned only once question is
        // set.
        waitFor { detail.question != null }
        return detail
    }

    /** The view of the tag dialog a screen just opened. */
    private fun tagDialog(activity: FragmentActivity): View {
        // Lets the dialog fragment be added before the fragment list is searched.
        idleFor(100)
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<TagDialogFragment>().single()
        val root = dialog.requireView()
        // Waiting for a header ending in （必选） makes sure the dialog has filled its groups before
        // tags are tapped.
        waitFor { viewText(root, R.id.ft_sort_name).endsWith("（必选）") }
        return root
    }

    /** The stand-in server's record of the student's offline question. */
    private fun record(questionId: String): JsonObject? =
        server.model().offlineQuestions(STUDENT).firstOrNull { it.get("questionId").asString == questionId }
}
