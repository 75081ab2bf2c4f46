/*
 * Shows one collected wrong question, with the student's handwritten notes drawn over it, and
 * saves those notes and the question's tags when the page is left. Each call reaches the
 * QuestionFragmentPre presenter, which gets the fragment's arguments. The presenter pushes results
 * back through the IDetailFragmentView callbacks (setData, setExplainText, initTitle,
 * initKnowledge, initWrongReason), and this class draws them. The handwriting canvas can grow or
 * shrink in fixed steps, and the screenshot layout keeps the same height. Visibility changes link
 * the host activity's shared paint toolbar to this page's canvas, and pausing runs onSaveData.
 * That saves the strokes to stuAnnotationPath and hands the tag and stroke changes to the
 * presenter.
 */
package com.xh.gqstu.questiondetail.ui.impl

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity

import com.syrelix.paintview.PaintsView
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.adapter.TagAdapter
import com.xh.common.base1.BaseDialog
import com.xh.common.base1.BaseFragment
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.ext.gone
import com.xh.common.ext.show
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.utils.CommonUtils
import com.xh.common.utils.FileUtils
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.FlowTagView
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionBean
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.addition.ui.AdditionActivity.Companion.ADDITION_BEAN
import com.xh.gqstu.addition.ui.AdditionActivity.Companion.ADDITION_TITLE
import com.xh.gqstu.addition.ui.AdditionActivity.Companion.ADDITION_TYPE
import com.xh.gqstu.addition.ui.AdditionActivity.Companion.ADDITION_UPDATE
import com.xh.gqstu.addition.ui.AdditionActivity.Companion.QUESTION_ID
import com.xh.gqstu.addition.ui.AdditionActivity.Companion.SUBJECT_ID
import com.xh.gqstu.addition.ui.AdditionActivity.Companion.TYPE_EXPERIENCE
import com.xh.gqstu.classpractice.widget.ExamStudentAnswerView
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.offline.dialogfragment.TagDialogFragment
import com.xh.gqstu.offline.flex.FlexItem
import com.xh.gqstu.offline.flex.FlexLayoutView
import com.xh.gqstu.questiondetail.DetailConst.ERRORBOOK_ADD_HEIGHT_SINGLE
import com.xh.gqstu.questiondetail.presenter.impl.QuestionFragmentPre
import com.xh.gqstu.questiondetail.ui.IDetailFragmentView
import com.xh.gqstu.questiondetail.view.ErrorQuestionView
import com.xh.gqstu.questiondetail.view.ErrorTextView
import com.xh.gqstu.questiondetail.view.ProgressLoadingViewHelper
import com.xh.gqstu.sendquestion.SendQuestionDialogFragment
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.bean.TopicCatalogBean
import com.xh.questiontype.bean.QTQuestion
import com.xh.xhcore.common.http.strategy.LogUtils
import com.pelnotor.xh_handwriting.HandWritingView
import com.pelnotor.xh_handwriting.HandWritingViewHelper

import java.io.Serializable
import java.util.ArrayList
import java.util.regex.Pattern

import kotlin.math.max

import org.greenrobot.eventbus.EventBus

/**
 * 错题本详情
 */
class DetailFragment: BaseFragment<QuestionFragmentPre>(), IDetailFragmentView, View.OnClickListener {
    /**
     * File path of the saved strokes. It is set in setData, read back when the question finishes
     * loading, and written again in onSaveData.
     */
    private var stuAnnotationPath: String? = null
    private var mProgressLoadingViewHelper: ProgressLoadingViewHelper? = null
    private var isFirstVisible: Boolean = false

    private var handWritingView: HandWritingView? = null
    private var examStudentAnswerView: ExamStudentAnswerView? = null
    private var ivAdd: ImageView? = null
    private var ivLess: ImageView? = null
    private var errorScrollView: ScrollView? = null
    private var screenShotLayout: RelativeLayout? = null
    private var errorQuestionView: ErrorQuestionView? = null
    private var explainDialog: BaseDialog? = null
    private var bottomAreaFrameLayout: FrameLayout? = null
    private var playImg: ImageView? = null
    private var tvWorkName: TextView? = null
    private var emendText: TextView? = null
    /**
     * Collect version passed in with the last setData call. It is stored here and not read again
     * in this class.
     */
    private var localVersion: Int? = null
    private var loadingFrameLayout: FrameLayout? = null
    private var topLoadingFrameLayout: FrameLayout? = null
    /**
     * How many extra height steps the canvas has on top of its base height. initStuAnnotation sets
     * it from the saved annotation, addArea raises it up to 3, and lessArea lowers it to 0.
     */
    private var currentLevel: Int = 0

    private var isLazyded: Boolean = false
    private var isPrepare: Boolean = false
    /**
     * Time when the annotation was restored. onSaveData measures the stay time from it, and while
     * it is 0 no save happens.
     */
    private var pageStayTime: Long = 0L

    private var mTagAdapter: TagAdapter<StudentTagBean>? = null

    private var llCatalogue :LinearLayout ? = null
    private var tvCatalogue:TextView ? = null
    private var emptyLayout:FrameLayout?=null
    private var xinDe:TextView?=null
    private var ivSendQs:ImageView?=null


    /**
     * Copy of the questions from the last setData call, replaced in full each time.
     */
    private var haveAnswerQTQuestions: MutableList<QTQuestion>? = mutableListOf()

    /**
     * 获取tagDialog
     */
    private var tagDialogFragment: TagDialogFragment? = null

    /**
     * Gives the presenter the bundle that newInstance stored under "detail_fragment_topic_id". If
     * the fragment has no arguments, the presenter gets none.
     */
    override fun initPresenter(): QuestionFragmentPre {
        val pre = QuestionFragmentPre()
        val curArguments = arguments
        if (curArguments != null) {
            pre.setArgs(curArguments)
        }
        return pre
    }

    override fun getBundleData() {

    }

    override fun layoutId(): Int {
        return R.layout.fragment_question_detail
    }

    /**
     * Finds the views and applies the stored pen settings. It wires the clicks and then attaches
     * the loading helper, which needs loadingFrameLayout to be found first.
     */
    override fun initView() {
        isFirstVisible = true
        handWritingView = mRootView?.findViewById(R.id.annoteHandWriting)
        examStudentAnswerView = mRootView?.findViewById(R.id.examStudentAnswerView)
        // The stored value is a color resource id, with R.color.color_fa9d00 as the default, and
        // it is turned into a color before use. The same color goes to free strokes and to
        // geometry shapes.
        var studentColor = MmkvUtils.getStudentColor(R.color.color_fa9d00)
        handWritingView?.setPenColor(resources.getColor(studentColor))
        handWritingView?.setGeometryPaintColor(resources.getColor(studentColor))

        // 画笔宽度同步
        val numberValue = PaintsView.getNumber(MmkvUtils.getStudentThickness(R.dimen.dp2_5))
        handWritingView?.setPaintSizeThreshold((numberValue))
        // 几何图形可编辑时拦截触摸，禁止手写
        handWritingView?.setOnTouchListener { v, event ->
            if (handWritingView?.isGeometryEditable == true){
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }


        ivAdd = mRootView?.findViewById(com.xh.study_helper.R.id.ivAdd)
        ivLess = mRootView?.findViewById(com.xh.study_helper.R.id.ivLess)
        errorScrollView = mRootView?.findViewById(R.id.errorScrollView)
        screenShotLayout = mRootView?.findViewById(R.id.screenShotLayout)
        errorQuestionView = mRootView?.findViewById(R.id.errorQuestionView)
        bottomAreaFrameLayout = mRootView?.findViewById(R.id.bottomAreaLayout)
        playImg = mRootView?.findViewById(R.id.playLectureImg)
        tvWorkName = mRootView?.findViewById(R.id.workName)
        emendText = mRootView?.findViewById(R.id.tv_bad_question_amend)
        llCatalogue = mRootView?.findViewById(com.xh.study_helper.R.id.llCatalogue)
        tvCatalogue = mRootView?.findViewById(com.xh.study_helper.R.id.tvCatalogue)
        loadingFrameLayout = mRootView.findViewById(R.id.loadingContent)
        topLoadingFrameLayout = mRootView.findViewById(R.id.topLoadingContent)
        emptyLayout = mRootView.findViewById(R.id.emptyLayout)
        ivSendQs = mRootView.findViewById(com.xh.study_helper.R.id.iv_send_question)

        emendText?.setOnClickListener(this)

        playImg?.setOnClickListener(this)
        ivAdd?.setOnClickListener(this)
        ivLess?.setOnClickListener(this)
        ivSendQs?.setOnClickListener(this)

        llCatalogue?.shakeClickNoMsg {
            //跳转教辅目录
            showLinkToDirectory()
        }

        xinDe=mRootView?.findViewById(com.xh.study_helper.R.id.tv_xinde)
        // Opens the study-note screen. If the question already has a note, the presenter opens it
        // for editing. If not, AdditionActivity starts with an empty AdditionBean in update mode,
        // through the result launcher, so a successful save refreshes the page.
        xinDe?.shakeClickNoMsg {
            val collectQuestion = (presenter as QuestionFragmentPre).curCollectQuestion
            val experience = collectQuestion?.questionExperience
            if (experience != null) {
                (presenter as QuestionFragmentPre).showAddition(requireActivity(),experience.experienceNoteFile
                    ,experience.experienceText, experience.experienceUrl,collectQuestion!!,TYPE_EXPERIENCE)
            } else {
                val intent = Intent(activity, AdditionActivity::class.java)
                val additionBean = AdditionBean("", null, null, null)
                intent.putExtra(ADDITION_TITLE, "补充心得")
                intent.putExtra(ADDITION_BEAN, additionBean as Serializable)
                intent.putExtra(ADDITION_UPDATE, true)
                intent.putExtra(ADDITION_TYPE, TYPE_EXPERIENCE)
                intent.putExtra(QUESTION_ID, collectQuestion?.questionId)
                intent.putExtra(SUBJECT_ID, collectQuestion?.subjectId)
                goAddition(intent)
            }
        }

        attachToView()
    }
    /**
     * Opens the textbook catalogue chooser for the topic shown now. It returns without doing
     * anything if there is no presenter, no activity or no current topic id. The collected
     * question's subject, grade, version, book and catalog come first, with the presenter's
     * subject and 0 as fallbacks.
     */
    private fun showLinkToDirectory() {
        if (presenter==null) return
        val activity: Activity = activity ?: return
        var topicId: String = presenter.getCurShowTopicId() ?: return
        val subjectId = presenter.subjectId
        val direction = 2
        val collectQuestion = presenter.curCollectQuestion
        val topicBean = TopicCatalogBean(
            topicId,
            collectQuestion?.subjectId ?: subjectId,
            collectQuestion?.grade ?: 0,
            collectQuestion?.textBookVersion ?: 0,
            collectQuestion?.bookId,
            collectQuestion?.catalogId
        )
        // The chooser gets a list that holds only this one topic.
        val list: MutableList<TopicCatalogBean> = ArrayList()
        list.add(topicBean)
        val catalogBean = TextbookCatalogBean(
            subjectId,
            direction,
            list
        )
        TextbookCatalogHelper.toChooseTextbookView(activity, catalogBean)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping any wrong-reason chip asks the presenter to open the tag dialog. The presenter
        // answers through showTagDialogImpl.
        mRootView?.findViewById<FlexLayoutView>(R.id.flex_question_lables)?.apply {
            setOnChildViewClickListener { _, _, _ ->
                (presenter as QuestionFragmentPre).initTagDialog()
            }
        }
    }

    /**
     * Data loads only the first time the page becomes visible, so pages in a pager that are never
     * opened make no request.
     */
    override fun onFragmentFirstVisible() {
        presenter?.loadData()
    }

    /**
     * The host activity has one paint toolbar, so each page that becomes visible points it at its
     * own canvas. A page that is hidden stops audio playback instead.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (isVisible) {
            setPaintView(handWritingView)
        } else {
            errorQuestionView?.closeListeningPlayer()
        }
    }

    override fun onPause() {
        super<BaseFragment>.onPause()
        errorQuestionView?.closeListeningPlayer()
    }

    override fun forceLoadData() {
        presenter?.loadData()
    }

    /**
     * Called by the presenter, possibly off the main thread, so all view work is posted to the UI
     * thread. The isRequesting flag is cleared outside that block, so it can change before the
     * views update.
     */
    override fun setData(qtQuestions: List<QTQuestion>?,
                         stuAnnotationPath: String?, collectVersion: Int?,
                         userTypeMap: Map<String, String>?, isShowAnswer: Boolean,realIndex:Int) {
        currAct?.runOnUiThread {
            this.localVersion = collectVersion
            this.stuAnnotationPath = stuAnnotationPath

            // 隐藏提示
            emptyLayout?.visibility = View.GONE
            // 展示题目
            errorScrollView?.visibility=View.VISIBLE


            // 空数据保护
            haveAnswerQTQuestions?.clear()
            if (qtQuestions != null) {
                haveAnswerQTQuestions?.addAll(qtQuestions)
            }
            // The listener is set before setData so that it is in place when loading ends. Strokes
            // are restored only after the question has been drawn, because the canvas height
            // depends on the question's height.
            errorQuestionView?.setLoadOverListener {
                initStuAnnotation(FileUtils.readString(stuAnnotationPath))
            }
            // realIndex is zero-based, and the view gets a one-based number.
            errorQuestionView?.setData(qtQuestions, userTypeMap, collectVersion, realIndex + 1,isShowAnswer)
            errorQuestionView?.invalidate()

            // 显示学生手写多图 hw
            val resultDataSparse = qtQuestions?.firstOrNull()?.qtQuestionEntity_2?.resultDataSparse
            if (resultDataSparse != null && resultDataSparse.size() != 0) {
                val reply = resultDataSparse[0].stuReply
                val pattern = Pattern.compile("^((https|http|ftp|rtsp|mms)?:\\/\\/)[^\\s]+")
                if (reply != null && pattern.matcher(reply).matches() && !reply.endsWith(".hw")) {
                    // 手写多图url
                    val urlList = mutableListOf<String>()
                    // Once the first reply qualifies, every reply is added as a URL, including the
                    // first, without checking the others.
                    val size = resultDataSparse.size()
                    for (i in 0 until size) {
                        val stuReply = resultDataSparse[i].stuReply
                        urlList.add(stuReply)
                    }
                    examStudentAnswerView?.visibility = View.VISIBLE
                    examStudentAnswerView?.updateAnswerUrlList(0,urlList,1)
                }
            }
        }
        presenter?.isRequesting = false
    }


    /**
     * Hides the loading helper first. The explain label shows only when the flag is set and the
     * text is not empty. A tap opens a dialog with that text and keeps it in explainDialog.
     */
    override fun setExplainText(explainText: String, isShowExplain: Boolean) {
        hideProgress()
        //解析
        if (isShowExplain) {
            if (!TextUtils.isEmpty(explainText)) {
                mRootView?.findViewById<TextView>(R.id.tv_explain)
                    ?.setVisibility(View.VISIBLE)
                mRootView?.findViewById<TextView>(R.id.tv_explain)
                    ?.setOnClickListener { v ->
                        explainDialog = CommonUtils.showExplainDialog(context as FragmentActivity, explainText)
                    }
            } else {
                mRootView?.findViewById<TextView>(R.id.tv_explain)
                    ?.setVisibility(View.GONE)
            }
        } else {
            mRootView?.findViewById<TextView>(R.id.tv_explain)?.setVisibility(View.GONE)
        }
    }

    /**
     * Restores the saved strokes onto the canvas right away. The resize is delayed by 50 ms so the
     * question view has been laid out before it is measured.
     */
    private fun initStuAnnotation(stuAnnotation: String?) {
        // 适配，检查宽高如果小于要求的高度，重新设定宽高和面板的宽高
        val wandh: Map<String, Int>? = HandWritingViewHelper.getWidthAndHeight(stuAnnotation)
        val stuAnnotationHeight: Int? = wandh?.get("height")
        errorQuestionView?.postDelayed({
            // measure(0, 0) measures with UNSPECIFIED specs, so the full content height is taken,
            // even if that is taller than the current layout height.
            errorQuestionView?.measure(0, 0)
            val compareHeight = max(errorQuestionView?.measuredHeight ?: 0, errorQuestionView?.height ?: 0)
            // Integer division counts whole steps by which the saved strokes are taller than the
            // question. For example, strokes 2.5 steps taller give level 2, and no annotation
            // gives 0.
            currentLevel =
                if (stuAnnotationHeight == null) 0 else ((stuAnnotationHeight - compareHeight) / ERRORBOOK_ADD_HEIGHT_SINGLE)
            // The canvas and the question view get the same height, the larger of the strokes and
            // the question. This way old strokes are not cut off and the question is fully
            // covered.
            val handWritingHeight = max((stuAnnotationHeight ?: 0), compareHeight)
            val lp1 = handWritingView?.layoutParams
            lp1?.height = handWritingHeight
            mRootView?.findViewById<HandWritingView>(R.id.annoteHandWriting)?.setLayoutParams(lp1)
            mRootView?.findViewById<HandWritingView>(R.id.annoteHandWriting)?.invalidate()

            val lp = errorQuestionView?.layoutParams
            lp?.height = handWritingHeight
            errorQuestionView?.setLayoutParams(lp)
        }, 50)
        mRootView?.findViewById<HandWritingView>(R.id.annoteHandWriting)
            ?.restoreToImage(stuAnnotation)

        (presenter as QuestionFragmentPre).isRequesting = false
        bottomAreaFrameLayout?.setVisibility(View.VISIBLE)
        pageStayTime = System.currentTimeMillis()
    }

    /**
     * Tags are shown by the host activity, not by this fragment. Nothing happens when the host is
     * not a QuestionDetailActivity.
     */
    override fun setTagData(tagList: ArrayList<Int>?) {
        currAct?.updateLabelView(tagList)
    }

    override fun onClick(v: View?) {
        if (v?.id == com.xh.study_helper.R.id.ivAdd) {
            addArea()
        } else if (v?.id == com.xh.study_helper.R.id.ivLess) {
            lessArea()
        } else if (v?.id == R.id.playLectureImg) {
            // The micro lecture needs a current topic id and an active subscription. The
            // subscription check shows its own toast when it fails.
            val topicId = presenter?.curTopicId ?: return
            //检查微讲解订阅状态
            if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                val lectureFragment = MicroLectureDialogFragment.newInstance(topicId)
                lectureFragment.show(currAct?.supportFragmentManager)
            }
        } else if (v?.id == com.xh.study_helper.R.id.iv_send_question) {
            val collectQuestion = (presenter as QuestionFragmentPre).curCollectQuestion
            // The send dialog opens only when the presenter has a collected question.
            collectQuestion?.let {
                val newInstance = SendQuestionDialogFragment.newInstance(collectQuestion)
                newInstance.show(requireActivity().supportFragmentManager)
            }
        }
    }

    /**
     * The host activity as QuestionDetailActivity, or null when the fragment is detached or has
     * another host.
     */
    private val currAct: QuestionDetailActivity?
        private get() {
            try {
                if (activity is QuestionDetailActivity) {
                    return activity as QuestionDetailActivity
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

    /**
     * The tag ids chosen in the host activity, or null when there is no such host.
     */
    private val currentTagSet: java.util.ArrayList<Int>?
            get() {
                val currAct = currAct
                return currAct?.currentTagSet
            }

    /**
     * Saves only after the views have been found, so a pause before initView writes nothing.
     */
    override fun onFragmentPause() {
        errorQuestionView?.let{
            onSaveData()
        }
    }

    /**
     * Each time the page is resumed, the presenter sends its labels back to the host.
     */
    override fun onFragmentResume() {
        presenter?.setLabelData()
    }

    /**
     * Saves the strokes and tags unless the page was left too soon. A stay of 0 to 399 ms returns
     * early, and so does a page whose annotation was never restored (pageStayTime 0 gives stayTime
     * 0). For example, leaving 250 ms after the restore skips the save, while leaving after 1200
     * ms saves.
     */
    private fun onSaveData() {
        val stayTime =
            if (pageStayTime <= 0L) 0L else System.currentTimeMillis() - pageStayTime
        val handWritingViewData: String?
        // 页面切换间隔小于 400 毫秒时不保存数据
        if (stayTime >= 0 && stayTime < 400) {
            LogUtils.e("错题本题目详情 第" + currAct?.getCurPosition() + "道题目，界面切换间隔小于 400 毫秒,不保存数据")
            return
        } else {
            // 获取当前笔迹
            handWritingViewData = mRootView?.findViewById<HandWritingView>(R.id.annoteHandWriting)
                ?.getStrokes(true)
        }
        // Both change checks run before the file is rewritten, because the stroke check compares
        // the file's old content with the new strokes.
        val tagSet = currentTagSet
        // 检测标签是否修改
        val tagModify = presenter?.checkTagModify(tagSet) ?: false
        // 检测笔迹是否修改
        val strokeModyfy = presenter?.checkStrokeModify(
            FileUtils.readString(
                stuAnnotationPath
            ), handWritingViewData
        ) ?: false
        // 保存笔迹
        val imgPath: String? = FileUtils.saveString(handWritingViewData, stuAnnotationPath)
        // 保存错题本的相关信息
        presenter?.saveInfoToLocal(imgPath, tagSet, strokeModyfy, tagModify)
    }

    /**
     * Adds one height step, up to a level of 3. After that a toast says no more can be added. The
     * scroll then moves down so the new space is visible.
     */
    private fun addArea() {
        if (currentLevel >= 3) {
            ToastUtils.showShort(resources.getString(R.string.not_can_add))
            return
        }
        currentLevel++
        updateHandParentHeight(handWritingView, currentLevel, true)
        scrollToDown()
    }

    /**
     * Points the activity's shared paint toolbar at the given canvas and resets it to default
     * settings. A failed reset is logged but does not stop the switch.
     */
    private fun setPaintView(view: HandWritingView?) {
        if (activity is QuestionDetailActivity) {
            val act = activity as QuestionDetailActivity
            val paintsView = act.paintsView
            paintsView?.setHandWritingView(view)
            if (paintsView != null) {
                try {
                    paintsView.onResetDefault()
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtils.d("Detail", "handWriting set error--->$e")
                }
            }
        }
    }

    /**
     * Changes the canvas height by one step, up or down, and gives the screenshot layout the same
     * height, so a captured image covers all the writing. If the canvas has no layout params, the
     * screenshot layout is set to height 0.
     */
    private fun updateHandParentHeight(vg: ViewGroup?, level: Int, isAdd: Boolean) {
        val lp = vg?.getLayoutParams()
        val lp1 = screenShotLayout?.getLayoutParams()
        if (isAdd) {
            lp?.let { it.height += ERRORBOOK_ADD_HEIGHT_SINGLE }
        } else {
            lp?.let { it.height -= ERRORBOOK_ADD_HEIGHT_SINGLE }
        }
        vg?.setLayoutParams(lp)
        lp1?.height = lp?.height ?: 0
        screenShotLayout?.setLayoutParams(lp1)
        vg?.invalidate()
    }

    /**
     * Removes one height step. It stops at level 0, and it also stops when the removed strip would
     * cut into existing strokes.
     */
    private fun lessArea() {
        if (currentLevel == 0) {
            ToastUtils.showShort(resources.getString(R.string.not_can_less))
            return
        }

        if (!isCanLess(handWritingView)) {
            return
        }
        currentLevel--
        updateHandParentHeight(handWritingView, currentLevel, false)
        scrollToDown()
    }

    /**
     * Shrinking is refused when the lowest stroke reaches below the new bottom edge. For example,
     * with a canvas 1000 px tall, a stroke height over 1000 minus one step blocks it. With no
     * stroke height the value is -1, which always allows shrinking.
     */
    private fun isCanLess(view: HandWritingView?): Boolean {
        val wandh: Map<String?, Int?>? = HandWritingViewHelper.getWidthAndHeight(view?.getStrokes())
        val strokeHeight: Int = wandh?.get("stroke_height") ?: -1
        if (strokeHeight > (view?.let { it.height - ERRORBOOK_ADD_HEIGHT_SINGLE } ?: 0)) {
            ToastUtils.showShort(resources.getString(R.string.less_see_no_stroke))
            return false
        }
        return true
    }

    /**
     * The scroll is posted so it runs after the new layout height has been applied.
     */
    private fun scrollToDown() {
        errorScrollView?.post(Runnable { errorScrollView?.fullScroll(ScrollView.FOCUS_DOWN) })
    }

    /**
     * Shows the title row with a one-based number prefix. For example, realIndex 0 and type
     * "Choice" give "1.Choice". The lecture icon shows only when a micro lecture exists.
     */
    override fun initTitle(typeName: String, isHaveMicro: Boolean, realIndex:Int) {
        val titleLayout: LinearLayout? = mRootView?.findViewById(R.id.titleLayout)
        titleLayout?.visibility = View.VISIBLE
        val errorQuestionTitle: ErrorTextView? = mRootView?.findViewById(R.id.errorQuestionTitle)
        // 手动添加题目序号前缀
        errorQuestionTitle?.text = "${realIndex + 1}." + typeName
        playImg?.visibility = if (isHaveMicro) View.VISIBLE else View.GONE
    }

    /**
     * Hides the knowledge tag view for a null or empty list. Otherwise it reuses one adapter and
     * replaces its content. In both cases it then asks the presenter to refresh the wrong reasons.
     */
    override fun initKnowledge(list: List<StudentTagBean>?) {
        if (null == list || list.isEmpty()) {
            mRootView?.findViewById<FlowTagView>(R.id.detail_flow_tag_view)
                ?.visibility = View.GONE
        } else {
            mRootView?.findViewById<FlowTagView>(R.id.detail_flow_tag_view)?.visibility = View.VISIBLE
            if (null == mTagAdapter) {
                mTagAdapter = TagAdapter<StudentTagBean>()
            }
            mRootView?.findViewById<FlowTagView>(R.id.detail_flow_tag_view)?.setAdapter(mTagAdapter)
            mTagAdapter?.clearAndAddAll(list)
        }
        presenter?.updateWrongReasonList()
    }

    /**
     * The divider follows the knowledge tag view's current visibility, so it depends on
     * initKnowledge having run first. With no reasons, the whole reason area is hidden.
     */
    override fun initWrongReason(list: MutableList<FlexItem>) {
        if (list.isEmpty()) {
            //锁定隐藏
            mRootView?.findViewById<FlexLayoutView>(R.id.flex_question_lables)?.visibility = View.GONE
        } else {
            //如果tag 显示状态显示，分割线显示 ,没有标签分割线不显示
            if (mRootView?.findViewById<FlowTagView>(R.id.detail_flow_tag_view)?.visibility == View.VISIBLE) {
                mRootView?.findViewById<View>(R.id.view_detail_split)?.visibility = View.VISIBLE
            } else {
                mRootView?.findViewById<View>(R.id.view_detail_split)?.visibility = View.GONE
            }

            mRootView?.findViewById<FlexLayoutView>(R.id.flex_question_lables)?.visibility = View.VISIBLE
            mRootView?.findViewById<FlexLayoutView>(R.id.flex_question_lables)
                ?.update(list)
        }
    }

    /**
     * Replaces any earlier helper with a new one attached to the parent of loadingFrameLayout.
     * That view must already be found and have a parent, because the cast does not allow null.
     */
    private fun attachToView() {
        val viewGroup = loadingFrameLayout?.parent as ViewGroup
        mProgressLoadingViewHelper?.dismiss()
        mProgressLoadingViewHelper = null
        mProgressLoadingViewHelper = ProgressLoadingViewHelper.attachToView(viewGroup)
    }

    /**
     * Does nothing when the activity is finishing. At least one text must be passed, and only the
     * first is shown, as a full-screen overlay.
     */
    override fun showProgress(vararg progressText: String) {
        if (activity != null && activity!!.isFinishing) return
        //加载默认
        activity?.runOnUiThread {
            if (mProgressLoadingViewHelper == null) {
                attachToView()
            }
            mProgressLoadingViewHelper!!.setProgressText(progressText[0])
                .setFillScreen(true).show()
            updateLoading()
        }
    }

    /**
     * Skips the call when there is no activity or it is finishing. It calls updateLoading only if
     * a helper exists.
     */
    override fun hideProgress() {
        if (activity==null||activity!!.isFinishing) {
            return
        }

        activity?.runOnUiThread {
            if (mProgressLoadingViewHelper != null) {
                mProgressLoadingViewHelper!!.dismiss()
                updateLoading()
            }
        }
    }

    /**
     * The slim top loading bar follows the presenter's isRequesting flag and is separate from the
     * full-screen helper.
     */
    override fun updateLoading() {
        if (presenter?.isRequesting == true) {
            topLoadingFrameLayout?.visibility = View.VISIBLE
        } else {
            topLoadingFrameLayout?.visibility = View.GONE
        }
    }

    /**
     * Reuses one TagDialogFragment for this page and gives it the subject and cached tags before
     * showing it. It returns before showing if there is no activity. Submitted tags go to the
     * presenter, and onUpdateQuestionLablesSuccess closes the dialog.
     */
    override fun showTagDialogImpl(subjectId: Int, cacheTagBean: CacheTagBean) {
        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }

        val manager = this@DetailFragment.activity?.supportFragmentManager ?: return
        tagDialogFragment?.setSubjectId(subjectId)?.cacheTagBean = cacheTagBean
        tagDialogFragment?.show(manager)
        tagDialogFragment?.showAddReview = false
        tagDialogFragment?.submitCallBack = { list ->
            run {
                (presenter as QuestionFragmentPre).updateQuestionLables(list)
                Unit
            }
        }
    }

    /**
     * The catalogue row is hidden for null or empty text.
     */
    override fun setShowCatalogueContent(text: String?) {
        if(text.isNullOrEmpty()){
            llCatalogue?.gone()
        }else{
            llCatalogue?.show()
            tvCatalogue?.text=text
        }
    }


    /**
     * Registered when the fragment is created, because the Activity Result API needs registration
     * before the fragment starts. Only RESULT_OK closes the presenter's dialog and posts a
     * ChooseTextbookEvent so other screens refresh.
     */
    val register = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            //刷新界面数据
            (presenter as QuestionFragmentPre).dialogDismiss()
            EventBus.getDefault().post(ChooseTextbookEvent(true))
        }
    }




    /**
     * Every note and catalogue screen started through the view interface comes back through the
     * launcher above.
     */
    override fun goAddition(intent: Intent) {
        register.launch(intent)
    }

    /**
     * Runs after the presenter has saved new labels. It hides the host's progress and closes the
     * tag dialog.
     */
    override fun onUpdateQuestionLablesSuccess() {
        hideDefaultProgress()
        tagDialogFragment?.dismiss()
    }

    /**
     * Progress, its hiding and HTTP failures are sent to the host only when it is a
     * QuestionDetailActivity. Otherwise they are dropped.
     */
    override fun showDefaultProgress() {
        val activity = activity
        if (activity is QuestionDetailActivity) {
            activity.showProgress()
        }
    }

    override fun hideDefaultProgress() {
        val activity = activity
        if (activity is QuestionDetailActivity) {
            activity.hideProgress()
        }
    }


    override fun httpFailed(failBean: RequestFailBean?) {
        val activity = activity
        if (activity is QuestionDetailActivity) {
            activity.httpFailed(failBean)
        }
    }

    /**
     * Clears isLazyded and isPrepare. No code here reads these flags.
     */
    override fun onDestroy() {
        super<BaseFragment>.onDestroy()
        isLazyded = false
        isPrepare = false
    }

    companion object {
        /**
         * Stores the question data under "detail_fragment_topic_id". initPresenter passes that
         * bundle to the presenter, which reads it there.
         */
        fun newInstance(topicBean: QuestionDetailData?): DetailFragment {
            val bundle = Bundle()
            bundle.putSerializable("detail_fragment_topic_id", topicBean)
            val fragment = DetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super<BaseFragment>.onDestroyView()
    }
}
