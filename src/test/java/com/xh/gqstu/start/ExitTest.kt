/*
 * Checks the ways the app is left: two Back presses on the home screen, the platform's logout
 * broadcast, and Back or Home on the welcome screen. Each path ends with the screen finishing and
 * the process killed. The double Back also posts the kept usage time to the server before exiting,
 * clears the kept request and cancels the end-of-day alarm.
 */
package com.xh.gqstu.start

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.view.KeyEvent
import com.xh.common.app.AppManager
import com.xh.common.receiver.PlatformExitOrLoginReceiver
import com.xh.gqstu.AppTest
import com.xh.gqstu.main.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

/** Leaving the app: double Back on the home screen, the platform's exit broadcast, Back/Home on Welcome. */
class ExitTest : AppTest() {

    /**
     * Builds a key-down event for Back, which is handed to onKeyDown together with KEYCODE_BACK.
     */
    private fun back() = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)

    @Test
    fun doubleBackUploadsUsageTimeAndExits() {
        val main = startApp()
        // The student had used the app for a minute earlier today (kept until uploaded).
        AppManager.addTime(60_000)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // An alarm must be pending after the start, so that its absence at the end shows the exit
        // cancelled it.
        assertNotNull(alarms.peekNextScheduledAlarm())

        // The first Back is consumed but only shows the hint toast: nothing finishes and no usage
        // time is sent yet.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back()))
        assertEquals("再点一次返回按钮，退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        assertFalse(server.received().any { it.path.endsWith("/week/time") })

        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back()))
        waitFor { main.isFinishing }
        // single fails if the upload was sent twice or not at all; 10086 is the signed-in
        // student's id in the path.
        val upload = server.received().single { it.path == "/api/v1/message/users/10086/week/time" }
        assertEquals("POST", upload.method)
        // At least 60 000 ms rather than exactly, since time spent during this run may be added to
        // the minute kept earlier.
        assertTrue(server.model().usageTime("10086", System.currentTimeMillis()) >= 60_000)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        // uploaded, so nothing is kept for a later upload
        assertNull(AppManager.getRequest())
        // the end-of-day alarm is cancelled
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun platformExitBroadcastClosesTheApp() {
        val main = startApp()
        // The component is set explicitly, so the broadcast goes straight to
        // PlatformExitOrLoginReceiver.
        app.sendBroadcast(Intent("com.zalnerex.action.LOGOUT")
            .setComponent(ComponentName(app, PlatformExitOrLoginReceiver::class.java)))
        // The broadcast is delivered on the main looper, so the looper is idled before checking
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun backOrHomeOnWelcomeExits() {
        for (key in listOf(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME)) {
            // Kills recorded for the previous key are cleared, so each key must prove its own
            // exit.
            ShadowProcess.clearKilledProcesses()
            val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
            assertTrue(welcome.onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key)))
            assertTrue(welcome.isFinishing)
            assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        }
    }
}
