/*
 * Drives the relay activity and its TZ and YZY subclasses with intents like those another app
 * sends, and checks where each one leads. link builds the intent. relay starts the activity, waits
 * for a condition, then returns the activity with the first screen it started, or null. A known
 * target page finishes the relay and opens the matching screen. No target opens nothing. Extras
 * that cannot be read put up a non-cancelable dialog whose button ends the process.
 */
package com.xh.gqstu.start

import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.os.Process
import android.view.View
import android.widget.TextView
import com.xh.android.dialog.AlertDialogFragment
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.gqstu.AppTest
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.historywrongquestions.view.impl.HistoryWrongQuestionActivity
import com.xh.gqstu.main.ui.GoodQuestionActivity
import com.xh.gqstu.main.ui.MainActivity
import com.xh.gqstu.main.ui.TZGoodQuestionActivity
import com.xh.gqstu.main.ui.YZYGoodQuestionActivity
import com.xh.gqstu.practice.textViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

/** Other apps open the relay GoodQuestionActivity (or its TZ/YZY twins) with a target page. */
class DeepLinkTest : AppTest() {

    /**
     * The source package is always set, while target page and subject id are added only when
     * non-null, so a null target yields an intent with no TARGET_PAGE extra at all.
     */
    private fun link(cls: Class<out GoodQuestionActivity>, target: String?, subjectId: Int? = null) =
        Intent().setClassName(app.packageName, cls.name).apply {
            putExtra(GoodQuestionActivity.SOURCE_PACKAGE_NAME, "com.xh.cloudwork")
            target?.let { putExtra(GoodQuestionActivity.TARGET_PAGE, it) }
            subjectId?.let { putExtra(GoodQuestionActivity.SUBJECT_ID, it) }
        }

    /** Runs the relay's start until [until] holds; returns it and the screen it then opened. */
    private fun relay(cls: Class<out GoodQuestionActivity>, intent: Intent,
                      until: (GoodQuestionActivity) -> Boolean = { it.isFinishing }): Pair<GoodQuestionActivity, Intent?> {
        // setup() carries the activity through create, start and resume, so the relay's start
        // logic is already running when the wait begins.
        val relay = Robolectric.buildActivity(cls, intent).setup().get()
        waitFor { until(relay) }
        // nextStartedActivity gives the earliest intent the relay started, or null if it started
        // none.
        return relay to shadowOf(relay).nextStartedActivity
    }

    @Test
    fun targetPagesOpenHomeSubjectBookAndHistory() {
        val (home, toHome) = relay(GoodQuestionActivity::class.java, link(GoodQuestionActivity::class.java, GoodQuestionActivity.HOME_PAGE))
        assertTrue(home.isFinishing)
        assertEquals(MainActivity::class.java.name, toHome!!.component!!.className)
        // And-ing the flags with FLAG_ACTIVITY_NEW_TASK is non-zero only when that bit is set,
        // whatever other flags come with it.
        assertTrue(toHome.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        val (book, toBook) = relay(TZGoodQuestionActivity::class.java,
            link(TZGoodQuestionActivity::class.java, GoodQuestionActivity.WRONG_QUESTION_LIST_PAGE, 2))
        assertTrue(book.isFinishing)
        assertEquals(CollectedWrongQuestionActivity::class.java.name, toBook!!.component!!.className)
        // Subject id 2 given to the TZ relay is passed on under KEY_SUBJECT_ID; the default of -1
        // makes a missing extra fail the check.
        assertEquals(2, toBook.getIntExtra("KEY_SUBJECT_ID", -1))

        val (history, toHistory) = relay(YZYGoodQuestionActivity::class.java,
            link(YZYGoodQuestionActivity::class.java, GoodQuestionActivity.HISTORY_WRONG, 3))
        assertTrue(history.isFinishing)
        assertEquals(HistoryWrongQuestionActivity::class.java.name, toHistory!!.component!!.className)
        assertEquals(3, toHistory.getIntExtra("KEY_SUBJECT_ID", -1))
        assertTrue(toHistory.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun noTargetPageOpensNothing() {
        // With no target the relay is not expected to finish, so the wait ends once the user info
        // is in the database instead.
        val (relay, next) = relay(GoodQuestionActivity::class.java, link(GoodQuestionActivity::class.java, null)) {
            // the start's sync is done: the user info is saved
            DBUtil.getDaoSession().userInfoBeanDao.count() > 0
        }
        // Idling the main looper runs work still posted after the sync, so a late start of another
        // screen would show up in next.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(next)
        assertFalse(relay.isFinishing)
    }

    @Test
    fun unreadableExtrasShowTheExitDialog() {
        // Extras another app sent that cannot be read here (a value of a type this app does not know).
        val parcel = Parcel.obtain()
        // A placeholder length goes first and is overwritten once the contents are written.
        parcel.writeInt(0)
        parcel.writeInt(0x4C444E42) // 'BNDL'
        // start marks the position after the magic, so the length written back, end - start,
        // covers only the entry data that follows it.
        val start = parcel.dataPosition()
        // One entry keyed by TARGET_PAGE, its value written as the two ints that follow.
        parcel.writeInt(1)
        parcel.writeString(GoodQuestionActivity.TARGET_PAGE)
        parcel.writeInt(9999)
        parcel.writeInt(0)
        val end = parcel.dataPosition()
        parcel.setDataPosition(0)
        parcel.writeInt(end - start)
        parcel.setDataPosition(0)
        val extras = parcel.readBundle(javaClass.classLoader)
        parcel.recycle()
        // replaceExtras puts the hand-made bundle in place of whatever extras the intent had.
        val intent = Intent().setClassName(app.packageName, GoodQuestionActivity::class.java.name).replaceExtras(extras)

        // The wait is for any fragment rather than for finishing, since the relay stays open
        // behind the dialog until its button is clicked.
        val (relay, next) = relay(GoodQuestionActivity::class.java, intent) { it.supportFragmentManager.fragments.isNotEmpty() }
        assertNull(next)
        val dialog = relay.supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().single()
        // Not cancelable, so Back or an outside touch cannot dismiss it; only the button leads on.
        assertFalse(dialog.isCancelable)
        val root = dialog.requireView()
        assertTrue(texts(root).contains("应用跳转参数异常,请联系蓝湾老师"))
        // Clicking the single view with exactly this text must both finish the relay and kill the
        // process.
        texts(root, "我知道了").single().performClick()
        assertTrue(relay.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    private fun texts(view: View): List<String> = textViews(view).map { it.text.toString() }

    /**
     * Keeps only text views whose whole text equals the given string, not ones that merely contain
     * it.
     */
    private fun texts(view: View, text: String): List<TextView> = textViews(view).filter { it.text.toString() == text }
}
