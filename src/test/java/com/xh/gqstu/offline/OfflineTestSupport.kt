package com.xh.gqstu.offline

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.utils.FileUtils
import com.xh.gqstu.AppTest
import com.xh.standin.Pictures
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

const val STUDENT = "10086"

/** An activity of the app's to start screens from, as the app's own screens do. */
fun AppTest.host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** The Intent [start] makes [from] start. */
fun startedBy(from: Activity, start: (Activity) -> Unit): Intent {
    start(from)
    return shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
}

/** The next Intent [activity] started, once it has. */
fun AppTest.nextStarted(activity: Activity, timeoutMs: Long = 10_000): Intent {
    waitFor(timeoutMs) { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

/** The next activity [activity] started for a result (ActivityResult launchers too), taken off its started list as well. */
fun nextForResult(activity: Activity): ShadowActivity.IntentForResult {
    val request = shadowOf(activity).nextStartedActivityForResult ?: throw AssertionError("nothing started for a result")
    shadowOf(activity).nextStartedActivity
    return request
}

/** Row [position] of [list], scrolled to and laid out. */
fun row(list: RecyclerView, position: Int): View {
    list.scrollToPosition(position)
    idleFor(50)
    return list.layoutManager!!.findViewByPosition(position) ?: throw AssertionError("row $position not laid out")
}

/** Lets the main looper's clock run on, for posted delays (the screens' 500 ms and 1 s waits). */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** A click after the camera's guard against clicks within 500 ms (OnClickHelper) has passed. */
fun slowClick(view: View) {
    Thread.sleep(510)
    view.performClick()
}

/** A photographed page (white, with [questions] dark blocks one below the other) saved as a JPEG in the camera's cache. */
fun photo(name: String, questions: Int, width: Int = 600, height: Int = 800): File =
    File(FileUtils.getLocalImageCacheTempPath(), name).apply { writeBytes(Pictures.page(width, height, questions)) }

/** Width and height of a picture file, or null when it is no picture. */
fun size(path: String): Pair<Int, Int>? {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, options)
    return if (options.outWidth > 0) options.outWidth to options.outHeight else null
}

/** The shown text view under [root] that reads [text]. */
fun viewWithText(root: View, text: String): TextView {
    if (root is TextView && root.text.toString() == text && root.isShown) return root
    if (root is ViewGroup) {
        for (i in 0 until root.childCount) {
            runCatching { return viewWithText(root.getChildAt(i), text) }
        }
    }
    throw AssertionError("no \"$text\" in $root")
}

fun viewText(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

/** Clicks the button reading [text] on the dialog shown last. */
fun dialogButton(text: String) {
    viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, text).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the tag reading [name] in a tag group (TagFlexLayout, FlowTagView: a list of tag rows). */
fun tapTag(group: View, name: String) {
    var row: View = viewWithText(group, name)
    while (row.parent !is RecyclerView) row = row.parent as View
    row.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Draws [view] once, as the screen does, so that what it computes while drawing is there. */
fun draw(view: View) {
    view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
}

/** The screen's frames for [ms]: time passes and [view] is drawn, so that animations driven by drawing (drawers) run. */
fun frames(view: View, ms: Long) {
    repeat((ms / 16).toInt()) {
        idleFor(16)
        draw(view)
    }
}

/** A finger's tap at the middle of [area] of [view], confirmed as a single tap. */
fun tap(view: View, area: Rect) {
    val time = SystemClock.uptimeMillis()
    val x = area.exactCenterX()
    val y = area.exactCenterY()
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    idleFor(400)
}

/** Requests the server received for a path ending, as "METHOD path". */
fun AppTest.requests(pathEnd: String) = server.received().filter { it.path.endsWith(pathEnd) }
