/*
 * Builds a wrong-question history card by adding views to the R.id.layout_questions LinearLayout
 * inside rootView. bindParentTop adds a HistoryQuestionHead, bindChildren adds one inflated item
 * per child question, and bindParentBottom adds a HistoryQuestionBottom. The final order on screen
 * follows the order in which the QuestionView base class calls these hooks. Clicks in the head and
 * bottom are routed to onChildViewClick with the view and position, and the third callback
 * argument is dropped.
 */
package com.xh.gqstu.questionview.question

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.xh.common.bean.QuestionBean
import com.xh.common.networkapi.response.WrongQuestionBean
import com.xh.common.utils.CommonUtils
import com.xh.gqstu.R
import com.xh.gqstu.questionview.question.bottom.HistoryQuestionBottom
import com.xh.gqstu.questionview.question.head.HistoryQuestionHead
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion

class HistoryQuestionView : QuestionView<WrongQuestionBean> {

    /**
     * Kept so that setShowSelect can reach the head later. It stays null until bindParentTop runs,
     * and until then setShowSelect does nothing.
     */
    var head: HistoryQuestionHead ?= null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun bindParentTop(questionBean: WrongQuestionBean){
        // Each call creates and adds a new head, and the field points to the latest one.
        head = HistoryQuestionHead(context)
        head?.let {
            it.setOnChildViewClickListener { view, position, _ ->
                onChildViewClick(view, position)
            }
            it.update(questionBean)
            rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(it)
        }
    }

    override fun bindParentBottom(questionBean: WrongQuestionBean){
        val bottomView = HistoryQuestionBottom(context)
        bottomView.setOnChildViewClickListener { view, position, _ ->
            onChildViewClick(view, position)
        }
        bottomView.update(questionBean)
        rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(bottomView)
    }

    fun setShowSelect(isShow: Boolean){
        head?.showSelect(isShow)
    }

    override fun bindChildren(childrenBeanList: List<QTQuestion>) {
        for (childrenBean in childrenBeanList) {
            // Inflated with the container as parent so its layout params apply, but not attached;
            // addView at the end of the loop attaches it.
            val childQuestionView = LayoutInflater.from(context).inflate(R.layout.item_history_child_question, rootView.findViewById<LinearLayout>(R.id.layout_questions), false)

            //子题号
            val childQuestion = childrenBean.getQTQuestionEntity().getQuestionContent() as QuestionBean
            val questionTypeView = childQuestionView.findViewById<TextView>(R.id.tv_question_type)
            // The label joins the parent's index and the child's index, so parent 3 with child 2
            // shows "3-2".
            questionTypeView.text = "${questionBean.index}-${childQuestion.index}"

            //填充题文
            val qtQuestionView = childQuestionView.findViewById<QTQuestionView>(R.id.qt_question_view)
            bindQtQuestion(childrenBean, qtQuestionView)

            //解析
            val explain = childrenBean.getQTQuestionEntity().getQuestionContent().explainContent
            val llExplain = childQuestionView.findViewById<FrameLayout>(R.id.ll_explain)
            // A null or empty explanation hides the whole explanation frame. Otherwise CommonUtils
            // renders the text into tv_explain and the frame is shown.
            if (explain.isNullOrEmpty()) {
                llExplain.visibility = View.GONE
            } else {
                val explainView = childQuestionView.findViewById<TextView>(R.id.tv_explain)
                CommonUtils.updateExplain(childQuestionView.context, explainView, explain)
                llExplain.visibility = View.VISIBLE
            }

            rootView.findViewById<LinearLayout>(R.id.layout_questions).addView(childQuestionView)
        }
    }
}
