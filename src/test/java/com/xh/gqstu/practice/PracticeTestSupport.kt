package com.xh.gqstu.practice

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.IListAdapter
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

const val STUDENT = "10086"
const val MONTH = 30L * 24 * 3600_000L

/** Nothing listens there: every request fails. */
const val DEAD_URL = "http://127.0.0.1:1"

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** A screen of the app to start others from, as the app's own screens do through AppRouter. */
fun AppTest.host(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

/** Starts the activity [from] started last (the Intent the app built), created and resumed. */
fun <T : Activity> started(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    check(intent?.component?.className == type.name) { "started $intent" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The view of list row [index] of the screen's list (R.id.contentView), scrolled into view. */
fun row(activity: Activity, index: Int, listId: Int = R.id.contentView): View {
    val list = activity.findViewById<RecyclerView>(listId)!!
    list.scrollToPosition(index)
    idle()
    return list.findViewHolderForAdapterPosition(index)!!.itemView
}

/** The items of the screen's list (R.id.contentView), as its adapter holds them. */
@Suppress("UNCHECKED_CAST")
fun <T> items(activity: Activity): List<T> =
    ((activity.findViewById<RecyclerView>(R.id.contentView)!!.adapter as IListAdapter<T>?)?.list ?: emptyList<T>())

fun textViews(view: View): List<TextView> = when (view) {
    is TextView -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
    else -> emptyList()
}

fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!.text.toString()

/** Taps the shown view with [label] under [root], or the nearest ancestor that takes clicks. */
fun tap(root: View, label: String) {
    var view: View? = textViews(root).firstOrNull { it.isShown && it.text.toString() == label }
        ?: error("no \"$label\" in ${textViews(root).map { it.text }}")
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view!!.performClick()
    idle()
}

/** The children of a tag flow view. */
fun tags(activity: Activity, id: Int): List<View> {
    val group = activity.findViewById<ViewGroup>(id)!!
    return (0 until group.childCount).map { group.getChildAt(it) }
}

@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun redoList(intent: Intent): List<String> =
    (intent.getSerializableExtra("KEY_QUESTION_LIST") as ArrayList<ReDoQuestionBean>).map { it.questionId }
