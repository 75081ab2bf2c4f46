/*
 * Drives the wrong-question book's export and mail path under Robolectric. open brings up the
 * book's online list of three questions; the test ticks two, picks a layout, previews them,
 * exports and mails the export. Each screen is reached by reading the intent the previous one
 * started and building it with that intent. Dialog fragments are found by type once their views
 * exist. The server URL property is switched to an unreachable value and back to test a failed
 * export. MMKV carries the mail address into a second preview built from the same intent.
 */
package com.xh.gqstu.export

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.IListAdapter
import com.google.gson.JsonParser
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.common.networkapi.response.SubjectCountDto
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionFragment
import com.xh.gqstu.exported.ExportPreviewActivity
import com.xh.gqstu.exported.bean.QuesBean
import com.xh.gqstu.exported.dialog.ExportModelDialogFragment
import com.xh.gqstu.exported.dialog.SendMailDialogFragment
import com.xh.gqstu.main.presenter.HomePresenter
import com.xh.xhcore.common.http.XHMicroServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * The wrong-question book's export bar (数学: q1001, q1002, q1005) → ExportModelDialogFragment →
 * ExportPreviewActivity → the export → SendMailDialogFragment → the mail, with the recent addresses in MMKV.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
class ExportMailTest : AppTest() {

    @Test
    fun exportsChosenQuestionsAndMailsThem() {
        val activity = open()
        val root = fragment(activity).requireView()
        // Export is refused with a toast while the student has no subscription.
        root.findViewById<View>(R.id.iv_dao_chu).performClick()
        assertEquals("该功能需订阅后才能使用", ShadowToast.getTextOfLatestToast())

        // Sets the subscription 30 days of milliseconds ahead; bootstrap() then runs again so the
        // app sees it.
        server.markSubscribed("10086", System.currentTimeMillis() + 30 * 86_400_000L)
        assertNull(bootstrap())
        root.findViewById<View>(R.id.iv_dao_chu).performClick()
        // idle lets the manage bar come up before its export button is tapped.
        idle()
        // Exporting with nothing ticked is refused with a toast.
        root.findViewById<View>(R.id.layout_manage_export).performClick()
        assertEquals("请选择要导出的题目", ShadowToast.getTextOfLatestToast())

        // Two questions, exported without answers (the second layout).
        check(activity, "q1001", "q1005")
        root.findViewById<View>(R.id.layout_manage_export).performClick()
        // The model dialog is added through a fragment transaction, so this waits until it has a
        // view.
        waitFor { activity.supportFragmentManager.fragments.any { it is ExportModelDialogFragment && it.view != null } }
        val model = activity.supportFragmentManager.fragments.first { it is ExportModelDialogFragment }.requireView()
        // The second layout is the one the preview below shows without answers.
        model.findViewById<View>(R.id.modelLayout2).performClick()
        model.findViewById<View>(R.id.okText).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ExportPreviewActivity::class.java.name, intent.component?.className)
        // The intent carries exactly the two ticked questions.
        @Suppress("DEPRECATION")
        assertEquals(listOf("q1001", "q1005"), (intent.getSerializableExtra("bean") as ExportInfoBean).exportInfoList!!.map { it.questionId })

        val preview = Robolectric.buildActivity(ExportPreviewActivity::class.java, intent).setup().get()
        // drop(1) skips the adapter's title row, leaving one QuesBean per question.
        val rows = preview.exportedAdapter.data.drop(1).map { it as QuesBean }
        // The list lays out the title row and both questions.
        waitFor { preview.findViewById<RecyclerView>(R.id.recyclerView).childCount == 3 }
        assertEquals(listOf(false, false), rows.map { it.ques!!.isShowAnswer })
        assertEquals(listOf("来源:学海题舟", "来源:学海题舟"), rows.map { it.source })

        // The server unreachable: the export fails with a message and no mail dialog.
        val url = server.url()
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, "http://127.0.0.1:1")
        // Counting toasts, rather than reading the latest text, detects the new failure message
        // without pinning its wording.
        val toasts = ShadowToast.shownToastCount()
        preview.findViewById<View>(R.id.exportPdfText).performClick()
        waitFor { ShadowToast.shownToastCount() > toasts }
        assertFalse(preview.supportFragmentManager.fragments.any { it is SendMailDialogFragment })

        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, url)
        preview.findViewById<View>(R.id.exportPdfText).performClick()
        val mail = mailDialog(preview)
        // The last POST to the export endpoint is parsed to check the format, way, subject and ids
        // the preview sent.
        val posted = JsonParser.parseString(server.received().last { it.method == "POST" && it.path.endsWith("/export/users/10086") }.body).asJsonObject
        assertEquals("1", posted.get("exportFormat").asString)
        assertEquals(2, posted.get("exportWay").asInt)
        assertEquals("数学", posted.get("subjectName").asString)
        assertEquals(listOf("q1001", "q1005"), posted.getAsJsonArray("exportInfoList").map { it.asJsonObject.get("questionId").asString })
        // The address field starts empty and the recent-address list is hidden, since MMKV holds
        // no address yet.
        val field = mail.requireView().findViewById<EditText>(R.id.contentText)
        assertEquals("", field.text.toString())
        assertEquals(View.GONE, mail.requireView().findViewById<View>(R.id.dropList).visibility)

        // Malformed and Chinese addresses are refused; nothing is sent or kept.
        field.setText("liming@example")
        mail.requireView().findViewById<View>(R.id.confirmText).performClick()
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast())
        field.setText("李明@example.com")
        mail.requireView().findViewById<View>(R.id.confirmText).performClick()
        assertEquals("邮箱地址不能包含中文", ShadowToast.getTextOfLatestToast())
        assertFalse(server.received().any { it.path.endsWith("/mail/users/10086") })

        field.setText("liming@example.com")
        mail.requireView().findViewById<View>(R.id.confirmText).performClick()
        // A sent mail closes the preview, and the wait covers the asynchronous request.
        waitFor { preview.isFinishing }
        assertEquals("邮件已发送", ShadowToast.getTextOfLatestToast())
        val sent = JsonParser.parseString(server.received().last { it.path.endsWith("/mail/users/10086") }.body).asJsonObject
        // The mail request names the export by the id the dialog holds.
        assertEquals(mail.getExportId(), sent.get("exportId").asString)
        assertEquals("liming@example.com", sent.get("mail").asString)
        // The address used becomes the only entry in MMKV's sent-mail list.
        assertEquals(listOf("liming@example.com"), MmkvUtils.getSendMailList().toList())

        // The next export offers the last address used.
        val next = Robolectric.buildActivity(ExportPreviewActivity::class.java, intent).setup().get()
        next.findViewById<View>(R.id.exportWordText).performClick()
        val again = mailDialog(next).requireView()
        assertEquals("liming@example.com", again.findViewById<EditText>(R.id.contentText).text.toString())
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.dropList).visibility)
    }

    // ---- helpers (as the collected tests open the book)

    /** The wrong-question book of 数学 as the home screen's subject card opens it, on its online list. */
    private fun open(): CollectedWrongQuestionActivity {
        assertNull(bootstrap())
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // turnWrongBookPage records the book's start on home, the way the home screen's subject
        // card opens it.
        HomePresenter().turnWrongBookPage(home, SubjectCountDto(2, 0, "", 0))
        val activity = Robolectric.buildActivity(CollectedWrongQuestionActivity::class.java,
            shadowOf(home).nextStartedActivity).setup().get()
        val title = R.id.tv_offline_wrong
        // Waits until the visible fragment shows the tv_offline_wrong title, then taps it to open
        // the list choice popup.
        waitFor { activity.supportFragmentManager.fragments.firstOrNull { it.isVisible }?.view?.findViewById<View>(title)?.isShown == true }
        activity.supportFragmentManager.fragments.first { it.isVisible }.requireView().findViewById<View>(title).performClick()
        (shadowOf(app).latestPopupWindow.contentView as android.view.ViewGroup).getChildAt(0).performClick()
        // The popup's first item switches the list; the wait then holds until the fragment has a
        // view and all three questions are loaded.
        idle(200)
        waitFor { fragment(activity).view != null && beans(activity).size == 3 }
        return activity
    }

    private fun fragment(activity: CollectedWrongQuestionActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<CollectedWrongQuestionFragment>().first()

    private fun list(activity: CollectedWrongQuestionActivity): RecyclerView = fragment(activity).requireView().findViewById(R.id.contentView)

    /**
     * Returns an empty list while the adapter is unset, so waitFor can poll before loading ends.
     */
    @Suppress("UNCHECKED_CAST")
    private fun beans(activity: CollectedWrongQuestionActivity): List<CollectedQuestionBean> =
        (list(activity).adapter as IListAdapter<CollectedQuestionBean>?)?.list ?: emptyList()

    /** Ticks the questions' check boxes in the manage bar's mode. */
    private fun check(activity: CollectedWrongQuestionActivity, vararg questionIds: String) {
        for (questionId in questionIds) {
            // An id missing from the list gives -1, and the view-holder lookup below then throws.
            val position = beans(activity).indexOfFirst { it.questionId == questionId }
            // Scrolling and idling make sure the row is bound, since
            // findViewHolderForAdapterPosition returns null for rows that are not laid out.
            list(activity).scrollToPosition(position)
            idle()
            list(activity).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.cb_check_status).performClick()
        }
    }

    private fun mailDialog(activity: ExportPreviewActivity): SendMailDialogFragment {
        // Waits for both the fragment and its view, since the dialog is added asynchronously after
        // the export reply.
        waitFor { activity.supportFragmentManager.fragments.any { it is SendMailDialogFragment && it.view != null } }
        return activity.supportFragmentManager.fragments.first { it is SendMailDialogFragment } as SendMailDialogFragment
    }

    /**
     * Advances the main looper by ms of virtual time, running posted and delayed work that falls
     * due within it.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)
}
