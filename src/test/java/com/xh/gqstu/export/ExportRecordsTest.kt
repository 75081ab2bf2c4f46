/*
 * Exercises the export-record list, preview and mail screens against the test server held in
 * `server`. Each test first records exports with `export`, which makes the same API call the
 * export screen posts, so the list already has known records when its activity is built.
 * Robolectric builds the activities, and `waitFor` polls until the asynchronous network callbacks
 * have filled the adapters. Rows are reached through `row` and the mail dialog through
 * `mailDialog`. The failure test sets the server URL system property to a port with nothing
 * listening and back again, so when each change happens relative to activity creation decides
 * which requests fail.
 */
package com.xh.gqstu.export

import android.content.Intent
import com.xh.android.bean.RequestFailBean
import com.xh.common.networkapi.ExportApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.common.networkapi.response.ExportResponse
import com.xh.gqstu.AppTest
import com.xh.gqstu.exported.ExportRecordPreviewActivity
import com.xh.gqstu.exported.ExportedOfflineActivity
import com.xh.common.networkapi.request.ExportInfo
import com.xh.gqstu.exported.dialog.DeleteExportDialogFragment
import com.xh.gqstu.exported.dialog.SendMailDialogFragment
import com.xh.gqstu.R
import com.xh.xhcore.common.http.XHMicroServer
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ExportRecordsTest : AppTest() {

    /** Records an export of photographed questions (format 4) the way the export screen posts it. */
    private fun export(vararg ids: String): String {
        // Null means the listener has not run yet. An error is also stored as a non-null string,
        // so `waitFor` ends on failure too and the caller receives the error text in place of an
        // id instead of blocking.
        var exportId: String? = null
        // Each question gets an image URL on the test server built from its id, for example id q1
        // gives `<server>/img/q1.png`, and the id is reused in the question title text.
        val bean = ExportInfoBean("4", 1, 2, "数学", ids.map {
            ExportInfo(listOf("${server.url()}/img/$it.png"), it, "来源:学海题舟", "题目$it")
        })
        ExportApiImpl.instance.doExport(bean, object : AbstractOnApiListener<ExportResponse>() {
            override fun onSuccess(data: ExportResponse?) { exportId = data?.exportId }
            override fun onError(bean: RequestFailBean?) { exportId = "error ${bean?.errorCode}" }
        })
        // The listener runs asynchronously, so the helper blocks until either branch has set
        // `exportId`; the `!!` below relies on that.
        waitFor { exportId != null }
        return exportId!!
    }

    @Test
    fun listPreviewAndDeleteRecords() {
        // The records are exported oldest first, and the assertion below expects the list newest
        // first, so this order matters.
        val first = export("q1", "q2")
        val second = export("q3")
        val list = Robolectric.buildActivity(ExportedOfflineActivity::class.java).setup().get()
        // `setup()` returns before the list request completes, so the adapter is polled until both
        // records are in.
        waitFor { list.listAdapter?.list?.size == 2 }
        assertEquals(listOf(second, first), list.listAdapter!!.list.map { it.exportId })

        // Delete with nothing selected is refused.
        list.ivEdit.performClick()
        // The edit icon switches to selection first. No record's `isSelect` is set, so the delete
        // tap only raises the toast checked below.
        list.tvDelete.performClick()
        assertEquals("请选择要删除的导出记录", ShadowToast.getTextOfLatestToast())

        // Opening a record shows its title row and its two questions.
        val preview = Robolectric.buildActivity(ExportRecordPreviewActivity::class.java,
            Intent(app, ExportRecordPreviewActivity::class.java).putExtra("exportId", first)).setup().get()
        // The adapter data and the laid-out RecyclerView children are waited on separately,
        // because the data can arrive before the rows are bound.
        waitFor { preview.exportedAdapter.data.size == 3 }
        waitFor { preview.findViewById<RecyclerView>(R.id.recyclerView).childCount == 3 }

        // Select the newest and delete it after confirming.
        list.listAdapter!!.list[0].isSelect = true
        // Selection is set directly on the adapter item rather than through a row checkbox, since
        // delete reads it from the adapter's list.
        list.tvDelete.performClick()
        // Idling the main looper runs the fragment transaction that shows the confirm dialog
        // before the fragment manager is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = list.supportFragmentManager.fragments.filterIsInstance<DeleteExportDialogFragment>().first()
        // Invoking the dialog's `confirm` callback directly runs the delete without tapping a view
        // inside the dialog.
        dialog.confirm!!.invoke()
        waitFor { list.listAdapter?.list?.size == 1 }
        assertEquals(first, list.listAdapter!!.list[0].exportId)
        // A new list activity reloads from the server, so a single record here shows the delete
        // reached the server and not only the local adapter.
        val again = Robolectric.buildActivity(ExportedOfflineActivity::class.java).setup().get()
        waitFor { again.listAdapter?.list?.size == 1 }
    }

    @Test
    fun resendsARecordByMailWithItsLastAddress() {
        val first = export("q1", "q2")
        // The second export only pushes `first` down to position 1 of the newest-first list.
        export("q3")
        val list = Robolectric.buildActivity(ExportedOfflineActivity::class.java).setup().get()
        waitFor { list.listAdapter?.list?.size == 2 }
        // Position 1 is the older record, `first`, because the list is ordered newest first.
        row(list, 1).findViewById<View>(R.id.mailText).performClick()
        val mail = mailDialog(list)
        assertEquals(first, mail.getExportId())
        // No mail has been sent for this record yet, so the address field starts empty.
        assertEquals("", mail.requireView().findViewById<EditText>(R.id.contentText).text.toString())
        mail.requireView().findViewById<EditText>(R.id.contentText).setText("wang@example.com")
        mail.requireView().findViewById<View>(R.id.confirmText).performClick()
        // The success toast is what signals that the mail request completed.
        waitFor { ShadowToast.getTextOfLatestToast() == "邮件已发送" }

        // The list now answers the record's address, and its mail button fills it in.
        val again = Robolectric.buildActivity(ExportedOfflineActivity::class.java).setup().get()
        // The address that fills the field below can only come from this new list's server
        // response, because this activity starts fresh.
        waitFor { again.listAdapter?.list?.size == 2 }
        row(again, 1).findViewById<View>(R.id.mailText).performClick()
        assertEquals("wang@example.com", mailDialog(again).requireView().findViewById<EditText>(R.id.contentText).text.toString())
    }

    @Test
    fun failedRequestsShowTheFailure() {
        // One record is exported while the URL still works, so the later successful list has
        // exactly one row.
        export("q1")
        // The working URL is kept so it can be restored after the failed load.
        val url = server.url()
        // Nothing listens on this port, so every request made by activities created after this
        // point fails.
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, "http://127.0.0.1:1")
        // The list fails: its tab row is hidden and no record is shown.
        val failed = Robolectric.buildActivity(ExportedOfflineActivity::class.java).setup().get()
        waitFor { failed.findViewById<View>(R.id.tabLayout).visibility == View.GONE }
        // After the failed load the adapter list may be either null or empty; both count as
        // showing no record.
        assertTrue(failed.listAdapter!!.list.isNullOrEmpty())

        // Restored before the next activity is built, so that activity's list request succeeds.
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, url)
        val list = Robolectric.buildActivity(ExportedOfflineActivity::class.java).setup().get()
        waitFor { list.listAdapter?.list?.size == 1 }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tabLayout).visibility)

        // The mail cannot be sent: the failure is shown and the dialog stays open.
        row(list, 0).findViewById<View>(R.id.mailText).performClick()
        val mail = mailDialog(list)
        mail.requireView().findViewById<EditText>(R.id.contentText).setText("wang@example.com")
        // The URL is switched after the dialog is open but before confirming, so only the mail
        // request fails. The toast count is taken just before the tap so that `waitFor` reacts
        // only to the new failure toast.
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, "http://127.0.0.1:1")
        val toasts = ShadowToast.shownToastCount()
        mail.requireView().findViewById<View>(R.id.confirmText).performClick()
        waitFor { ShadowToast.shownToastCount() > toasts }
        assertTrue(mail.isShowing())
        // No request reached the mail path on the test server, because the failing URL was in use
        // when confirm was tapped.
        assertFalse(server.received().any { it.path.endsWith("/mail/users/10086") })

        // The record's preview cannot load: the failure is shown.
        row(list, 0).performClick()
        // A row tap only records the started Intent; Robolectric does not launch it, so the Intent
        // is taken from the shadow and built by hand below while the failing URL is still set.
        val preview = shadowOf(list).nextStartedActivity
        assertEquals(ExportRecordPreviewActivity::class.java.name, preview.component!!.className)
        val shown = ShadowToast.shownToastCount()
        Robolectric.buildActivity(ExportRecordPreviewActivity::class.java, preview).setup()
        // The preview's load fails, and the only visible sign of that is a new toast.
        waitFor { ShadowToast.shownToastCount() > shown }
    }

    /**
     * Scrolls to `position` and idles the main looper so the RecyclerView lays out and binds that
     * row. `findViewHolderForAdapterPosition` returns null for rows that are not laid out, and the
     * `!!` turns that into a test failure.
     */
    private fun row(activity: ExportedOfflineActivity, position: Int): View {
        val rows = activity.findViewById<RecyclerView>(R.id.contentView)
        rows.scrollToPosition(position)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun mailDialog(activity: ExportedOfflineActivity): SendMailDialogFragment {
        // The mail button shows the dialog asynchronously, so this waits until the fragment is
        // added and its view has been created, then returns the first such fragment.
        waitFor { activity.supportFragmentManager.fragments.any { it is SendMailDialogFragment && it.view != null } }
        return activity.supportFragmentManager.fragments.first { it is SendMailDialogFragment } as SendMailDialogFragment
    }
}
