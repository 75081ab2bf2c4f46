/*
 * Renders one collected question as a card with a header, the parent question, inflated child
 * questions and a bottom bar of tags, collect time and buttons. Calling update stores the bean,
 * binds the first QTQuestion as the parent, then rebuilds the child views. Almost every tap goes
 * through onItemClick, which forwards a numeric action code to onChildViewClick. Nothing is
 * forwarded until update has stored a bean whose isCheckDetailEnable is true. parentQuestionBean,
 * inManageMode and isClickStemImage are shared by the binding code and the listeners.
 */
package com.xh.gqstu.collectedquestions.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.xh.android.base.BaseDataFrameLayout
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.adapter.TagAdapter
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.ext.hide
import com.xh.common.ext.show
import com.xh.common.ext.shakeClick
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.util.Utils
import com.xh.common.utils.QuestionUtils
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.TimeUtils
import com.xh.common.utils.ViewUtils
import com.xh.common.widget.OptionsPopupWindow
import com.xh.common.widget.QuestionDialog
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.AddReviewReq
import com.xh.gqstu.sendquestion.SendQuestionDialogFragment
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion
import com.xh.view.ToastUtil
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import com.xh.xhcore.common.util.DensityUtil
import kotlinx.android.synthetic.main.item_child_question_tiled.view.similar
import kotlinx.android.synthetic.main.layout_question_view_tiled.view.*
import java.util.Date

class QuestionViewItemOfTiled : BaseDataFrameLayout<Any> {
    /**
     * Set only by update. Every listener reads it, so taps before the first update do nothing.
     */
    internal var parentQuestionBean: CollectedQuestionBean? = null
    /**
     * Caches each generated tag icon by tag id, so a rebind adds the same ImageView again instead
     * of generating a new one.
     */
    private val tagMap = SparseArray<ImageView>()
    private var mTagAdapter: TagAdapter<StudentTagBean>? = null
    /**
     * setQuestionHead applies this flag during update. After changing it, call setCheckStatus to
     * swap the checkbox and the more-menu icon at once.
     */
    var inManageMode = false


    /**
     * Read once when the view is built; a later change to the stored setting is not seen by an
     * existing view.
     */
    private val recommend = MmkvUtils.getRecommend()

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun update(o: Any?) {
        // The cast throws when given null or anything other than a CollectedQuestionBean.
        this.update(o as CollectedQuestionBean)
    }

    override fun initListener() {
        super.initListener()
        // Tapping the card reports action 4 with layout_questions as the view, the same report a
        // plain tap on a question view makes.
        rootView.layout_card.setOnClickListener {
            onItemClick(rootView.layout_questions, 4)
        }

        rootView.iv_micro_lecture.setOnClickListener {
            onItemClick(it, 2, parentQuestionBean?.questionId)
        }

        // The menu opens only when details are enabled and manage mode is off; in manage mode the
        // icon is hidden anyway by setCheckStatus.
        rootView.iv_more_menu.setOnClickListener {
            if (parentQuestionBean?.isCheckDetailEnable == true && !inManageMode) {
                showMoreMenu()
            }
        }

        rootView.iv_question_updated.setOnClickListener {
            onItemClick(it, 6)
        }

        // In manage mode onItemClick toggles isChecked on the bean and writes it back to the box,
        // so the box always ends up matching the bean.
        rootView.cb_check_status.setOnClickListener { view ->
            onItemClick(view, 9)
        }

        rootView.tv_check_answer.setOnClickListener {
            if (parentQuestionBean?.isCheckDetailEnable == true) {
                if (parentQuestionBean?.forbidCheckAnswerReason.isNullOrEmpty()) {
                    switchAnswer()
                } else {
                    ToastUtil.showShort(rootView.context, parentQuestionBean?.forbidCheckAnswerReason)
                }
            }
        }
        rootView.tv_add_review.shakeClickNoMsg {
            // A missing subject id is sent as 0. The outcome arrives in addListener, which
            // disables the button on success.
            AddReviewModel.addReview(AddReviewReq(0, null, parentQuestionBean?.questionId, parentQuestionBean?.collectQuestion?.subjectId
                    ?: 0), addListener)
        }

        rootView.tv_reanswer.setOnClickListener {
            // The reanswer tap does not check isCheckDetailEnable here; onItemClick applies that
            // gate.
            if (parentQuestionBean?.forbidCheckAnswerReason.isNullOrEmpty()) {
                onItemClick(it, 10)
            } else {
                ToastUtil.showShort(rootView.context, "题目答案已被老师关闭，不可重答")
            }
        }

        rootView.tv_similar.shakeClick {
            onItemClick(it, 11)
        }

        rootView.iv_send_answer.setOnClickListener {
            val parentQuestionBean = this.parentQuestionBean ?: return@setOnClickListener
            // The local copy makes a missing bean a no-op. The cast requires the view to live
            // inside an AppCompatActivity.
            SendQuestionDialogFragment.newInstance(parentQuestionBean).show((context as AppCompatActivity).supportFragmentManager)
        }

    }


    /**
     * The bean is stored before the empty-list check, so a bean without questions leaves the
     * previous views on screen. For a list of three, item 0 becomes the parent and items 1 and 2
     * become children labelled index-1 and index-2.
     */
    fun update(parentQuestionBean: CollectedQuestionBean) {
        this.parentQuestionBean = parentQuestionBean
        val qtQuestionList = parentQuestionBean.qtQuestionList
        if (qtQuestionList == null || qtQuestionList.isEmpty()) return
        val parentQuestion = qtQuestionList[0]
        bindParent(parentQuestionBean, parentQuestion)

        val questionsContainer = rootView.layout_questions
        // Child 0 is kept and later children are removed. Without this, every rebind, such as the
        // one switchAnswer triggers, would append duplicate children.
        if (questionsContainer.childCount > 1) {
            questionsContainer.removeViews(1, questionsContainer.childCount - 1)
        }

        if (qtQuestionList.size > 1) {
            val list = ArrayList<QTQuestion>()
            list.addAll(qtQuestionList)
            list.removeAt(0)
            bindChildren(list, parentQuestionBean.collectQuestion?.subjectId ?: 0)
        }
        // The mask covers the card only while details are disabled.
        rootView.layout_mask.visibility = if (parentQuestionBean.isCheckDetailEnable) View.INVISIBLE else View.VISIBLE
    }

    fun setQtQuestionScene(qtQuestionList: List<QTQuestion>) {
        qtQuestionList.forEach {
            // Mutates the given questions in place, putting each into the question-bank scene and
            // hiding its answer.
            QuestionUtils.setQtQuestionToQuestionBankScene(it)
            it.showAnswer = false
        }
    }


    /**
     * 展示主要题干
     */
    @SuppressLint("SetTextI18n")
    private fun bindParent(parentQuestionBean: CollectedQuestionBean, questionBean: QTQuestion) {
        val parentView = rootView
        // With details disabled the card ignores taps, and onItemClick would drop them anyway.
        parentView.layout_card.isClickable = parentQuestionBean.isCheckDetailEnable
        // 题目信息
        setQuestionHead(parentView, parentQuestionBean)
        //题干
        val parentQuestionDataView = parentView.qt_question
        bindQtQuestion(questionBean, parentQuestionDataView)
        //展示底部按钮
        setQuestionBottom(parentView, parentQuestionBean)

    }

    /**
     * 展示题目头部信息：题型、是否含有微课、是否更新、复选框
     */
    @SuppressLint("SetTextI18n")
    private fun setQuestionHead(root: View, questionBean: CollectedQuestionBean) {
        root.rootView.tv_question_type.text = "${questionBean.index}.${questionBean.questionUserTypeString}"
        root.rootView.iv_micro_lecture.visibility = if (questionBean.hasMicroLecture) View.VISIBLE else View.GONE
        // The updated icon shows only when newQuestionId is non-empty and differs from questionId.
        root.rootView.iv_question_updated.visibility =
                if (questionBean.newQuestionId.isNullOrEmpty() || questionBean.newQuestionId == questionBean.questionId)
                    View.GONE else View.VISIBLE
        setCheckStatus()
    }

    fun setCheckStatus() {
        // Can be called on its own after inManageMode changes; with no bean it falls to the else
        // branch and shows the menu icon.
        val isCheckDetailEnable = parentQuestionBean != null && parentQuestionBean!!.isCheckDetailEnable
        if (inManageMode && isCheckDetailEnable) {
            rootView.cb_check_status.isChecked = parentQuestionBean?.isChecked ?: false
            rootView.cb_check_status.visibility = View.VISIBLE
            rootView.iv_more_menu.hide()
        } else {
            rootView.cb_check_status.visibility = View.GONE
            rootView.iv_more_menu.show()
        }
    }

    /**
     * 设置底部区域：标签、收录时间、相似题、复习计划、查看答案
     */
    private fun setQuestionBottom(root: View, questionBean: CollectedQuestionBean) {
        // Starts hidden and becomes visible if there are tag relations or a non-empty tagList
        // further down.
        root.rootView.layout_bottom_first.visibility = View.GONE
        if (questionBean.tagRelationBeans.isNullOrEmpty()) {
            root.rootView.flow_tag_view.visibility = View.INVISIBLE
        } else {
            root.rootView.layout_bottom_first.visibility = View.VISIBLE
            root.rootView.flow_tag_view.visibility = View.VISIBLE
            // The adapter is created once and refilled on every bind.
            if (mTagAdapter == null) {
                mTagAdapter = TagAdapter()
            }
            root.rootView.flow_tag_view.adapter = mTagAdapter
            mTagAdapter?.clearAndAddAll(questionBean.tagRelationBeans)
        }

        root.rootView.tv_collect_time.text =
                (if ((questionBean.collectQuestion?.realCreateTime
                                ?: 0) == 0L && (questionBean.collectQuestion?.createTime ?: 0) == 0L)
                    "" else if (questionBean.collectQuestion?.realCreateTime
                                ?: 0 == 0L) TimeUtils.formatTime(Date(questionBean.collectQuestion?.createTime!!))
                else
                    TimeUtils.formatTime(Date(questionBean.collectQuestion?.realCreateTime!!))
                        ) +
                        "收录于${questionBean.questionSource}"
        val subjectId = questionBean.collectQuestion?.subjectId
        // With child questions the card-level button is hidden, because bindChildren gives each
        // child its own similar button.
        if (recommend && (subjectId == 2 || subjectId == 4)) {
            if ((questionBean.qtQuestionList?.size ?: 0) < 2) {
                root.rootView.tv_similar.visibility = View.VISIBLE
            } else {
                root.rootView.tv_similar.visibility = View.GONE
            }
        } else {
            root.rootView.tv_similar.visibility = View.GONE
        }

        //是否已经添加复习计划
        if (System.currentTimeMillis() > (parentQuestionBean?.collectQuestion?.lastRepeatLearnTime ?: 0)) {
            root.rootView.tv_add_review.text = Utils.getString(R.string.add_review)
            root.rootView.tv_add_review.isEnabled = true
            root.rootView.tv_add_review.setTextColor(Utils.getColor(R.color.color_3684F7))
        } else {
            setAddReviewDisable()
        }

        //查看或隐藏答案
        root.rootView.tv_check_answer.text = root.context.getString(if (questionBean.isCloseAnswer) R.string.check_answer else R.string.hide_answer)
        root.rootView.tv_check_answer.tag = questionBean

        // Icons are cleared on every bind, so the early return for an empty tagList leaves the row
        // empty.
        root.rootView.layout_tags.removeAllViews()
        val questionTagInList = questionBean.collectQuestion?.tagList
        if (questionTagInList == null || questionTagInList.isEmpty()) return
        root.rootView.layout_bottom_first.visibility = View.VISIBLE
        for (tagId in questionTagInList) {
            val tagImageView = if (tagMap.get(tagId) == null) {
                CollectedQuestionUtils.generateTagImageView(tagId, root.context).apply {
                    tagMap.put(tagId, this)
                }
            } else tagMap.get(tagId)
            root.rootView.layout_tags.addView(tagImageView)
        }
    }

    /**
     * On success the local record for this questionId gets a new lastRepeatLearnTime, and
     * updateTime parsed from the response string, then it is saved. A non-numeric response makes
     * toLong throw. Only the stored record is written here, not parentQuestionBean.
     */
    val addListener = object : AbstractOnApiListener<String>() {

        override fun onSuccess(data: String?) {
            setAddReviewDisable()
            val collectedQuestion = CollectionQuestionHelper.getCollectQuestion(parentQuestionBean?.questionId)
            collectedQuestion.apply {
                // 当天零点起 30 天内不再提示加入复习
                lastRepeatLearnTime = TimeUtils.getStartOfDay(System.currentTimeMillis()) + 2592000000L
                updateTime = data?.toLong() ?: 0
            }
            Log.d("QuestionViewItemOfTiled", "加入复习计划 更新时间 updatetime:${data?.toLong() ?: 0} lastrepeatlearntime:${collectedQuestion.lastRepeatLearnTime}")
            CollectionQuestionHelper.insertOrUpdate(collectedQuestion)
        }

        override fun onError(bean: RequestFailBean?) {
            // On failure the button stays enabled, so the user can try again.
            ToastUtils.showShort("加入复习计划失败 code:${bean?.errorCode} msg:${bean?.businessErrorMsg}")
        }
    }

    private fun setAddReviewDisable() {
        rootView.tv_add_review.text = Utils.getString(R.string.had_add_review)
        rootView.tv_add_review.isEnabled = false
        rootView.tv_add_review.setTextColor(Utils.getColor(R.color.color_66000000))
    }

    private fun switchAnswer() {
        val parentQuestionBean = this.parentQuestionBean ?: return
        val qtQuestionList = parentQuestionBean.qtQuestionList
        if (qtQuestionList == null || qtQuestionList.isEmpty()) return

        // Example: isCloseAnswer true becomes false, every QTQuestion, parent and children alike,
        // gets showAnswer true, and the full update rebuilds the views with the hide-answer label.
        parentQuestionBean.isCloseAnswer = !parentQuestionBean.isCloseAnswer

        qtQuestionList.forEach {
            it.showAnswer = !parentQuestionBean.isCloseAnswer
        }
        update(parentQuestionBean)
    }

    /**
     * Set when a stem image is tapped. The next click reaching the translate or question listener
     * is then dropped once, so the image tap does not also open the question. The flag is shared
     * by the parent view and all child views.
     */
    private var isClickStemImage = false

    private fun bindQtQuestion(questionBean: QTQuestion, questionView: QTQuestionView) {
        // Picks 22 as given or 19sp converted to pixels, depending on the version check.
        questionBean.textSize =
                if (TextViewAdaptationUtil.isNoteCreatedNewVersion()) 22 else DensityUtil.sp2px(19f)
        // A failure in setQuestion is shown as a long toast; the listeners below are still
        // attached.
        try {
            questionView.setQuestion(questionBean)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showLong(questionView.context, e.message)
        }
        questionView.setStemImgListener {
            // Images do not open while details are disabled. An unbound view allows them.
            if (parentQuestionBean != null && parentQuestionBean!!.isCheckDetailEnable == false) return@setStemImgListener
            isClickStemImage = true
            QuestionDialog.showPhotoViewCustomCenterDialog(questionView.context, it)
        }
        questionView.setQTListeningClickListener(object : QTQuestionView.IQTListeningClickListener {
            // Play and pause both report action 3 with the question being bound.
            override fun play() {
                onItemClick(questionView, 3, questionBean)
            }

            override fun pause() {
                onItemClick(questionView, 3, questionBean)
            }
        })

        questionView.setClickTranslateListener {
            // Consumes the click that follows a stem image tap, then resets the flag.
            if (isClickStemImage) {
                isClickStemImage = false
                return@setClickTranslateListener
            }
            onItemClick(questionView.rootView.layout_questions, 4)

        }

        questionView.setQtOnClickListener { _, _ ->
            if (isClickStemImage) {
                isClickStemImage = false
                return@setQtOnClickListener
            }
            onItemClick(questionView.rootView.layout_questions, 4)
        }


    }

    /**
     * 子题的展示
     */
    private fun bindChildren(childrenBeanList: List<QTQuestion>, subjectId: Int) {
        // index counts from 1, giving labels such as 3-1 and 3-2. The !! holds because update
        // stores the bean before calling here.
        var index = 0
        for (childrenQuestion in childrenBeanList) {
            index++
            val childrenView = LayoutInflater.from(context).
            inflate(R.layout.item_child_question_tiled, rootView.layout_questions, false)
            // Each child's similar button reports action 11 with that child's question as data.
            if (recommend && (2 == subjectId || 4 == subjectId)) {
                childrenView.similar.visibility = View.VISIBLE
                childrenView.similar.shakeClickNoMsg {
                    onItemClick(it, 11, childrenQuestion)
                }
            } else {
                childrenView.similar.visibility = View.GONE
            }

            childrenView.rootView.tv_question_type.text = "${parentQuestionBean!!.index}-$index"
            val childQuestionView = childrenView.findViewById<QTQuestionView>(R.id.qt_question_view)
            bindQtQuestion(childrenQuestion, childQuestionView)
            // Appended after child 0, the view that holds the parent question.
            rootView.layout_questions.addView(childrenView)
        }
    }


    private fun showMoreMenu() {

        val questionPopu = OptionsPopupWindow()
        questionPopu.setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))
        val menuList = arrayListOf<String>("取消收藏", "报错")
        questionPopu.init(context, menuList, 0)
        val whiteColor = ResourceUtils.getColor(context.resources, R.color.color_white)
        questionPopu.setCheckStatusColors(intArrayOf(whiteColor, whiteColor))

        val menuHeight = context.resources.getDimension(R.dimen.dp_64)
        val spaceBottom = context.resources.getDimension(R.dimen.dp_8)
        // Example: two entries give 64dp × 2 + 8dp × 2 = 144dp. The menu drops down only when more
        // than 174dp remains below the icon; otherwise it opens 144dp above the icon's top.
        val popuHeight = menuHeight * menuList.size + spaceBottom * 2
        val distanceToBottom = ViewUtils.distanceToScreenBottom(rootView.iv_more_menu)
        if (distanceToBottom > popuHeight + context.resources.getDimension(R.dimen.dp_30)) {
            questionPopu.showAsDropDown(rootView.iv_more_menu)
        } else {
            val location = IntArray(2)
            rootView.iv_more_menu.getLocationOnScreen(location)
            questionPopu.showAtLocation(rootView.iv_more_menu, Gravity.TOP or Gravity.END, 0, (location[1] - popuHeight).toInt())
        }
        questionPopu.setOnItemClickListener {
            questionPopu.dismiss()
            val click = when (it) {
                // Position 0 maps to action 1 and any other position to 7, with the bean passed as
                // data.
                0 -> 1
                else -> 7
            }
            onItemClick(rootView.iv_more_menu, click, parentQuestionBean)
        }
    }


    override fun layoutId() = R.layout.layout_question_view_tiled
    fun onItemClick(view: View, action: Int, data: Any? = null) {
        // A missing bean or disabled details stops every action here. In manage mode any tap
        // toggles selection and is reported as action 9, whatever action was requested.
        val parentQuestionBean = this.parentQuestionBean ?: return
        if (!parentQuestionBean.isCheckDetailEnable) return
        if (inManageMode) {
            parentQuestionBean.isChecked = !parentQuestionBean.isChecked
            rootView.cb_check_status.isChecked = parentQuestionBean.isChecked
            onChildViewClick(view, 9, data)
        } else {
            onChildViewClick(view, action, data)
        }
    }

}
