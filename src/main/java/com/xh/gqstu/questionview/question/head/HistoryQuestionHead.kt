/*
 * Extends the base header for wrong-question history items. update accepts only a
 * WrongQuestionBean and stores it in wrongQuestionBean. It then fills the type label,
 * micro-lecture icon, collected state, updated-question marker and selection checkbox. The
 * listeners set in initListener read that stored bean when tapped, so they act on whichever bean
 * update last accepted. Taps forward codes 5, 6 and 16 through onChildViewClick, the send icon
 * opens SendQuestionDialogFragment, and the more icon opens a popup whose choice is forwarded as 7
 * or 8.
 */
package com.xh.gqstu.questionview.question.head

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.xh.android.view.FontTextView
import com.xh.common.bean.QuestionBean
import com.xh.common.networkapi.response.WrongQuestionBean
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.ViewUtils
import com.xh.common.widget.OptionsPopupWindow
import com.xh.gqstu.sendquestion.SendQuestionDialogFragment
import com.xh.study_helper.R
import com.xh.xhcore.common.util.DensityUtil

class HistoryQuestionHead : BaseQuestionHead {

    private lateinit var iv_collect: ImageView
    private lateinit var iv_question_updated: ImageView
    private lateinit var iv_more_menu: ImageView
    private lateinit var tv_question_type: FontTextView
    private lateinit var iv_micro_lecture: ImageView
    private lateinit var iv_send_answer: ImageView
    private lateinit var cb_check_status: CheckBox

    /**
     * Starts as an empty bean, so the send dialog, more menu and checkbox work on a blank bean
     * until update accepts a WrongQuestionBean.
     */
    private var wrongQuestionBean: WrongQuestionBean = WrongQuestionBean()
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {

    }

    override fun update(questionBean: QuestionBean) {
        // Any other QuestionBean leaves the header and the stored bean untouched, and the base
        // class's update is not called.
        if (questionBean !is WrongQuestionBean) return
        wrongQuestionBean = questionBean
        rootView.findViewById<FontTextView>(com.xh.gqstu.R.id.tv_question_type).text = (
                "${wrongQuestionBean.index}.${wrongQuestionBean.questionUserTypeString}")
        rootView.findViewById<ImageView>(com.xh.gqstu.R.id.iv_micro_lecture).visibility = if (wrongQuestionBean.hasMicroLecture) View.VISIBLE else View.GONE
        rootView.findViewById<ImageView>(com.xh.gqstu.R.id.iv_collect).isSelected = wrongQuestionBean.isCollected
        try{
            // The cast throws when the nested content is absent or not a QuestionBean. The catch
            // hides the updated icon and logs.
            val contentBean = wrongQuestionBean.qtQuestionList?.get(0)?.qtQuestionEntity_2?.questionContent_2 as QuestionBean
            // The updated marker shows only when newQuestionId is non-empty and differs from
            // questionId. For example, "q1" versus "q2" shows it, while an empty value or "q1"
            // versus "q1" hides it.
            rootView.findViewById<ImageView>(com.xh.gqstu.R.id.iv_question_updated).visibility =
                if (contentBean.newQuestionId.isNullOrEmpty() || contentBean.newQuestionId == contentBean.questionId) View.GONE else View.VISIBLE
        }catch(e : java.lang.Exception){
            rootView.findViewById<ImageView>(com.xh.gqstu.R.id.iv_question_updated).visibility = View.GONE
            Log.e("TAG","questionIndex:${questionBean.index}" +
                    "questionId:${questionBean.questionId} newQuestionId:${questionBean.newQuestionId}")
            e.printStackTrace()
        }

        // A null isSelect counts as unchecked. Because this sets the state from code, the pressed
        // check in the checked-change listener keeps it from echoing back.
        rootView.findViewById<CheckBox>(com.xh.gqstu.R.id.cb_check_status).isChecked = wrongQuestionBean.isSelect ?: false
    }

    /**
     * Reads the lateinit field, so initView must have run first, or this throws
     * UninitializedPropertyAccessException.
     */
    fun showSelect(isShow : Boolean){
        cb_check_status.visibility = if(isShow) View.VISIBLE else View.GONE
    }

    override fun initView() {
        super.initView()
        iv_collect = rootView.findViewById(R.id.iv_collect)
        iv_question_updated = rootView.findViewById(R.id.iv_question_updated)
        iv_more_menu = rootView.findViewById(R.id.iv_more_menu)
        tv_question_type = rootView.findViewById(R.id.tv_question_type)
        iv_micro_lecture = rootView.findViewById(R.id.iv_micro_lecture)
        iv_send_answer = rootView.findViewById(R.id.iv_send_answer)
        cb_check_status = rootView.findViewById(R.id.cb_check_status)
    }

    override fun initListener() {
        super.initListener()
        rootView.findViewById<ImageView>(com.xh.gqstu.R.id.iv_collect).setOnClickListener {
            onChildViewClick(it, 5)
        }
        rootView.findViewById<ImageView>(com.xh.gqstu.R.id.iv_question_updated).setOnClickListener {
            onChildViewClick(it, 6)
        }
        rootView.findViewById<ImageView>(com.xh.gqstu.R.id.iv_more_menu).setOnClickListener {
            showMoreMenu()
        }

        rootView.findViewById<ImageView>(com.xh.gqstu.R.id.iv_send_answer).setOnClickListener {
            val dialog = SendQuestionDialogFragment.newInstance(wrongQuestionBean)
            // The view's context must be an AppCompatActivity, or this cast throws
            // ClassCastException.
            dialog.show((context as AppCompatActivity).supportFragmentManager)
        }

        rootView.findViewById<CheckBox>(com.xh.gqstu.R.id.cb_check_status)?.setOnCheckedChangeListener { buttonView, isChecked ->
            if(buttonView.isPressed){
                wrongQuestionBean.isSelect = isChecked
                onChildViewClick(buttonView, 16)
            }
        }
    }

    private fun showMoreMenu() {
        val optionsPopupWindow = OptionsPopupWindow()
        optionsPopupWindow.setBackgroundColor(ResourceUtils.getColor(resources, com.xh.gqstu.R.color.color_333333))
        val options = ArrayList<String>()
        // The list holds either one item ("报错") or two items, with "便签" first when the bean has a
        // note.
        if (!wrongQuestionBean.note.isNullOrEmpty()) {
            options.add("便签")
        }
        options.add("报错")
        optionsPopupWindow.initParams(context, options, DensityUtil.dp2px(135f))
        val color = ResourceUtils.getColor(context.resources, com.xh.gqstu.R.color.color_white)
        optionsPopupWindow.setCheckStatusColors(intArrayOf(color, color))
        // Estimated popup height: one dp_64 row per option plus dp_8 padding at the top and
        // bottom. With two options that is 2×dp_64 + 2×dp_8.
        val itemHeight = context.resources.getDimension(com.xh.gqstu.R.dimen.dp_64) * options.size  //item高度
        val itemPadding = context.resources.getDimension(com.xh.gqstu.R.dimen.dp_8) * 2
        val totalHeight: Float = itemHeight + itemPadding //总高度
        val distanceToScreen = ViewUtils.distanceToScreenBottom(rootView.findViewById<ImageView>(com.xh.gqstu.R.id.iv_more_menu))
        val deltaY = context.resources.getDimension(com.xh.gqstu.R.dimen.dp_30)
        // Drops the popup below the icon only when the space to the screen bottom exceeds the
        // estimated height plus a dp_30 margin. Otherwise the popup is placed above the icon.
        if (distanceToScreen > totalHeight + deltaY) {
            optionsPopupWindow.showAsDropDown(rootView.findViewById<ImageView>(com.xh.gqstu.R.id.iv_more_menu))
        } else {
            val location = IntArray(2)
            rootView.findViewById<ImageView>(com.xh.gqstu.R.id.iv_more_menu).getLocationOnScreen(location)
            // Subtracting the estimated height from the icon's top edge makes the popup's bottom
            // meet the icon. END or TOP with x 0 pins it to the right edge.
            val y = location[1] - totalHeight
            optionsPopupWindow.showAtLocation(rootView.findViewById<ImageView>(com.xh.gqstu.R.id.iv_more_menu), Gravity.END or Gravity.TOP, 0, y.toInt())
        }
        optionsPopupWindow.setOnItemClickListener { position ->
            optionsPopupWindow.dismiss()
            // The code is chosen by label, not by index, because "便签" may be missing and shift
            // positions. "报错" gives 7 and any other item gives 8.
            onChildViewClick(rootView.findViewById<ImageView>(com.xh.gqstu.R.id.iv_more_menu), if (("报错" == options[position])) 7 else 8)
        }
    }

    override fun layoutId(): Int {
        return com.xh.gqstu.R.layout.view_question_header_history
    }

}
