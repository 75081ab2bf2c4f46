package com.xh.gqstu.detail

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.IListAdapter
import com.xh.android.bean.RequestFailBean
import com.xh.common.manager.QuestionManager
import com.xh.common.networkapi.response.SubjectCountDto
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionFragment
import com.xh.gqstu.main.presenter.HomePresenter
import com.xh.gqstu.questiondetail.ui.impl.QuestionDetailActivity
import com.xh.gqstu.questiondetail.view.ErrorQuestionView
import com.pelnotor.xh_handwriting.HandWritingView
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

const val STUDENT = "10086"
const val MONTH = 30L * 24 * 3600_000L

/** The texts of the shown text views under [view], in layout order. */
fun texts(view: View?): List<String> {
    if (view == null || view.visibility != View.VISIBLE) return emptyList()
    val own = if (view is TextView && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
    if (view !is ViewGroup) return own
    return own + (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
}

/** The shown view under [root] whose text is [text]. */
fun withText(root: View, text: String): View =
    requireNotNull(find(root) { it is TextView && it.isShown && it.text.toString() == text }) { "no \"$text\" in ${texts(root)}" }

fun find(view: View, match: (View) -> Boolean): View? = when {
    match(view) -> view
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), match) }.firstOrNull()
    else -> null
}

fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

/** A pen stroke through [points] (view coordinates), as a stylus writes it. */
fun stylus(view: View, vararg points: Pair<Float, Float>) {
    val props = arrayOf(MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_STYLUS })
    points.forEachIndexed { i, (x, y) ->
        val action = when (i) {
            0 -> MotionEvent.ACTION_DOWN
            points.size - 1 -> MotionEvent.ACTION_UP
            else -> MotionEvent.ACTION_MOVE
        }
        val coords = arrayOf(MotionEvent.PointerCoords().apply { this.x = x; this.y = y; pressure = 0.5f })
        val event = MotionEvent.obtain(0L, i * 16L, action, 1, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }
}

/**
 * The collected list of the subject as home opens it, online questions shown; the start's sync
 * ([AppTest.bootstrap]) has run before.
 */
fun AppTest.openCollectedList(subjectId: Int): CollectedWrongQuestionActivity {
    assertNull(bootstrap())
    val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    HomePresenter().turnWrongBookPage(home, SubjectCountDto(subjectId, 0, "", 0))
    val activity = Robolectric.buildActivity(CollectedWrongQuestionActivity::class.java, shadowOf(home).nextStartedActivity)
        .setup().get()
    // the online questions (the list opens on its first mode)
    waitFor { visible(activity)?.view?.findViewById<View>(R.id.tv_offline_wrong)?.isShown == true }
    visible(activity)!!.requireView().findViewById<View>(R.id.tv_offline_wrong).performClick()
    (shadowOf(app).latestPopupWindow.contentView as ViewGroup).getChildAt(0).performClick()
    idle(200)
    waitFor { listedIds(activity).isNotEmpty() }
    return activity
}

private fun visible(activity: FragmentActivity): Fragment? = activity.supportFragmentManager.fragments.firstOrNull { it.isVisible }

private fun list(activity: CollectedWrongQuestionActivity): RecyclerView =
    activity.supportFragmentManager.fragments.filterIsInstance<CollectedWrongQuestionFragment>().first()
        .requireView().findViewById(R.id.contentView)

@Suppress("UNCHECKED_CAST")
fun listedIds(activity: CollectedWrongQuestionActivity): List<String> =
    ((list(activity).adapter as IListAdapter<CollectedQuestionBean>?)?.list ?: emptyList()).map { it.questionId }

/** Taps the card of a question in the collected list and starts the detail it opens. */
fun AppTest.tapIntoDetail(activity: CollectedWrongQuestionActivity, questionId: String): QuestionDetailActivity {
    val position = listedIds(activity).indexOf(questionId)
    list(activity).scrollToPosition(position)
    idle()
    list(activity).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.layout_card).performClick()
    val intent = shadowOf(activity).nextStartedActivity
    return Robolectric.buildActivity(QuestionDetailActivity::class.java, intent).setup().get()
}

/**
 * Caches the questions' contents the way the collected list does before it opens the detail
 * (QuestionManager, into QUESTION_CONTENT).
 */
fun AppTest.loadContents(ids: List<String>) {
    var done = false
    QuestionManager.instance.getQuestionContent(ids, object : QuestionManager.QuestionContentCallback {
        override fun onSuccess() {
            done = true
        }

        override fun onError(failBean: RequestFailBean?, customError: String?) {
            throw AssertionError("question contents failed: ${failBean?.businessErrorMsg} $customError")
        }
    })
    waitFor { done }
}

/**
 * After the start's sync and the list's caching of the contents: the Intent the collected list
 * (CollectedWrongQuestionFragment.startQuestionDetailActivity) builds when item [index] of a
 * page showing [ids] of subject [subjectId] is tapped.
 */
fun AppTest.detailIntent(ids: List<String>, index: Int, subjectId: Int, lastRepeatLearnTime: Long = 0L): Intent {
    assertNull(bootstrap())
    loadContents(ids)
    val shown = ArrayList(ids.mapIndexed { i, id ->
        QuestionDetailData(id, false, false, lastRepeatLearnTime).apply {
            realIndex = i
            this.subjectId = subjectId
        }
    })
    val redo = ArrayList(ids.mapIndexed { i, id ->
        ReDoQuestionBean().apply {
            questionId = id
            questionIndex = i
            scene = 2
        }
    })
    return Intent(app, QuestionDetailActivity::class.java)
        .putExtra("question_detail_show_data", shown)
        .putExtra("question_detail_show_index", index)
        .putExtra("KEY_SUBJECT_ID", subjectId)
        .putExtra("REANSWER_QUESTION_LIST", redo)
}

fun AppTest.openDetail(ids: List<String>, index: Int, subjectId: Int = 2): QuestionDetailActivity =
    Robolectric.buildActivity(QuestionDetailActivity::class.java, detailIntent(ids, index, subjectId)).setup().get()

/** The page shown, once its question is laid out. */
fun AppTest.page(activity: QuestionDetailActivity): View {
    val fragment = activity.currentFragment!!
    // the stem is laid out, then the saved annotation restored over it (the pad takes its height)
    waitFor {
        idle()
        val pad = fragment.view?.findViewById<HandWritingView>(R.id.annoteHandWriting)
        texts(fragment.view?.findViewById<ErrorQuestionView>(R.id.errorQuestionView)).isNotEmpty() && (pad?.layoutParams?.height ?: -1) >= 0
    }
    idle()
    return fragment.requireView()
}

/** Taps the shown view with [text] under [root] (or the nearest ancestor that takes clicks). */
fun tap(root: View, text: String) {
    var view = withText(root, text)
    while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
    view.performClick()
    // a frame passes before the next tap, as between a person's taps
    idle(20)
}

