package com.xh.gqstu.redoquestion.adapter

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.viewpager.widget.PagerAdapter
import com.syrelix.paintview.PaintsView
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion

/**
 * 复杂题子题的适配器：每页一个子题的 QTQuestionView，画笔工具栏同时作用于每一页。
 */
class SonQuestionPagerAdapter(
    private val questions: List<QTQuestion>,
    private val paintsView: PaintsView
) : PagerAdapter() {

    //已创建的子题视图，按页码保存
    private val questionViews = SparseArray<QTQuestionView>()

    override fun getCount(): Int = questions.size

    override fun isViewFromObject(view: View, any: Any): Boolean = view === any

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val scrollView = ScrollView(container.context)
        val questionView = QTQuestionView(container.context)
        scrollView.addView(
            questionView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        questionView.setQuestion(questions[position])
        // The pen tools draw on every sub question, not only on the stem.
        paintsView.setQTViews(questionView)
        questionViews.put(position, questionView)
        container.addView(scrollView)
        return scrollView
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        questionViews.get(position)?.release()
        questionViews.remove(position)
        container.removeView(any as View)
    }

    /**
     * Has every created page take in what was written on it, and returns the sub questions.
     */
    fun getQuestion(): List<QTQuestion> {
        for (i in 0 until questionViews.size()) {
            questionViews.valueAt(i).getQuestion()
        }
        return questions
    }

    /**
     * Draws every created page again from its question, e.g. after the text size changed.
     */
    fun reloadQuestions() {
        for (i in 0 until questionViews.size()) {
            val position = questionViews.keyAt(i)
            questionViews.valueAt(i).setQuestion(questions[position])
        }
    }
}
