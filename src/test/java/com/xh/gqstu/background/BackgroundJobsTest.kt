/*
 * Tests background work against the test server from AppTest: usage time is added with
 * AppManager.addTime and held in AppManager.getRequest(), then uploaded and cleared by
 * InnerRecevier broadcasts. Collected questions are synced incrementally through
 * CollectionQuestionHelper. System broadcasts are turned into ContextMessage events. Each test
 * changes server or local state first, fires a broadcast or request, and then polls with waitFor,
 * because uploads and callbacks finish asynchronously.
 */
package com.xh.gqstu.background

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.xh.android.bean.RequestFailBean
import com.xh.common.app.AppManager
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.receiver.NetBroadcastReceiver
import com.xh.common.receiver.XHSystemRecevier
import com.xh.common.util.ContextMessage
import com.xh.gqstu.AppTest
import com.xh.gqstu.duration.InnerRecevier
import com.xh.xhcore.common.http.XHMicroServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Usage time, incremental sync of collected questions, receivers. */
class BackgroundJobsTest : AppTest() {
    /**
     * A getter rather than a stored value, so each read asks UserManager for the user at that
     * moment, including after bootstrap has signed in.
     */
    private val userId get() = UserManager.getInstance().userId

    /**
     * Counts only requests that reached the test server, so an upload sent to an unreachable
     * address never shows up here.
     */
    private fun usageUploads() = server.received().filter { it.path.endsWith("/week/time") }

    @Test
    fun endOfDayAlarmUploadsTheUsageTimeAndClearsIt() {
        AppManager.addTime(1500)
        AppManager.addTime(700)
        val stored = AppManager.getRequest()!!.useTime
        // Checked as a lower bound of 1500 + 700 = 2200 rather than as an exact value; the exact
        // stored figure is captured and compared with the server below.
        assertTrue(stored >= 2200)

        InnerRecevier().onReceive(app, Intent(InnerRecevier.ALARM))
        // The upload is asynchronous, and the pending request becomes null only once it completes,
        // so this poll is what orders the assertions after the upload.
        waitFor { AppManager.getRequest() == null }

        assertEquals(1, usageUploads().size)
        // The server model keeps the uploaded value for the current day, and it must equal the
        // locally stored total exactly.
        assertEquals(stored, server.model().usageTime(userId, System.currentTimeMillis()))
        // After the alarm the day is closed: more time is not counted until the next start.
        AppManager.addTime(5000)
        assertNull(AppManager.getRequest())
    }

    @Test
    fun homeKeyUploadsAfterADelayAndAFailedUploadKeepsTheTime() {
        AppManager.addTime(1200)
        val stored = AppManager.getRequest()!!.useTime
        // Points the client at an address where the upload cannot succeed, to test the failure
        // path.
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, "http://127.0.0.1:1")
        InnerRecevier().onReceive(app, Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        // The home-key upload is delayed, so main-looper time is advanced past the delay, then the
        // real thread sleeps while the request fails, then the callback is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // After the failure the pending time is unchanged, so nothing was lost.
        assertEquals(stored, AppManager.getRequest()!!.useTime)

        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, server.url())
        // Any other reason for closing the system dialogs uploads nothing.
        InnerRecevier().onReceive(app, Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "lock"))
        // The screen-off broadcast triggers the upload counted below; the earlier failed attempt
        // went elsewhere, so the count is exactly 1.
        InnerRecevier().onReceive(app, Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitFor { AppManager.getRequest() == null }
        assertEquals(1, usageUploads().size)
    }

    @Test
    fun syncFetchesOnlyChangesAndDropsWhatTheServerUncollected() {
        // Bootstrap must report no error before the local collection is read.
        assertNull(bootstrap())
        val local = CollectionQuestionHelper.getCollectQuestionList().filter { it.collect == 1 }
        assertTrue(local.size >= 2)
        val gone = local[0]
        val maxUpdate = CollectionQuestionHelper.getMaxUpdateTime()
        // Edits the server's record under the model's lock, which is the same lock the other tests
        // take before changing the model.
        synchronized(server.model()) {
            val record = server.model().collects(userId).first { it["questionId"].asString == gone.questionId }
            record.addProperty("collect", 2)
            // An update time later than anything stored locally makes this record part of the next
            // incremental fetch; collect 2 is the uncollected state the test name refers to.
            record.addProperty("updateTime", System.currentTimeMillis() + 1000)
        }

        // Stays null until a callback runs; onError also sets an empty list so waitFor ends and
        // the assertion fails instead of the test hanging.
        var result: List<CollectQuestion>? = null
        CollectionQuestionHelper.getCollectQuestionByUpdateTime(object : AbstractOnApiListener<List<CollectQuestion>>() {
            override fun onSuccess(data: List<CollectQuestion>?) {
                result = data ?: emptyList()
            }

            override fun onError(bean: RequestFailBean?) {
                result = emptyList()
            }
        })
        waitFor { result != null }

        // Only the changed record comes back, not the whole collection.
        assertEquals(listOf(gone.questionId), result!!.map { it.questionId })
        // The sync request carries the local maximum update time taken before the sync as its
        // updateTime query.
        assertEquals(maxUpdate.toString(), server.received().last { it.path.endsWith("/all/questions") }.query["updateTime"])
        // The uncollected question is removed from local storage, and the count of collected rows
        // drops by exactly one.
        assertNull(CollectionQuestionHelper.getCollectQuestion(gone.subjectId, gone.questionId))
        assertEquals(local.size - 1, CollectionQuestionHelper.getCollectQuestionList().count { it.collect == 1 })
    }

    @Test
    fun receiversTurnBroadcastsIntoAppMessages() {
        val messages = mutableListOf<Pair<String, Any?>>()
        val listener = ContextMessage.IMessageListener { action, any -> messages.add(action to any) }
        ContextMessage.addMessageListener(listener)
        try {
            NetBroadcastReceiver().onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            XHSystemRecevier().onReceive(app, Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
            XHSystemRecevier().onReceive(app, Intent(Intent.ACTION_SCREEN_OFF))
            // Broadcast handling may be posted, so this waits until all three messages arrive; the
            // finally block removes the listener even if the wait fails.
            waitFor { messages.size >= 3 }
        } finally {
            ContextMessage.removeMessageListener(listener)
        }
        assertNotNull(messages.firstOrNull { it.first == "net_work_status" })
        // The action string is checked exactly as the receiver sends it, with the reason extra as
        // the payload.
        assertEquals("homekey", messages.first { it.first == "action_donw_key" }.second)
        assertEquals(Intent.ACTION_SCREEN_OFF, messages.first { it.first == XHSystemRecevier.ACTION_SCREEN }.second)
    }
}
