/*
 * Renders one exam question's result card by binding an ExamQuestionBean into a header, the
 * question body, an optional rich-text explanation, tags, a similar-question link and, unless
 * layoutType is 2, a tiled list of sub-questions. initView must run first to resolve the lateinit
 * views from layoutId's layout, and update can then be called repeatedly to reset visibility and
 * click handlers. Most user actions are forwarded through onChildViewClick as integer codes (2, 5,
 * 10, 11, 14, 15) with an optional payload. The check-answer button toggles the shared question's
 * isShowAnswer flag and rebinds either the main view or every tiled sub-question row.
 */
package com.xh.gqstu.classpractice.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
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
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.ViewUtils
import com.xh.common.widget.FlowTagView
import com.xh.common.widget.OptionsPopupWindow
import com.xh.common.widget.QuestionDialog
import com.xh.gqstu.R
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.utils.JsoupBuilderUtils
import com.xh.richtext.XHRichText
import com.xh.view.ToastUtil

class QuestionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseFrameLayout(context, attrs) {
    /**
     * Created lazily on the first non-empty tag list and reused by later update calls.
     */
    private var mTagAdapter: TagAdapter<StudentTagBean>? = null
    private lateinit var tv_question_type: FontAdjustTextView
    private lateinit var tv_error: FontAdjustTextView
    private lateinit var iv_micro_lecture: ImageView
    private lateinit var iv_collect: ImageView

    private lateinit var sons: LinearLayout
    /**
     * Holds one inflated item_child_question_tiled row per sub-question, in the same order as
     * sonQuestions; the check-answer handler depends on that order.
     */
    internal lateinit var sons1: LinearLayout

    private lateinit var ll_explain: LinearLayout
    private lateinit var txt_explain: XHRichText


    internal lateinit var iv_more_menu: ImageView
    private lateinit var flow_tag_view: FlowTagView // 标签
    private lateinit var tv_similar: TextView
    internal lateinit var qt_question: QTQuestionView
    private lateinit var tv_answer: TextView

    /**
     * 查看答案
     */
    internal lateinit var tv_check_answer: TextView

    /**
     * Resolves every lateinit view; touching any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun initView() {
        super.initView()
        tv_question_type = rootView.findViewById(R.id.tv_question_type)
        tv_error = rootView.findViewById(R.id.tv_error)
        iv_micro_lecture = rootView.findViewById(R.id.iv_micro_lecture)
        iv_collect = rootView.findViewById(R.id.iv_collect)

        qt_question = rootView.findViewById(R.id.qt_question)

        sons = rootView.findViewById(R.id.sons)
        sons1 = rootView.findViewById(R.id.sons1)

        ll_explain = rootView.findViewById(R.id.ll_explain)
        txt_explain = rootView.findViewById(R.id.txt_explain)

        flow_tag_view = rootView.findViewById(R.id.flow_tag_view)
        tv_similar = rootView.findViewById(R.id.tv_similar)

        iv_more_menu = rootView.findViewById(R.id.iv_more_menu)
        tv_check_answer = rootView.findViewById(R.id.tv_check_answer)
        tv_answer = rootView.findViewById(R.id.tv_answer)
    }

    /**
     * 是否是小题
     */
    fun isSonQuestion(parentQuestionId: String?): Boolean {
        // Elvis binds tighter than '>', so a null id gives length 0 and returns false. Example:
        // "5" returns false because its length is 1, while "12" returns true.
        return !TextUtils.isEmpty(parentQuestionId) && parentQuestionId != "0" && parentQuestionId?.length ?: 0 > 1
    }

    fun update(data: ExamQuestionBean) {
        // Captured here so the check-answer handler below can read it later.
        val hasSon = !(data.sonQuestions == null || data.sonQuestions!!.isEmpty())
        // Only top-level questions get the menu for marking or unmarking errors.
        if (isSonQuestion(data.parentQuestionId)) iv_more_menu.visibility = View.GONE
        else iv_more_menu.visibility = View.VISIBLE
        // A result of 0 means a wrong answer; it also controls the menu label and the
        // similar-question links.
        if (data.result == 0) tv_error.visibility = View.VISIBLE
        else tv_error.visibility = View.GONE
        sons.visibility = View.GONE
        tv_question_type.text = "第${data.index}题"

        if (data.hasMicroLecture) iv_micro_lecture.visibility = View.VISIBLE
        else iv_micro_lecture.visibility = View.GONE
        // Handlers are re-registered on every update, so each click sees the latest data.
        shakeClickNoMsg(iv_micro_lecture) {
            onChildViewClick(it, 2)
        }

        iv_collect.visibility = View.VISIBLE
        iv_collect.isSelected = data.isCollected
        shakeClickNoMsg(iv_collect) {
            onChildViewClick(it, 5)
        }

        shakeClickNoMsg(iv_more_menu) {
            val isError = data.result == 0
            showMoreMenu(isError, data.questionId)
        }
        shakeClickNoMsg(tv_check_answer) {
            // If question is null the flag is not toggled, and each sub-question's flag is set to
            // false.
            if (data.question != null)
                data.question?.isShowAnswer = !(data.question?.isShowAnswer ?: false)
            // Example: a flag of false flips to true, is copied to every sub-question in sons1,
            // and each row is rebound. Indexing sonQuestions by child index assumes the rows were
            // built from this same list.
            if (hasSon && 2 != data.layoutType) {
                for (index in 0 until sons1.childCount) {
                    val inflate = sons1.getChildAt(index)
                    data.sonQuestions!![index].question?.isShowAnswer = data.question?.isShowAnswer ?: false
                    val tv_question_type = inflate.findViewById<TextView>(R.id.tv_question_type)
                    val qt_question_view = inflate.findViewById<QTQuestionView>(R.id.qt_question_view)
                    tv_question_type.text = "${data.index}-${index + 1}"
                    bindQtQuestion(data.sonQuestions!![index], qt_question_view)
                }
            } else qt_question.question = data.question
            tv_check_answer.text = if (data.question?.isShowAnswer == true) "隐藏答案" else "查看答案"
        }

        shakeClickNoMsg(tv_answer) {
            onChildViewClick(it, 10)
        }

        // A null or blank explanation hides the whole block.
        if (data.explainContent.isNullOrBlank()) ll_explain.visibility = View.GONE
        else {
            ll_explain.visibility = View.VISIBLE
            setRich(data.explainContent!!)
        }


        // Hidden by default and shown only for a non-empty tag list, so stale tags from an earlier
        // update never stay visible.
        flow_tag_view.visibility = View.GONE
        data.tagRelationBeans?.let {
            if (it.isNotEmpty()) {
                flow_tag_view.visibility = View.VISIBLE
                if (mTagAdapter == null) mTagAdapter = TagAdapter()
                flow_tag_view.adapter = mTagAdapter
                mTagAdapter?.clearAndAddAll(data.tagRelationBeans)
            }
        }


        // 查看同类题
        if ((data.subjectId == 2 || data.subjectId == 4)
            && data.result == 0
            && (data.sonQuestions == null || data.sonQuestions!!.isEmpty())
        ) {
            // The question-level link is shown only for subject 2 or 4, a wrong answer and no
            // sub-questions; otherwise the links appear on each tiled row.
            tv_similar.visibility = View.VISIBLE
            shakeClickNoMsg(tv_similar) {
                onChildViewClick(it, 11)
            }
        } else tv_similar.visibility = View.GONE


        // The main question is always bound, whether or not sub-questions are tiled.
        bindQtQuestion(data, qt_question)
        // layoutType 为 2 时不平铺显示小题
        if (2 == data.layoutType || data.sonQuestions == null || data.sonQuestions!!.isEmpty()) {
            sons1.visibility = View.GONE
        } else {
            sons1.visibility = View.VISIBLE
            // Clearing first keeps repeated update calls from stacking duplicate rows.
            sons1.removeAllViews()
            data.sonQuestions!!.forEachIndexed { index, ledouExamQuestionBean ->
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_child_question_tiled, sons1, false)
                val tv_question_type = view.findViewById<TextView>(R.id.tv_question_type)
                val qt_question_view = view.findViewById<QTQuestionView>(R.id.qt_question_view)
                tv_question_type.text = "${data.index}-${index + 1}"
                //查看同类
                if ((data.subjectId == 2 || data.subjectId == 4) && data.result == 0) {
                    view.findViewById<TextView>(R.id.similar).visibility = View.VISIBLE
                    shakeClickNoMsg(view.findViewById<TextView>(R.id.similar)) {

                        onChildViewClick(it, 11, ledouExamQuestionBean)
                    }
                } else view.findViewById<TextView>(R.id.similar).gone()
                bindQtQuestion(ledouExamQuestionBean, qt_question_view)
                sons1.addView(view)
            }
        }
    }


    override fun layoutId(): Int = R.layout.view_question_detail

    /**
     * Both play and pause report code 5 with the listening URL, always passing qt_question as the
     * view, even when a sub-question row is bound. Exceptions are printed and shown as a long
     * toast rather than thrown.
     */
    internal fun bindQtQuestion(data: ExamQuestionBean, view: QTQuestionView) {
        try {
            view.question = data.question
            // A null image URL is passed on as an empty string.
            view.setStemImgListener { ImageUrl ->
                QuestionDialog.showPhotoViewCustomCenterDialog(context, ImageUrl ?: "")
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


    private fun setRich(explainContent: String) {
        try {
            // Text size is set before building so it matches the size passed to the builder; any
            // failure is shown as a short toast.
            txt_explain.textSize = 22f
            JsoupBuilderUtils.fromBuilder(
                txt_explain,
                explainContent,
                Color.parseColor("#CC000000"),
                22
            )
        } catch (e: Exception) {
            ToastUtil.showShort(txt_explain.context, e.message)
        }
    }


    private fun showMoreMenu(isError: Boolean, questionId: String) {
        val window = OptionsPopupWindow()
        window.setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))

        // The menu has a single option, whose label depends on whether the question is currently
        // marked wrong.
        val list = ArrayList<String>()
        if (isError) list.add("取消错题")
        else list.add("标记错题")
        window.init(context, list, 0)

        val color = ResourceUtils.getColor(context.resources, R.color.color_white)
        window.setCheckStatusColors(intArrayOf(color, color))

        val itemHeightDimen = context.resources.getDimension(R.dimen.dp_64)
        val dimen = context.resources.getDimension(R.dimen.dp_8)
        // Estimated popup height, for example one item gives dp_64 + 2 × dp_8, which is 80dp worth
        // of pixels.
        val offsetHeight = itemHeightDimen * list.size + dimen * 2
        // The popup drops down only if the space below the icon exceeds dp_30 plus that height,
        // about 110dp for one item. Otherwise it is placed above, with its top at the icon's
        // screen y minus the height plus dp_8.
        if (ViewUtils.distanceToScreenBottom(iv_more_menu) > context.resources.getDimension(R.dimen.dp_30) + offsetHeight)
            window.showAsDropDown(iv_more_menu, 0, -dimen.toInt())
        else {
            val location = IntArray(2);
            iv_more_menu.getLocationOnScreen(location)
            window.showAtLocation(
                iv_more_menu,
                Gravity.END or Gravity.TOP,
                0,
                (location[1] - offsetHeight + dimen).toInt()
            )

        }
        // Clicking dismisses the popup and reports 15 to unmark or 14 to mark, with the question
        // id.
        window.setOnItemClickListener {
            window.dismiss()
            onChildViewClick(
                iv_more_menu,
                if (isError) 15 else 14,
                questionId
            )
        }
    }


}
