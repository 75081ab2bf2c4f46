/*
 * Renders one question bean as a vertical stack inside layout_questions: a header, the first
 * QTQuestion, a footer, then the remaining QTQuestions as numbered child items. update clears the
 * container and fixes that order, and each piece goes through an open bind method that a subclass
 * can replace. Clicks from the header, the footer and every question view are forwarded through
 * onChildViewClick.
 */
package com.xh.gqstu.questionview.question

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import com.xh.android.base.BaseDataFrameLayout
import com.xh.android.utils.ToastUtils
import com.xh.common.bean.QuestionBean
import com.xh.common.widget.QuestionDialog
import com.xh.gqstu.R
import com.xh.gqstu.questionview.question.bottom.BaseQuestionBottom
import com.xh.gqstu.questionview.question.head.BaseQuestionHead
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion

open class QuestionView<T : QuestionBean> : BaseDataFrameLayout<Any> {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Set at the start of every update, even when update returns early; child labels and
     * question-view listeners read it, so reading it before the first update throws
     * UninitializedPropertyAccessException.
     */
    lateinit var questionBean: QuestionBean

    private var questionBeanList: List<T>? = null
    override fun layoutId(): Int {
        return R.layout.view_question
    }

    @CallSuper
    override fun update(bean: Any) {
        // The cast to T is unchecked; at runtime only the erased bound QuestionBean is enforced.
        update(bean as T)
    }

    @CallSuper
    open fun update(questionBean: T) {

        this.questionBean = questionBean
        // A null or empty list returns before removeAllViews, so views from an earlier update stay
        // in place.
        if (questionBean.qtQuestionList?.isEmpty() != false) {
            return
        }

        rootView.findViewById<LinearLayout>(R.id.layout_questions).removeAllViews()

        bindParentTop(questionBean)

        val qtQuestions = questionBean.qtQuestionList!!
        val qtQuestion = qtQuestions.get(0)
        val systemType = qtQuestion.qtQuestionEntity.questionContent.questionSystemType
        // && binds tighter than ||, so sceneType becomes 0 for system type 5 or 6 in any scene, or
        // for type 3 only in scene 4 with more than one answer file; e.g. type 3 in scene 2 keeps
        // its sceneType.
        if (qtQuestion.qtQuestionEntity.questionContent.answerFileList.size > 1 && questionBean.scene == 4 && systemType == 3 || systemType == 5 || systemType == 6) {
            qtQuestion.sceneType = 0
        }
        val qtQuestionView = QTQuestionView(context)
        rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(qtQuestionView)
        bindQtQuestion(qtQuestion, qtQuestionView)

        //渲染底部


        bindParentBottom(questionBean)



        // Children are added after the footer, so they appear below it; the list is copied before
        // the first entry is dropped, leaving the bean's own list unchanged.
        if (qtQuestions.size > 1) {
            //渲染子题目
            val childrenBeanList = ArrayList(qtQuestions)
            childrenBeanList.removeAt(0)
            bindChildren(childrenBeanList)
        }


    }


    /**
     * 渲染父头部
     */
    protected open fun bindParentTop(questionBean: T) {
        val headView = BaseQuestionHead(context)
        headView.setOnChildViewClickListener { v, viewId, other ->
            onChildViewClick(v, viewId)
        }
        headView.update(questionBean)
        rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(headView)

    }


    /**
     * 渲染父底部
     */
    protected open fun bindParentBottom(questionBean: T) {
        val bottomView = BaseQuestionBottom<T>(context)
        bottomView.setOnChildViewClickListener { v, viewId, other ->
            onChildViewClick(v, viewId)
        }
        bottomView.update(questionBean)
        rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(bottomView)
    }

    /**
     * 渲染子题目
     */
    protected open fun bindChildren(childrenBeanList: List<QTQuestion>) {
        var count = 0
        childrenBeanList.forEach { qtQuestion ->
            val childQuestionView = LayoutInflater.from(context).inflate(R.layout.item_child_question, rootView.findViewById<LinearLayout>(R.id.layout_questions), false)
            // Numbering starts at 1 in list order under the parent index, e.g. index 3 with two
            // children gives 3-1 and 3-2.
            childQuestionView.findViewById<TextView>(R.id.tv_question_type).text = "${questionBean.index}-${++count}"
            val qtQuestionView = childQuestionView.findViewById<QTQuestionView>(R.id.qt_question_view)
            bindQtQuestion(qtQuestion, qtQuestionView)
            rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(childQuestionView)
        }

    }


    protected open fun bindQtQuestion(qtQuestion: QTQuestion, questionView: QTQuestionView) {
        // A failure in setQuestion is only logged and shown as a toast; the listeners below are
        // still attached.
        try {
            questionView.setQuestion(qtQuestion)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showLong(e.message)
        }

        questionView.setStemImgListener { url ->
            QuestionDialog.showPhotoViewCustomCenterDialog(questionView.context, url)
        }
        // Play and pause both report id 3, so the receiver cannot tell them apart by id.
        questionView.setQTListeningClickListener(object : QTQuestionView.IQTListeningClickListener {
            override fun play() {
                onChildViewClick(questionView, 3, questionBean)
            }

            override fun pause() {
                onChildViewClick(questionView, 3, questionBean)
            }
        })
        // Reports id 4 with the layout_questions container found from the question view's
        // rootView, not the clicked view.
        questionView.setQtOnClickListener { _, _ ->
            onChildViewClick(questionView.rootView.findViewById<LinearLayout>(R.id.layout_questions), 4, questionBean)
        }

    }
}
