/*
 * Drives the collected wrong-question screen end to end under Robolectric with a landscape tablet
 * configuration. Every test goes through open(), which bootstraps, has HomePresenter start the
 * activity, builds that activity from the captured intent and switches it to the online list.
 * Tests seed or edit the server model under its lock before opening, act through view ids and
 * texts, and check the list beans, toasts, started intents, and the server and local records.
 * Asynchronous work is waited for with waitFor, and main-looper time is advanced with idle, so
 * many steps depend on those waits finishing before the next click.
 */
package com.xh.gqstu.collected

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chu.adapter.IListAdapter
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.router.CommonRouter
import com.xh.common.utils.FileUtils
import com.xh.common.networkapi.response.SubjectCountDto
import com.xh.common.wrong.WrongDialogFragment
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.ui.WebViewActivity
import com.xh.gqstu.collectedquestions.adapter.CollectedQuestionStaggerAdapter
import com.xh.gqstu.collectedquestions.adapter.CollectedQuestionsTiledAdapter
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.view.BatchUpdateCollectTypeDialog
import com.xh.gqstu.collectedquestions.view.CreateCollectTypeDialogFragment
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionFragment
import com.xh.gqstu.main.presenter.HomePresenter
import com.xh.gqstu.main.view.condition.fragment.CreateSortDialogFragment
import com.xh.gqstu.main.view.condition.fragment.DeleteSortDialogFragment
import com.xh.gqstu.main.view.condition.fragment.UpdateSortDialogFragment
import com.xh.gqstu.offline.ui.OffLineQuestionListFragment
import com.xh.gqstu.questiondetail.ui.impl.QuestionDetailActivity
import com.xh.gqstu.questionview.look.LookQuestionActivity
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.ui.ChooseTextbookCatalogAct
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.xhcore.common.http.XHMicroServer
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

/**
 * Collected wrong questions: CollectedWrongQuestionActivity as the home screen opens it, with
 * its online list (CollectedWrongQuestionFragment), drawers, dialogs and item actions, against the
 * stand-in server's student 10086. 数学 holds q1001 (yesterday, category 有理数, tag 易错题, 不懂,
 * 计算错误, two micro-lectures), q1002 (3 days ago, 方程与不等式, 生疏, 审题不清, a lecture, variant
 * q1005) and q1005 (15 days ago, 方程与不等式, tag 难题, 生疏, 计算错误); 英语 holds the listening
 * question q1004.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
class CollectedJobsTest : AppTest() {

    /**
     * Matches the student id that appears in every asserted request path.
     */
    private val userId = "10086"

    // ---- browse

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun listsTheSubjectTiledThenStaggeredAndKeepsTheMode() {
        // Defaults to subject 2, whose title reads 数学.
        val activity = open()
        // The start's sync stored every collected question; the list shows this subject's,
        // newest first, after the shield list, the micro-lecture check and the contents.
        assertEquals(listOf("q1001", "q1002", "q1005"), ids(activity))
        // Follows the seeded data: q1001 and q1002 have lectures, while q1005 has none.
        assertEquals(listOf(true, true, false), beans(activity).map { it.hasMicroLecture })
        assertTrue(beans(activity)[1].stemContent.contains("x+3=7"))
        // Each endpoint must have been hit exactly with this method and path; the query string is
        // not part of the match.
        assertTrue(requested("GET /api/v1/collect/student/10086/questions/check"))
        assertTrue(requested("POST /api/v1/lecture/users/10086/exist"))
        assertTrue(requested("POST /api/v1/question/user/10086/content"))
        // The title count follows the number of listed questions, three here.
        assertEquals("线上错题（3）", text(root(activity), R.id.tv_online_wrong))
        assertTrue(list(activity).adapter is CollectedQuestionsTiledAdapter)
        assertTrue(list(activity).layoutManager is LinearLayoutManager)
        // The tiled mode is the default before any switch, so the MMKV flag starts false.
        assertFalse(MmkvUtils.isCollectedQuestionsDisplayInStaggerMode())

        // Two columns: every question is first rendered to a thumbnail file, then listed.
        root(activity).findViewById<View>(R.id.iv_switch_list_mode).performClick()
        // The stagger list fills only after the thumbnails are rendered, so this waits for the
        // adapter swap, all three rows and the end of refreshing.
        waitFor { list(activity).adapter is CollectedQuestionStaggerAdapter && ids(activity).size == 3 && !loading(activity) }
        assertTrue(list(activity).layoutManager is StaggeredGridLayoutManager)
        assertEquals(listOf("q1001", "q1002", "q1005"), ids(activity))
        // A null path fails through !!, and an empty file fails the length check.
        assertTrue(beans(activity).all { java.io.File(it.questionBitmapPath!!).length() > 0 })
        // Each thumbnail shows the question on a light card, not on black.
        beans(activity).forEach { bean ->
            val thumb = BitmapFactory.decodeFile(bean.questionBitmapPath)
            // Reads every pixel of the thumbnail into one array, row by row.
            val pixels = IntArray(thumb.width * thumb.height)
            thumb.getPixels(pixels, 0, thumb.width, 0, 0, thumb.width, thumb.height)
            // Near-black means an RGB sum under 90; for example, a 100×100 thumbnail fails once
            // 5000 or more of its pixels are that dark.
            assertTrue(pixels.count { Color.red(it) + Color.green(it) + Color.blue(it) < 90 } < pixels.size / 2)
        }
        // The switch is persisted, which the reopening below depends on.
        assertTrue(MmkvUtils.isCollectedQuestionsDisplayInStaggerMode())

        // Opened again, the screen keeps the two columns.
        activity.finish()
        // Opening again bootstraps once more and builds a fresh activity, which must read the
        // stored mode.
        val again = open()
        assertTrue(list(again).adapter is CollectedQuestionStaggerAdapter)
        assertTrue(list(again).layoutManager is StaggeredGridLayoutManager)
        // The columns are set up at once, but the items arrive asynchronously.
        waitFor { ids(again) == listOf("q1001", "q1002", "q1005") && !loading(again) }
    }

    @Test
    fun shieldListsLockAnswersDetailsAndLectures() {
        // The shield lists are set on the server before open, so the start's sync brings them into
        // the list.
        shield("q1001", 2, 3)
        shield("q1002", 1)
        val activity = open()
        val q1001 = beans(activity)[0]
        // With shields 2 and 3 on q1001, its lecture flag is off and a reason is set that blocks
        // checking the answer.
        assertFalse(q1001.hasMicroLecture)
        assertEquals(app.getString(R.string.cant_check_answer_hint), q1001.forbidCheckAnswerReason)
        // Shield 1 on q1002 disables its detail page.
        assertFalse(beans(activity)[1].isCheckDetailEnable)

        item(activity, "q1001").findViewById<View>(R.id.tv_reanswer).performClick()
        assertEquals("题目答案已被老师关闭，不可重答", ShadowToast.getTextOfLatestToast())
        // The locked q1002 does not open; the detail pages through the other two only.
        item(activity, "q1002").findViewById<View>(R.id.layout_card).performClick()
        // No activity was started for the locked card.
        assertNull(shadowOf(activity).nextStartedActivity)
        item(activity, "q1005").findViewById<View>(R.id.layout_card).performClick()
        // The detail intent carries only the enabled questions, so q1002 is skipped.
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(QuestionDetailActivity::class.java.name, detail.component?.className)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val pages = detail.getSerializableExtra("question_detail_show_data") as ArrayList<QuestionDetailData>
        assertEquals(listOf("q1001", "q1005"), pages.map { it.questionId })
        // The index counts within the two pages, so q1005 is 1 there although it is 2 in the list.
        assertEquals(1, detail.getIntExtra("question_detail_show_index", -1))
    }

    @Test
    fun failedRequestShowsTheErrorAndARefreshRetries() {
        // Syncs while the server is still reachable, so local data exists; open then skips
        // bootstrap so the bad address does not break it.
        assertNull(bootstrap())
        val serverUrl = server.url()
        // Nothing listens on port 1: the shield list request fails.
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, "http://127.0.0.1:1")
        val activity = open(bootstrap = false)
        // Only the presence of a toast is checked, not its text.
        assertTrue(ShadowToast.getTextOfLatestToast() != null)
        assertTrue(ids(activity).isEmpty())

        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, serverUrl)
        // Calls the fragment's refresh directly rather than swiping.
        fragment(activity)!!.refreshData()
        waitFor { ids(activity) == listOf("q1001", "q1002", "q1005") }
    }

    // ---- filters

    @Test
    fun leftDrawerCategoryShowsItsQuestions() {
        val activity = open()
        val rows = openCategories(activity)
        // With offline questions on, a category counts its offline questions too (off2001-off2003).
        assertEquals(listOf("全部 6题", "方程与不等式 4题", "有理数 2题"), rows.map { row ->
            text(row, R.id.tv_category_name) + " " + text(row, R.id.tv_question_count)
        })
        // Row 0 is 全部, so row 1 is 方程与不等式.
        rows[1].findViewById<View>(R.id.rl_container).performClick()
        waitFor { ids(activity) == listOf("q1002", "q1005") }
        // The title lives in the activity's bar, hence the decor view, and has the form
        // subject（category）.
        assertEquals("数学（方程与不等式）", text(activity.window.decorView, R.id.titleText))
        assertEquals("线上错题（2）", text(root(activity), R.id.tv_online_wrong))
    }

    @Test
    fun rightDrawerFiltersByTimeMasteryAndWrongReason() {
        val activity = open()
        // Past 7 days keeps q1001 (yesterday) and q1002 (3 days) and drops q1005 (15 days).
        filter(activity) { chip(it, R.id.flow_choose_time, app.getString(R.string.past_7_days)) }
        waitFor { ids(activity) == listOf("q1001", "q1002") }

        // The result includes the 15-day-old q1005, so this second click clears the time chip kept
        // from the last round rather than choosing it again; 生疏 then matches q1002 and q1005.
        filter(activity) {
            chip(it, R.id.flow_choose_time, app.getString(R.string.past_7_days))
            chip(it, R.id.flow_mastery_degree_list, "生疏")
        }
        waitFor { ids(activity) == listOf("q1002", "q1005") }

        // 生疏 is still selected, and 计算错误 narrows the list to q1005 because q1002's reason is 审题不清.
        filter(activity) { chip(it, R.id.flow_error_cause_list, "计算错误") }
        waitFor { ids(activity) == listOf("q1005") }

        // Leaving no question type chosen is refused and the list stays.
        filter(activity) { chip(it, R.id.flow_tag_question_type, "全部") }
        assertEquals("请选择题型", ShadowToast.getTextOfLatestToast())
        // The refused change leaves the previous result in place.
        assertEquals(listOf("q1005"), ids(activity))
    }

    @Test
    fun textbookCatalogTabShowsTheChaptersQuestions() {
        // Two questions share chapter m3, so that chapter lists two questions and the first
        // section lists none.
        link("q1001", "m1-3", "1.3 有理数的加减法")
        link("q1002", "m3", "第三章 一元一次方程")
        link("q1005", "m3", "第三章 一元一次方程")
        // The textbook the student chose before (the textbook dialog keeps it in MMKV).
        TextbookCatalogHelper.saveChooseTextbookData(ChooseTextbookBean(subject = 2, stageId = 3, gradeId = 150, textbookId = 2))
        val activity = open()
        openCategories(activity)
        activity.findViewById<View>(R.id.flTextbook).performClick()
        // The chapters come from the textbook's catalog; the first chapter opens and its first section is chosen.
        waitFor { text(activity.window.decorView, R.id.titleText) == "数学（1.1 正数和负数）" && !loading(activity) }
        assertEquals(listOf("第一章 有理数", "1.1 正数和负数", "1.2 有理数", "1.3 有理数的加减法", "第二章 整式的加减", "第三章 一元一次方程"),
            chapters(activity).map { text(it, com.syrelix.R.id.tvName) })
        // No question is linked to 1.1, so the list is empty.
        assertTrue(ids(activity).isEmpty())

        // Index 5 is 第三章 一元一次方程 in the chapter order asserted above.
        chapters(activity)[5].findViewById<View>(R.id.llLayout).performClick()
        // Lets the click's posted work run before polling.
        idle(200)
        waitFor { ids(activity) == listOf("q1002", "q1005") }
        assertEquals("数学（第三章 一元一次方程）", text(activity.window.decorView, R.id.titleText))
        assertEquals("线上错题（2）", text(root(activity), R.id.tv_online_wrong))
    }

    // ---- categories

    @Test
    fun createsRenamesAndDeletesCategories() {
        val activity = open()
        openCategories(activity)
        activity.findViewById<View>(R.id.tv_create).performClick()
        idle()
        // A var, because the same name later holds the rename dialog.
        var dialog = dialog<CreateSortDialogFragment>(activity)
        // A name the subject has already is refused before anything is sent.
        dialog.findViewById<EditText>(R.id.contentText).setText("有理数")
        dialog.findViewById<View>(R.id.confirmText).performClick()
        assertEquals("分类名称已存在", ShadowToast.getTextOfLatestToast())
        // A duplicate name is caught locally, so no create request is sent.
        assertFalse(requested("POST /api/v1/category/student/10086/collect/category/create"))
        dialog.findViewById<EditText>(R.id.contentText).setText("几何初步")
        dialog.findViewById<View>(R.id.confirmText).performClick()
        // The new category is appended after the existing ones, both in the drawer and on the
        // server.
        waitFor { categoryNames(activity) == listOf("全部", "方程与不等式", "有理数", "几何初步") }
        assertEquals(listOf("方程与不等式", "有理数", "几何初步"), serverCategories())

        // Row 3 is 几何初步: 全部 comes first, then the two seeded categories.
        categoryRows(activity)[3].findViewById<View>(R.id.tv_edit).performClick()
        idle()
        dialog = dialog<UpdateSortDialogFragment>(activity)
        dialog.findViewById<EditText>(R.id.contentText).setText("平面几何")
        dialog.findViewById<View>(R.id.confirmText).performClick()
        waitFor { categoryNames(activity) == listOf("全部", "方程与不等式", "有理数", "平面几何") }
        assertEquals(listOf("方程与不等式", "有理数", "平面几何"), serverCategories())

        // Deleting a category takes its questions out of the book.
        categoryRows(activity)[1].findViewById<View>(R.id.tv_delete).performClick()
        idle()
        dialog<DeleteSortDialogFragment>(activity).findViewById<View>(R.id.confirmText).performClick()
        waitFor { categoryNames(activity) == listOf("全部", "有理数", "平面几何") }
        assertEquals("删除分类成功", ShadowToast.getTextOfLatestToast())
        // Only q1001 is left in the list after its category's questions are taken out.
        waitFor { ids(activity) == listOf("q1001") }
        assertEquals(listOf("有理数", "平面几何"), serverCategories())
        // Both moved-out questions end up with collect 2 on the server.
        assertEquals(listOf(2, 2), listOf("q1002", "q1005").map { serverCollect(it).get("collect").asInt })
    }

    @Test
    fun deletingACategoryKeepsTheQuestionsOfCategoriesWhoseIdsContainItsId() {
        // 几何初步's id c20 is part of the ids c201 and c202 of the other two categories.
        synchronized(server.model()) {
            // Appended after the seeded categories, so it shows as drawer row 3 below.
            server.model().categories(userId).add(com.google.gson.JsonObject().apply {
                addProperty("id", "c20"); addProperty("categoryName", "几何初步"); addProperty("subjectId", 2)
            })
        }
        val activity = open()
        openCategories(activity)
        categoryRows(activity)[3].findViewById<View>(R.id.tv_delete).performClick()
        idle()
        dialog<DeleteSortDialogFragment>(activity).findViewById<View>(R.id.confirmText).performClick()
        waitFor { categoryNames(activity) == listOf("全部", "方程与不等式", "有理数") && !loading(activity) }
        // All three questions stay listed after the deletion.
        assertEquals(listOf("q1001", "q1002", "q1005"), ids(activity))
        // The mode popup's counts show the offline questions are kept as well.
        assertEquals(listOf("线上题目（3）", "线下题目（3）"), chooseMode(activity, R.id.tv_online_wrong, 0))
    }

    // ---- batch

    @Test
    fun batchMovesAddsToReviewLinksAndDeletes() {
        val activity = open()
        val root = root(activity)
        // Enters manage mode, which shows the selection bar.
        root.findViewById<View>(R.id.iv_edit).performClick()
        idle()
        // Nothing selected: the bar counts 0 and its actions are off.
        assertEquals("0", text(root, R.id.tv_question_selected_count))
        assertFalse(root.findViewById<View>(R.id.layout_move_to).isEnabled)
        assertFalse(root.findViewById<View>(R.id.layout_manage_delete).isEnabled)
        // One checked and unchecked again: the box reads select-all again.
        check(activity, "q1001", "q1001")
        assertEquals(app.getString(R.string.selected_all), text(root, R.id.cb_select_all_status))
        check(activity, "q1002", "q1005")
        assertEquals("2", text(root, R.id.tv_question_selected_count))
        assertTrue(root.findViewById<View>(R.id.layout_move_to).isEnabled)

        root.findViewById<View>(R.id.layout_move_to).performClick()
        val move = dialog<BatchUpdateCollectTypeDialog>(activity)
        // Waits until the category rows have loaded into the dialog's ListView.
        waitFor { (move.findViewById<android.widget.ListView>(R.id.listView).adapter?.count ?: 0) > 2 }
        // Walks up from the matching text to the view whose parent is the ListView, which is the
        // row that takes the click.
        move.withText { it == "有理数" }!!.let { row -> generateSequence(row) { it.parent as? View }
            .first { it.parent is android.widget.ListView } }.performClick()
        move.findViewById<View>(R.id.okText).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "题目已保存至有理数" }
        // c202 is the id of 有理数 here, and both questions now have it first in their category list.
        assertEquals(listOf("c202", "c202"), listOf("q1002", "q1005").map { serverCollect(it).get("categoryIdList").asJsonArray[0].asString })
        // The local record is updated as well, not only the server's.
        assertEquals(listOf("c202"), CollectionQuestionHelper.getCollectQuestion("q1005").categoryIdList)

        // Manage mode is entered again for the next batch.
        root.findViewById<View>(R.id.iv_edit).performClick()
        idle()
        check(activity, "q1001", "q1002")
        // The sync count is taken before the click, so a new sync can be told apart.
        val syncs = server.received().count { it.path.endsWith("/all/questions") }
        root.findViewById<View>(R.id.layout_add_review).performClick()
        // Added, the checks are cleared and the list synced again.
        waitFor { server.received().count { it.path.endsWith("/all/questions") } > syncs && beans(activity).none { it.isChecked } && !loading(activity) }
        assertTrue(server.model().inReviewPlan(userId, "q1001"))
        assertTrue(server.model().inReviewPlan(userId, "q1002"))

        root.findViewById<View>(R.id.iv_edit).performClick()
        idle()
        check(activity, "q1002")
        root.findViewById<View>(R.id.cvLinkToDirectory).performClick()
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(ChooseTextbookCatalogAct::class.java.name, link.component?.className)
        @Suppress("DEPRECATION")
        val params = link.getSerializableExtra("KeyTextbookParams") as TextbookCatalogBean
        // Only the checked question is passed to the catalog screen.
        assertEquals(listOf("q1002"), params.topicCatalogList.map { it.questionId })

        // q1002 is still checked from the link step, so the confirmation names one question.
        root.findViewById<View>(R.id.layout_manage_delete).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(confirm.window!!.decorView.withText { it == "确认删除已选中的1道题目吗？" } != null)
        // Finds the delete button by its text inside the confirmation dialog's window.
        confirm.window!!.decorView.withText { it == "删除" }!!.performClick()
        waitFor { ids(activity) == listOf("q1001", "q1005") }
        // The deleted question is uncollected on the server, with collect 2.
        assertEquals(2, serverCollect("q1002").get("collect").asInt)
    }

    @Test
    fun movesQuestionsThatHaveNoCategory() {
        // q1003 has no category; 语文 has one, which the dialog checks for it once loaded.
        synchronized(server.model()) {
            // Adds a 语文 category, subjectId 1, so q1003 has somewhere to go.
            server.model().categories(userId).add(com.google.gson.JsonObject().apply {
                addProperty("id", "c101"); addProperty("categoryName", "古诗文"); addProperty("subjectId", 1)
            })
        }
        var move = moveDialog(open(subjectId = 1), "q1003")
        // Waits for two rows, then confirms without clicking any row, so the saved category comes
        // from the dialog's own choice.
        waitFor { move.findViewById<android.widget.ListView>(R.id.listView).adapter.count == 2 }
        move.findViewById<View>(R.id.okText).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "题目已保存至古诗文" }
        assertEquals("c101", serverCollect("q1003").get("categoryIdList").asJsonArray[0].asString)

        // 英语 has no category yet: the one created from the dialog takes q1004.
        val english = open(subjectId = 3)
        move = moveDialog(english, "q1004")
        // Climbs from the text to the first ancestor that has a click listener.
        move.withText { it == "新建分类" }!!.let { row -> generateSequence(row) { it.parent as? View }
            .first { it.hasOnClickListeners() } }.performClick()
        val create = dialog<CreateCollectTypeDialogFragment>(english)
        create.findViewById<EditText>(R.id.contentText).setText("听力")
        create.findViewById<View>(R.id.confirmText).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "题目已保存至听力" }
        idle()
        // The create dialog is gone once the save is done.
        assertTrue(english.supportFragmentManager.fragments.none { it is CreateCollectTypeDialogFragment })
        // single also checks that exactly one category with this name was created.
        val created = server.model().categories(userId).single { it.get("categoryName").asString == "听力" }
        assertEquals(created.get("id").asString, serverCollect("q1004").get("categoryIdList").asJsonArray[0].asString)
    }

    // ---- per question

    @Test
    fun uncollectsAndReportsAnError() {
        val activity = open()
        // Menu entry 0 uncollects the question.
        menu(activity, "q1001", 0)
        waitFor { ids(activity) == listOf("q1002", "q1005") }
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, serverCollect("q1001").get("collect").asInt)
        // The local record is marked uncollected too.
        assertEquals(2, CollectionQuestionHelper.getCollectQuestion("q1001").collect)

        menu(activity, "q1002", 1)
        val report = dialog<WrongDialogFragment>(activity)
        // No error type chosen: refused.
        report.findViewById<View>(R.id.confirmText).performClick()
        assertEquals("请选择错误类型", ShadowToast.getTextOfLatestToast())
        // The two chips picked in this order are sent as "1,2".
        chip(report, R.id.flow_tag_view, "题干有误")
        chip(report, R.id.flow_tag_view, "答案有误")
        // The description is optional: typed and erased, it leaves confirm on.
        report.findViewById<EditText>(R.id.editContent).setText("答案")
        // Typing and then erasing the description must not switch confirm off.
        report.findViewById<EditText>(R.id.editContent).setText("")
        assertTrue(report.findViewById<View>(R.id.confirmText).isEnabled)
        report.findViewById<EditText>(R.id.editContent).setText("答案应为4")
        report.findViewById<View>(R.id.confirmText).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "报错成功" }
        val sent = server.model().errorReports().single()
        assertEquals("q1002", sent.get("questionId").asString)
        assertEquals("1,2", sent.get("errorReasonType").asString)
        assertEquals("答案应为4", sent.get("errorDescription").asString)
    }

    @Test
    fun microLecturesNeedTheSubscription() {
        val activity = open()
        item(activity, "q1001").findViewById<View>(R.id.iv_micro_lecture).performClick()
        idle()
        // Without a subscription the dialog is not opened.
        assertEquals("该功能需订阅后才能使用", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.supportFragmentManager.fragments.none { it is MicroLectureDialogFragment })

        // Sets a subscription that runs 30 × 24 × 3600000 = 2592000000 ms from now.
        server.markSubscribed(userId, System.currentTimeMillis() + 30 * 24 * 3600_000L)
        // Bootstraps again so the app sees the new subscription state.
        assertNull(bootstrap())
        item(activity, "q1001").findViewById<View>(R.id.iv_micro_lecture).performClick()
        val lectures = dialog<MicroLectureDialogFragment>(activity)
        val rows = lectures.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for both the adapter count and the laid-out children, so the texts below can be
        // found.
        waitFor { rows.adapter?.itemCount == 2 && rows.childCount == 2 }
        assertTrue(lectures.withText { it.contains("有理数的加法法则") } != null)
        assertTrue(lectures.withText { it.contains("异号两数相加") } != null)
        // Clicks the first view in the row that has a click listener.
        clickable(rows.getChildAt(0)).performClick()
        var player: Intent? = null
        // Idles on each poll, because the player is started only after main-looper work runs.
        waitFor { idle(); player = shadowOf(activity).nextStartedActivity; player != null }
        assertEquals(Intent.ACTION_VIEW, player!!.action)
        assertEquals("L3001", player!!.getStringExtra(CommonRouter.KEY_LECTURE_ID))
        // The lecture plays from the copy downloaded from the server, handed on as a content address.
        val media = server.model().lectures()[0].get("lectureUrl").asString.split("/")[2]
        assertEquals("content", player!!.data!!.scheme)
        // The content address must serve as many bytes as the server's file holds.
        assertEquals(server.model().file(media)!!.data.size, activity.contentResolver.openInputStream(player!!.data!!)!!.use { it.readBytes().size })
    }

    @Test
    fun playsTheListeningAudioAndOpensTheVariant() {
        val played = mutableListOf<DataSource>()
        // Records every data source the player is given and reports media info with a 2000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(2000, 0) }
        val english = open(subjectId = 3)
        assertEquals(listOf("q1004"), ids(english))
        val url = beans(english)[0].fileListeningUrl!!
        item(english, "q1004").withText { it == "▶ 播放听力" }!!.performClick()
        // Compared with == true, since the call may give back null.
        waitFor { fragment(english)!!.isPlayerPlaying() == true }
        // It plays the copy downloaded from the file server.
        val local = FileUtils.getAnswerFileSavePath(url)
        assertEquals(listOf(DataSource.toDataSource(local)), played)
        // path begins with "/", so for "/a/b" split gives ["", "a", "b"] and index 2 is the second
        // segment.
        val media = java.net.URI(url).path.split("/")[2]
        // The downloaded file must be as long as the server's file.
        assertEquals(server.model().file(media)!!.data.size.toLong(), java.io.File(local).length())
        // Tapped again while it plays, the student is told so and nothing new plays.
        item(english, "q1004").withText { it == "❚❚ 暂停听力" }!!.performClick()
        assertEquals("正在播放听力", ShadowToast.getTextOfLatestToast())
        // Still one data source, so the second tap started nothing new.
        assertEquals(1, played.size)

        // q1002 was updated to q1005: its mark opens the variant.
        val math = open()
        val updated = item(math, "q1002").findViewById<View>(R.id.iv_question_updated)
        assertEquals(View.VISIBLE, updated.visibility)
        assertEquals(View.GONE, item(math, "q1001").findViewById<View>(R.id.iv_question_updated).visibility)
        updated.performClick()
        val look = shadowOf(math).nextStartedActivity
        assertEquals(LookQuestionActivity::class.java.name, look.component?.className)
        assertEquals("q1005", look.getStringExtra("KEY_QUESTION_ID"))
        // Builds the started activity from its captured intent, since Robolectric does not launch
        // it.
        val page = Robolectric.buildActivity(LookQuestionActivity::class.java, look).setup().get()
        waitFor { page.listAdapter?.list?.map { it.questionId } == listOf("q1005") }
        assertTrue(page.listAdapter!!.list[0].stemContent.contains("2(x-1)=6"))
    }

    // ---- modes and the ask page

    @Test
    fun switchesOnlineAndOfflineAndOpensTheAskPage() {
        // With online false, open skips the switch, so the offline list is showing.
        val activity = open(online = false)
        assertTrue(visible(activity) is OffLineQuestionListFragment)
        // Picks option 0 from the offline title, which switches to the online list.
        val options = chooseMode(activity, R.id.tv_offline_wrong, 0)
        assertEquals("线上题目（3）", options[0])
        assertTrue(options[1].startsWith("线下题目（"))
        waitFor { visible(activity) is CollectedWrongQuestionFragment && ids(activity).size == 3 }
        // Option 1 from the online title goes back to the offline list.
        chooseMode(activity, R.id.tv_online_wrong, 1)
        assertTrue(visible(activity) is OffLineQuestionListFragment)

        activity.findViewById<View>(R.id.rightText).performClick()
        val ask = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, ask.component?.className)
        // The ask page URL carries the student id as a query parameter.
        assertEquals("http://ask.example:53823/?studentId=10086", ask.getStringExtra("PARAMS_URL"))
        assertFalse(ask.getBooleanExtra("PARAMS_NEED_TITLEBAR", true))
        assertEquals(2, ask.getIntExtra("KEY_SUBJECT_ID", 0))
    }

    // ---- helpers

    /** The screen as the home screen's subject card opens it (after the start's sync), on its online list. */
    private fun open(subjectId: Int = 2, online: Boolean = true, bootstrap: Boolean = true): CollectedWrongQuestionActivity {
        if (bootstrap) {
            // Each open bootstraps by default, so every test starts from a fresh sync.
            assertNull(bootstrap())
        }
        // A bare FragmentActivity stands in as the home screen that HomePresenter starts from.
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        HomePresenter().turnWrongBookPage(home, SubjectCountDto(subjectId, 0, "", 0))
        // Captures the intent HomePresenter started and then builds the real activity from it.
        val intent = shadowOf(home).nextStartedActivity
        val activity = Robolectric.buildActivity(CollectedWrongQuestionActivity::class.java, intent).setup().get()
        if (online) {
            chooseMode(activity, R.id.tv_offline_wrong, 0)
            // Waits for the online fragment's view and the end of its first load.
            waitFor { fragment(activity)?.view != null && !loading(activity) }
        }
        return activity
    }

    /** Opens the title's mode popup, picks an option (0 online, 1 offline) and answers the options. */
    private fun chooseMode(activity: CollectedWrongQuestionActivity, titleId: Int, option: Int): List<String> {
        // The title must be shown before it can take the click.
        waitFor { visible(activity)?.view?.findViewById<View>(titleId)?.isShown == true }
        visible(activity)!!.requireView().findViewById<View>(titleId).performClick()
        // The popup is read from the application shadow, and each child is taken to be one
        // TextView option.
        val popup = shadowOf(app).latestPopupWindow.contentView as ViewGroup
        val options = (0 until popup.childCount).map { (popup.getChildAt(it) as TextView).text.toString() }
        popup.getChildAt(option).performClick()
        // Gives the mode switch time to run before the caller's checks.
        idle(200)
        return options
    }

    /**
     * The first visible fragment, which is whichever list is on screen.
     */
    private fun visible(activity: CollectedWrongQuestionActivity): Fragment? =
        activity.supportFragmentManager.fragments.firstOrNull { it.isVisible }

    /**
     * Null while only the offline list has been created.
     */
    private fun fragment(activity: CollectedWrongQuestionActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<CollectedWrongQuestionFragment>().firstOrNull()

    private fun root(activity: CollectedWrongQuestionActivity): View = fragment(activity)!!.requireView()

    private fun list(activity: CollectedWrongQuestionActivity): RecyclerView = root(activity).findViewById(R.id.contentView)

    @Suppress("UNCHECKED_CAST")
    private fun beans(activity: CollectedWrongQuestionActivity): List<CollectedQuestionBean> =
        (list(activity).adapter as IListAdapter<CollectedQuestionBean>).list ?: emptyList()

    private fun ids(activity: CollectedWrongQuestionActivity) = beans(activity).map { it.questionId }

    /**
     * Loading is taken to be the refresh layout's spinning state.
     */
    private fun loading(activity: CollectedWrongQuestionActivity): Boolean =
        root(activity).findViewById<SwipeRefreshLayout>(R.id.refreshFrameLayout).isRefreshing

    /** The list item of a question, scrolled into view. */
    private fun item(activity: CollectedWrongQuestionActivity, questionId: String): View {
        val position = ids(activity).indexOf(questionId)
        // Fails with the current ids in the message when the question is not listed.
        check(position >= 0) { "$questionId not in ${ids(activity)}" }
        // Scrolls the item into view and idles, so its view holder is bound before it is looked
        // up.
        list(activity).scrollToPosition(position)
        idle()
        return list(activity).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Ticks the questions' check boxes in manage mode. */
    private fun check(activity: CollectedWrongQuestionActivity, vararg questionIds: String) {
        for (questionId in questionIds) {
            // Each click toggles the box, so passing the same id twice unticks it.
            item(activity, questionId).findViewById<View>(R.id.cb_check_status).performClick()
        }
    }

    /** Opens the move dialog for one question from manage mode. */
    private fun moveDialog(activity: CollectedWrongQuestionActivity, questionId: String): View {
        root(activity).findViewById<View>(R.id.iv_edit).performClick()
        idle()
        check(activity, questionId)
        root(activity).findViewById<View>(R.id.layout_move_to).performClick()
        return dialog<BatchUpdateCollectTypeDialog>(activity)
    }

    /** Picks an entry of a question's more menu (0 uncollect, 1 report an error). */
    private fun menu(activity: CollectedWrongQuestionActivity, questionId: String, entry: Int) {
        // Entry order in the popup is 0 uncollect, 1 report, as the callers use it.
        item(activity, questionId).findViewById<View>(R.id.iv_more_menu).performClick()
        (shadowOf(app).latestPopupWindow.contentView as ViewGroup).getChildAt(entry).performClick()
        idle()
    }

    /** Opens the left drawer of categories and answers its rows once loaded. */
    private fun openCategories(activity: CollectedWrongQuestionActivity): List<View> {
        activity.findViewById<View>(R.id.iv_category_manager).performClick()
        // Lets the drawer's delayed work run before polling for rows.
        idle(1000)
        waitFor { categoryRows(activity).isNotEmpty() }
        return categoryRows(activity)
    }

    private fun categoryRows(activity: CollectedWrongQuestionActivity): List<View> {
        val rows = activity.findViewById<ViewGroup>(R.id.layout_drawer_content).findViewById<RecyclerView>(R.id.recyclerView)
        idle()
        // Rows without a bound view holder are dropped, so only rows on screen are returned.
        return (0 until (rows.adapter?.itemCount ?: 0)).mapNotNull { rows.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun categoryNames(activity: CollectedWrongQuestionActivity) = categoryRows(activity).map { text(it, R.id.tv_category_name) }

    /** Opens the right drawer, lets [choose] pick its chips, and finishes. */
    private fun filter(activity: CollectedWrongQuestionActivity, choose: (View) -> Unit) {
        // Opens the drawer and idles before choose runs, then finishes and idles again so the
        // filtered load can start.
        root(activity).findViewById<View>(R.id.iv_filter).performClick()
        idle(1000)
        val drawer = root(activity).findViewById<View>(R.id.layout_drawer_content_filter)
        choose(drawer)
        drawer.findViewById<View>(R.id.tv_finish).performClick()
        idle(1000)
    }

    /** Clicks the chip of a flow of tags that shows the label. */
    private fun chip(root: View, flowId: Int, label: String) {
        val flow = root.findViewById<ViewGroup>(flowId)
        (0 until flow.childCount).map { flow.getChildAt(it) }.first { it.withText { t -> t == label } != null }.performClick()
    }

    private inline fun <reified T : Fragment> dialog(activity: FragmentActivity): View {
        // Waits for the dialog fragment's view to exist, since dialogs are added asynchronously.
        waitFor { activity.supportFragmentManager.fragments.any { it is T && it.view != null } }
        return activity.supportFragmentManager.fragments.first { it is T }.requireView()
    }

    private fun clickable(view: View): View =
        if (view.hasOnClickListeners() || view !is ViewGroup) view
        else (0 until view.childCount).map { clickable(view.getChildAt(it)) }.firstOrNull { it.hasOnClickListeners() } ?: view

    /** The rows of the left drawer's textbook catalog. */
    private fun chapters(activity: CollectedWrongQuestionActivity): List<View> {
        val rows = activity.findViewById<RecyclerView>(R.id.rlTextbookList)
        idle()
        // Same bound-rows-only rule as the category rows.
        return (0 until (rows.adapter?.itemCount ?: 0)).mapNotNull { rows.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** Links the student's collected question to a chapter of 人教版 七年级数学 on the server. */
    private fun link(questionId: String, catalogId: String, catalogName: String) {
        synchronized(server.model()) {
            // Links the question by setting book and chapter fields on its server record.
            serverCollect(questionId).apply {
                addProperty("bookId", "b-m7-rj")
                addProperty("catalogId", catalogId)
                addProperty("catalogName", catalogName)
            }
        }
    }

    /** Sets the teachers' shield list of a collected question on the server. */
    private fun shield(questionId: String, vararg shields: Int) {
        synchronized(server.model()) {
            val list = com.google.gson.JsonArray().apply { shields.forEach { add(it) } }
            // Replaces the record's shieldList with exactly the given codes.
            serverCollect(questionId).add("shieldList", list)
        }
    }

    /**
     * Throws if the student has no collected record for the question.
     */
    private fun serverCollect(questionId: String) = server.model().collects(userId).first { it.get("questionId").asString == questionId }

    private fun serverCategories() = server.model().categories(userId).map { it.get("categoryName").asString }

    /**
     * Matches method and path exactly; the query is not part of the match.
     */
    private fun requested(methodAndPath: String) = server.received().any { "${it.method} ${it.path}" == methodAndPath }

    /**
     * Advances the main looper by the given time, 100 ms by default.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun View.withText(match: (String) -> Boolean): View? = when {
        // Depth-first search that checks a view before its children and returns the first match.
        this is TextView && match(text.toString()) -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(match) }.firstOrNull()
        else -> null
    }
}
