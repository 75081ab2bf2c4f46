/*
 * Renders one graded exam question: total and earned score, question number, micro-lecture and
 * collect buttons, rich-text explanation, tags, a similar-question entry, the student's answer
 * images, the question body and an optional tiled list of child questions. initView must bind the
 * lateinit views before update is called. update can then be called again for each
 * ExamQuestionBean, and each call sets visibility and click listeners afresh. Every click goes to
 * onChildViewClick with an integer type code and, for some clicks, a payload. bindQtQuestion fills
 * both the main QTQuestionView and each child's view.
 */
package com.xh.gqstu.classpractice.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xh.android.base.BaseFrameLayout
import com.xh.android.view.FontAdjustTextView
import com.xh.common.adapter.TagAdapter
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.ext.gone
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.common.widget.FlowTagView
import com.xh.common.widget.QuestionDialog
import com.xh.gqstu.R
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.utils.JsoupBuilderUtils
import com.xh.richtext.XHRichText
import com.xh.view.ToastUtil

class ExamView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseFrameLayout(context, attrs) {

    private lateinit var iv_micro_lecture: ImageView
    private lateinit var iv_collect: ImageView
    private lateinit var tv_total: FontAdjustTextView
    private lateinit var tv_question_type: FontAdjustTextView

    private lateinit var examStudentAnswerView: ExamStudentAnswerView

    private lateinit var qt_question: QTQuestionView
    private lateinit var sons: LinearLayout
    private lateinit var sons1: LinearLayout

    private lateinit var tv_score: FontAdjustTextView
    private lateinit var ll_explain: LinearLayout
    private lateinit var txt_explain: XHRichText
    private lateinit var flow_tag_view: FlowTagView
    private var mTagAdapter: TagAdapter<StudentTagBean>? = null
    //分割线
    private lateinit var line: View
    private lateinit var tv_similar: TextView

    /**
     * Looks up every view by id once; calling update before this runs throws, because the fields
     * are lateinit.
     */
    override fun initView() {
        super.initView()
        tv_question_type = rootView.findViewById(com.xh.study_helper.R.id.tv_question_type)
        tv_total = rootView.findViewById(R.id.tv_total)
        tv_score = rootView.findViewById(com.xh.study_helper.R.id.tv_score)

        iv_micro_lecture = rootView.findViewById(com.xh.study_helper.R.id.iv_micro_lecture)
        iv_collect = rootView.findViewById(com.xh.study_helper.R.id.iv_collect)

        qt_question = rootView.findViewById(com.xh.study_helper.R.id.qt_question)
        sons = rootView.findViewById(R.id.sons)
        sons1 = rootView.findViewById(R.id.sons1)
        examStudentAnswerView = rootView.findViewById(com.xh.study_helper.R.id.examStudentAnswerView)


        ll_explain = rootView.findViewById(com.xh.study_helper.R.id.ll_explain)
        txt_explain = rootView.findViewById(R.id.txt_explain)
        flow_tag_view = rootView.findViewById(com.syrelix.R.id.flow_tag_view)
        line = rootView.findViewById(com.syrelix.R.id.line)
        tv_similar = rootView.findViewById(com.xh.study_helper.R.id.tv_similar)

    }

    fun update(data: ExamQuestionBean, isSon: Boolean = false) {
        // Set again on every update; only the view and type reach onChildViewClick, and the third
        // callback argument is dropped.
        examStudentAnswerView.setOnChildViewClickListener { view, type, obj -> onChildViewClick(view, type) }

        data.sonQuestions?.isEmpty()

        // Removes ".0" from the number's text, so a maxScore of 5.0 shows as "5分".
        tv_total.text = "${data.maxScore}".replace(".0", "") + "分"
        tv_score.text = "我的得分: " + "${data.score}".replace(".0", "") + "分"
        tv_question_type.text = "第${data.index}题"


        if (data.hasMicroLecture) {
            iv_micro_lecture.visibility = View.VISIBLE
        } else {
            iv_micro_lecture.visibility = View.GONE
        }

        // The listener is attached even when the icon is hidden, and it reports type 2.
        iv_micro_lecture.shakeClickNoMsg {
            onChildViewClick(it, 2)
        }

        iv_collect.visibility = View.VISIBLE
        // The selected state carries the collected flag; clicking reports type 5.
        iv_collect.isSelected = data.isCollected
        iv_collect.shakeClickNoMsg {
            onChildViewClick(it, 5)
        }

        // 加载提示讲解
        if (data.explainContent.isNullOrBlank()) {
            ll_explain.visibility = View.GONE
        } else {
            ll_explain.visibility = View.VISIBLE
            setRich(data.explainContent)
        }

        // 标签
        if (!data.tagRelationBeans.isNullOrEmpty()) {
            flow_tag_view.visibility = View.VISIBLE
            // The adapter is created on the first call only and reused later; clearAndAddAll
            // replaces the previous question's tags rather than adding to them.
            if (mTagAdapter == null) {
                mTagAdapter = TagAdapter()
            }
            flow_tag_view.adapter = mTagAdapter
            mTagAdapter?.clearAndAddAll(data.tagRelationBeans)
        } else {
            flow_tag_view.visibility = View.GONE
        }

        // 包含相似题的判空
        if ((data.subjectId == 2 || data.subjectId == 4) && data.result == 0 && (data.sonQuestions == null || data.sonQuestions!!.isEmpty())) {
            // Shown only when subjectId is 2 or 4, result is 0 and there are no son questions;
            // when son questions exist, each child row gets its own similar button below instead.
            tv_similar.visibility = View.VISIBLE
            tv_similar.shakeClickNoMsg {
                onChildViewClick(it, 11)
            }
        } else {
            tv_similar.visibility = View.GONE
        }

        if (!data.answerUrlList.isNullOrEmpty() && data.questionSystemType != 1 && data.questionSystemType != 2 && data.questionSystemType != 4) {
            // Answer images appear only when the list is non-empty and questionSystemType is not
            // 1, 2 or 4; the index and pictureState go along with the urls.
            examStudentAnswerView.visibility = View.VISIBLE
            examStudentAnswerView.updateAnswerUrlList(data.index, data.answerUrlList, data.pictureState)
        } else {
            examStudentAnswerView.visibility = View.GONE
        }


        bindQtQuestion(data, qt_question)
        // A layoutType of 2 hides the tiled child list entirely, whatever sonQuestions holds.
        if (2 == data.layoutType) {
            sons1.visibility = View.GONE
        } else {
            if (!data.sonQuestions.isNullOrEmpty()) {
                sons1.visibility = View.VISIBLE
                // Clears rows from an earlier update so that repeated calls do not stack duplicate
                // children.
                sons1.removeAllViews()
                var count = 0
                data.sonQuestions!!.forEach {
                    val layoutInflater = LayoutInflater.from(context)
                    val qsonView = layoutInflater
                        .inflate(R.layout.item_child_question_tiled, sons1, false)

                    val sonSimilarCountTV = qsonView.findViewById<TextView>(com.xh.study_helper.R.id.similar)
                    val typeNameTextView = qsonView.findViewById<TextView>(com.xh.study_helper.R.id.tv_question_type)
                    val qtQuestionView = qsonView.findViewById<QTQuestionView>(com.xh.study_helper.R.id.qt_question_view)
                    // The count is pre-incremented, so labels start at 1: index 3 with two
                    // children gives "3-1" and "3-2".
                    typeNameTextView.text = "${data.index}-${++count}"

                    // Uses the same subject and result test as the top-level button but ignores
                    // sonQuestions; the click passes this child bean as the payload.
                    if ((data.subjectId == 2 || data.subjectId == 4) && data.result == 0) {
                        sonSimilarCountTV.visibility = View.VISIBLE
                        sonSimilarCountTV.shakeClickNoMsg { view ->
                            onChildViewClick(view, 11, it)
                        }
                    } else {
                        sonSimilarCountTV.gone()
                    }

                    // Child questions go through the same binding as the parent, so each gets its
                    // own stem-image and listening listeners.
                    bindQtQuestion(it, qtQuestionView)
                    sons1.addView(qsonView)
                }

            } else {
                sons1.visibility = View.GONE
            }
        }
    }


    /**
     * Loads the question content into the given view. A stem-image tap opens a photo dialog with
     * the url, or an empty string when the url is null. Listening play and pause both report type
     * 5 with this bean's fileListeningUrl, against qt_question. Any exception is printed, shown as
     * a long toast and kept inside this method, so update goes on binding the rest.
     */
    private fun bindQtQuestion(data: ExamQuestionBean, view: QTQuestionView) {
        try {
            view.setQuestion(data.question)

            view.setStemImgListener { url ->
                QuestionDialog.showPhotoViewCustomCenterDialog(context, url ?: "")
            }

            view.setQTListeningClickListener(object : QTQuestionView.IQTListeningClickListener {
                override fun play() {
                    onChildViewClick(qt_question, 5, data.fileListeningUrl)
                }

                override fun pause() {
                    onChildViewClick(qt_question, 5, data.fileListeningUrl)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showLong(context, e.message)

        }
    }

    /**
     * 解析讲解内容-HTML
     */
    private fun setRich(explainContent: String) {
        try {
            // The view's text size and the size passed to the builder are both 22; a parse failure
            // only shows a short toast, and the explanation block stays visible.
            txt_explain.textSize = 22f
            JsoupBuilderUtils.fromBuilder(txt_explain, explainContent, Color.parseColor("#CC000000"), 22)
        } catch (e: Exception) {
            ToastUtil.showShort(txt_explain.context, e.message)
        }
    }

    /**
     * Layout resource whose child views initView looks up by id.
     */
    override fun layoutId(): Int {
        return R.layout.view_exam_detail
    }

}
