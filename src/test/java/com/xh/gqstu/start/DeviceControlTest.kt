/*
 * Runs the welcome screen while the device platform reports a controlled period, and checks that
 * the control dialog holds the start back. Confirm lets it go on to the home screen and the data
 * sync, and Exit ends the process before any config request. The controlled period is turned on
 * through system properties set before each test and cleared after it.
 */
package com.xh.gqstu.start

import android.os.Process
import com.xh.gqstu.AppTest
import com.xh.gqstu.main.ui.MainActivity
import com.xh.gqstu.main.ui.WelcomeActivity
import com.zalnerex.service.control.ControlDialog
import com.zalnerex.service.control.ControlServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

/** In a controlled period the device platform's control dialog stops the start until Confirm. */
class DeviceControlTest : AppTest() {

    @Before
    fun controlled() {
        System.setProperty(ControlServer.KEY_CONTROLLED, "true")
        System.setProperty(ControlServer.KEY_MESSAGE, "上课时间，平板已被管控")
    }

    @After
    fun free() {
        // System properties are shared by the whole JVM, so clearing them here keeps later tests
        // from starting controlled too.
        System.clearProperty(ControlServer.KEY_CONTROLLED)
        System.clearProperty(ControlServer.KEY_MESSAGE)
    }

    private fun startUntilDialog(): Pair<WelcomeActivity, ControlDialog> {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The dialog appears asynchronously, so the latest shown dialog is polled until it is a
        // ControlDialog.
        waitFor { ShadowDialog.getLatestDialog() is ControlDialog }
        return welcome to ShadowDialog.getLatestDialog() as ControlDialog
    }

    @Test
    fun confirmGoesOnToMain() {
        val (welcome, dialog) = startUntilDialog()
        assertTrue(dialog.isShowing)
        assertEquals("上课时间，平板已被管控", dialog.messageView.text.toString())
        // The config and data are asked for only after Confirm.
        assertFalse(server.received().any { it.path.endsWith("/config/info") })

        // Only this click lets the start continue; the wait then lasts until Welcome finishes.
        dialog.sureButton.performClick()
        waitFor { welcome.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertTrue(server.received().any { it.path.endsWith("/all/questions") })
    }

    @Test
    fun exitClosesTheApp() {
        val (welcome, dialog) = startUntilDialog()
        dialog.exitButton.performClick()
        assertTrue(welcome.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        // The config is still unrequested after Exit, so the start never went past the dialog.
        assertFalse(server.received().any { it.path.endsWith("/config/info") })
    }
}
