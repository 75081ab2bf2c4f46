/*
 * Opens the textbook-catalog page the way the lists do. `start` builds a bare `FragmentActivity`
 * host, passes it to `TextbookCatalogHelper.toChooseTextbookView` with the topics, and then builds
 * the catalog activity from the Intent the host started. Rows are read by scrolling each adapter
 * position into view, because only laid-out rows have view holders; `names`, `rowOf` and `radio`
 * all build on `row`. Link results are checked on the server's collect records and, after `sync`,
 * in the local database. The `Events` subscriber counts the `ChooseTextbookEvent` the page posts;
 * it is registered just before the link tap and removed in `unregister`.
 */
package com.xh.gqstu.history

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.android.bean.RequestFailBean
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.SelectedTextbookAndGradeDialog
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.bean.TopicCatalogBean
import com.xh.gqstu.textbook.ui.ChooseTextbookCatalogAct
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Link questions to a textbook chapter: ChooseTextbookCatalogAct as the wrong-question lists and
 * details open it (TextbookCatalogHelper.toChooseTextbookView), after the start's sync, which put
 * the grade/version relations of the config into AllRelationBean. The stand-in server has
 * 七年级数学 in 人教版 (b-m7-rj, chapters m1..m3 with sections) and 北师大版 (b-m7-bsd).
 */
@Config(qualifiers = "w1280dp-h800dp-land")
class TextbookCatalogTest : AppTest() {

    class Events {
        /**
         * Every event delivered to this instance on the default bus is appended here.
         */
        val received = mutableListOf<ChooseTextbookEvent>()

        @Subscribe
        fun on(event: ChooseTextbookEvent) {
            received.add(event)
        }
    }

    /**
     * Registered only in the test that links, just before the tap, so only events posted from that
     * tap onward are counted.
     */
    private val events = Events()

    @After
    fun unregister() {
        // The default bus outlives a single test, so a subscriber left registered would keep
        // receiving events in later tests.
        if (EventBus.getDefault().isRegistered(events)) EventBus.getDefault().unregister(events)
    }

    @Test
    fun linksTheQuestionsToAChapter() {
        // Both questions are linked in one go with the default grade 150 and version 2.
        val activity = open(topic("q1001"), topic("q1002"))
        assertEquals("七年级/人教版", activity.findViewById<TextView>(R.id.tvTextbook).text.toString())
        // Chapters and their sections come as one flat list of eight rows.
        assertEquals(listOf("第一章 有理数", "1.1 正数和负数", "1.2 有理数", "1.3 有理数的加减法", "第二章 整式的加减",
            "2.1 整式", "2.2 整式的加减", "第三章 一元一次方程"), names(activity))
        val linkTo = activity.findViewById<TextView>(R.id.tvLinkTo)
        // The link button starts disabled until a chapter is chosen.
        assertEquals("确定关联" to false, linkTo.text.toString() to linkTo.isEnabled)

        choose(activity, "1.3 有理数的加减法")
        assertTrue(linkTo.isEnabled)
        EventBus.getDefault().register(events)
        linkTo.performClick()
        // After a successful link the page finishes itself.
        waitFor { activity.isFinishing }
        assertEquals("题目关联成功", ShadowToast.getTextOfLatestToast())
        // Exactly one event is posted for the link, even though two questions were linked.
        assertEquals(1, events.received.size)
        // Both questions get the same catalog and book ids on the server.
        for (id in listOf("q1001", "q1002")) {
            val record = server.model().collects(STUDENT).single { it.get("questionId").asString == id }
            assertEquals("m1-3", record.get("catalogId").asString)
            assertEquals("b-m7-rj", record.get("bookId").asString)
        }
        // The lists answer the event with the incremental sync, which brings the link home.
        sync()
        // The catalog name reaches the local record only through the sync above.
        assertEquals("1.3 有理数的加减法", CollectionQuestionHelper.getCollectQuestion(2, "q1001").catalogName)
    }

    @Test
    fun thePreLinkedChapterIsTakenOff() {
        // The server record is edited under the model's lock, so the question already has this
        // link before the page opens.
        synchronized(server.model()) {
            server.model().collects(STUDENT).single { it.get("questionId").asString == "q1001" }.apply {
                addProperty("bookId", "b-m7-rj")
                addProperty("catalogId", "m2-1")
                addProperty("catalogName", "2.1 整式")
            }
        }
        // The topic carries the same book and catalog ids, so the page opens with that chapter
        // preselected.
        val activity = open(topic("q1001", bookId = "b-m7-rj", catalogId = "m2-1"))
        val linkTo = activity.findViewById<TextView>(R.id.tvLinkTo)
        // With a prior link the button offers unlinking and is enabled.
        assertEquals("取消关联" to true, linkTo.text.toString() to linkTo.isEnabled)
        assertTrue(radio(activity, "2.1 整式").isChecked)

        linkTo.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "取消关联成功" }
        // Unlinking keeps the page open, unlike linking.
        assertFalse(activity.isFinishing)
        assertFalse(radio(activity, "2.1 整式").isChecked)
        assertEquals("确定关联" to false, linkTo.text.toString() to linkTo.isEnabled)
        val record = server.model().collects(STUDENT).single { it.get("questionId").asString == "q1001" }
        // Unlinking removes the catalog id from the server record.
        assertFalse(record.has("catalogId"))
    }

    @Test
    fun theLastChosenTextbookIsTheDefaultAndCanBeChanged() {
        // A question without grade and version: the page takes the subject's last chosen textbook (MMKV).
        assertNull(bootstrap())
        // A textbook saved for subject 2 is what the page falls back on when the topic has grade 0
        // and version 0.
        TextbookCatalogHelper.saveChooseTextbookData(ChooseTextbookBean(subject = 2, stageId = 3, gradeId = 150, textbookId = 3))
        // `start` is used because `open` waits for the eight rows of the other textbook, while
        // this one has four.
        val activity = start(topic("q1001", grade = 0, version = 0))
        waitFor { names(activity).size == 4 }
        assertEquals("七年级/北师大版", activity.findViewById<TextView>(R.id.tvTextbook).text.toString())
        assertEquals("2.2 数轴", names(activity).last())

        activity.findViewById<View>(R.id.rlTextbook).performClick()
        idle()
        // `single` fails if the dialog was not shown or was shown twice.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<SelectedTextbookAndGradeDialog>().single().requireView()
        val versions = dialog.findViewById<ViewGroup>(R.id.tlTextbooks)
        assertEquals(listOf("人教版", "北师大版"), (0 until versions.childCount).map { (versions.getChildAt(it) as TextView).text.toString() })
        // The first version entry is picked before confirming with `tvOk`.
        versions.getChildAt(0).performClick()
        dialog.findViewById<View>(R.id.tvOk).performClick()
        // The catalog reloads with the chosen version's eight rows.
        waitFor { names(activity).size == 8 }
        assertEquals("七年级/人教版", activity.findViewById<TextView>(R.id.tvTextbook).text.toString())
    }

    @Test
    fun theTextbookDialogClosesWhenItsScreenIsReCreated() {
        assertNull(bootstrap())
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TextbookCatalogHelper.toChooseTextbookView(host, TextbookCatalogBean(2, TextbookCatalogBean.ONLINE_VIEW, listOf(topic("q1001"))))
        val screen = Robolectric.buildActivity(ChooseTextbookCatalogAct::class.java, shadowOf(host).nextStartedActivity).setup()
        screen.get().findViewById<View>(R.id.rlTextbook).performClick()
        idle()
        assertTrue(screen.get().supportFragmentManager.fragments.any { it is SelectedTextbookAndGradeDialog })
        // Recreating the activity must not bring back the dialog fragment.
        screen.recreate()
        idle()
        assertTrue(screen.get().supportFragmentManager.fragments.none { it is SelectedTextbookAndGradeDialog })
    }

    @Test
    fun linkingWithoutAChapterIsRefused() {
        val activity = open(topic("q1001"))
        activity.findViewById<View>(R.id.tvLinkTo).performClick()
        // Tapping link with no chapter chosen stops at the toast.
        assertEquals("请选择目录", ShadowToast.getTextOfLatestToast())
        idle()
        // After idling, no PATCH request was sent at all.
        assertTrue(server.received().none { it.method == "PATCH" })
    }

    @Test
    fun aQuestionNotInTheWrongBookIsNotLinked() {
        // Passes a question that the test server has not recorded as collected for the student.
        val activity = open(topic("q3001"))
        choose(activity, "第三章 一元一次方程")
        activity.findViewById<View>(R.id.tvLinkTo).performClick()
        // The failure toast names the question, and the page stays open.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("q3001") == true }
        assertFalse(activity.isFinishing)
    }

    // ---- helpers

    private fun topic(questionId: String, grade: Int = 150, version: Int = 2, bookId: String? = null, catalogId: String? = null) =
        TopicCatalogBean(questionId, 2, grade, version, bookId, catalogId, 3)

    /** The page as a list or detail opens it for the questions, after the start's sync. */
    private fun open(vararg topics: TopicCatalogBean): ChooseTextbookCatalogAct {
        // `bootstrap()` returns null when the start's sync succeeds.
        assertNull(bootstrap())
        val activity = start(*topics)
        // The page is returned only once all eight rows of the default textbook are bound.
        waitFor { names(activity).size == 8 }
        return activity
    }

    private fun start(vararg topics: TopicCatalogBean): ChooseTextbookCatalogAct {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        TextbookCatalogHelper.toChooseTextbookView(host, TextbookCatalogBean(2, TextbookCatalogBean.ONLINE_VIEW, topics.toList()))
        // Robolectric does not launch the Intent the helper started, so it is read from the host's
        // shadow and built here.
        return Robolectric.buildActivity(ChooseTextbookCatalogAct::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun list(activity: ChooseTextbookCatalogAct) = activity.findViewById<RecyclerView>(R.id.rlList)

    private fun names(activity: ChooseTextbookCatalogAct): List<String> {
        // Before the adapter is set there are no rows, so an empty list is returned and waits keep
        // polling.
        val adapter = list(activity).adapter ?: return emptyList()
        idle()
        // `mapNotNull` skips positions without a holder or a name, so the result may be shorter
        // than `itemCount`.
        return (0 until adapter.itemCount).mapNotNull { row(activity, it)?.let { r -> catalogName(r) } }
    }

    private fun row(activity: ChooseTextbookCatalogAct, position: Int): View? {
        list(activity).scrollToPosition(position)
        idle()
        return list(activity).findViewHolderForAdapterPosition(position)?.itemView
    }

    private fun catalogName(row: View) =
        (row.findViewById<TextView>(R.id.tvContent) ?: row.findViewById(R.id.tvHeadTitle))?.text?.toString()

    private fun rowOf(activity: ChooseTextbookCatalogAct, name: String): View =
        (0 until list(activity).adapter!!.itemCount).map { row(activity, it)!! }.first { catalogName(it) == name }

    /** Taps the chapter's row. */
    private fun choose(activity: ChooseTextbookCatalogAct, name: String) {
        // `contentLayout` is the tapped area of the row, rather than the row view itself.
        rowOf(activity, name).findViewById<View>(R.id.contentLayout).performClick()
        idle()
    }

    private fun radio(activity: ChooseTextbookCatalogAct, name: String): RadioButton =
        rowOf(activity, name).findViewById(com.xh.study_helper.R.id.radioButton)

    /** The incremental sync of collected questions, as the lists run it on the event. */
    private fun sync() {
        var done = false
        // The listener runs asynchronously, so `done` is set from its callback and polled below.
        CollectionQuestionHelper.getCollectQuestionByUpdateTime(object : AbstractOnApiListener<List<CollectQuestion>>() {
            override fun onSuccess(data: List<CollectQuestion>?) {
                done = true
            }

            override fun onError(bean: RequestFailBean?) {
                // Throwing in the error callback makes a failed sync fail the test instead of
                // leaving `waitFor` polling.
                throw AssertionError(bean?.businessErrorMsg)
            }
        })
        waitFor { done }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    companion object {
        // The student id whose collect records the server holds.
        const val STUDENT = "10086"
    }
}
