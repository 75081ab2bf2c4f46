/*
 * Shows one question taken from a list passed in the launching intent, lets the student answer it,
 * then turns the screen into a result layout with buttons for the next question or a recommended
 * one. initData reads the list, index, subject, exercise and optional question id from the intent
 * and passes the chosen bean to ReDoQuestionPresenter. The screen is updated through the
 * IReDoQuestionView overrides below. The child views report taps through one shared listener keyed
 * by integer ids. A text-size event only sets a flag, and onResume acts on it.
 */
package com.xh.gqstu.redoquestion

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.chu.adapter.listener.OnChildViewClickListener
import com.xh.android.base.BaseActivity
import com.xh.android.dialog.ActionSheetDialogFragment
import com.xh.android.dialog.SheetItem
import com.xh.android.utils.StatusBarCompat
import com.xh.android.view.FontTextView
import com.xh.common.bean.EventMsg
import com.xh.common.manager.LocalLogManager
import com.xh.common.manager.PlayListenerManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.response.ReasonRequest
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.redoquestion.dialog.SelectReasonDialogFragment
import com.xh.gqstu.redoquestion.presenter.ReDoQuestionPresenter
import com.xh.gqstu.redoquestion.view.DoQuestionErrorView
import com.xh.gqstu.redoquestion.view.DoQuestionHandwritingView
import com.xh.gqstu.redoquestion.view.DoQuestionHeaderView
import com.xh.gqstu.redoquestion.view.DoQuestionResultView
import com.xh.gqstu.redoquestion.view.DoQuestionTitleView
import com.xh.gqstu.redoquestion.view.DoQuestionView
import com.xh.questiontype.bean.QTQuestion
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 做单个题目
 */

class ReDoQuestionActivity : BaseActivity(), IReDoQuestionView {


    /**
     * Position in dataList of the question shown; the next button opens the question at curIndex +
     * 1.
     */
    private var curIndex = 0
    /**
     * Replaced in initData by the intent extra, which defaults to 0 when absent.
     */
    private var subjectId = -2
    /**
     * When non-null, recommendation requests use this id instead of the current bean's questionId.
     */
    private var questionId: String? = null
    /**
     * -1 means no exercise; showResultView and nextRedo branch on this value.
     */
    var exerciseId: Long =-1

    /**
     * Set by onEvent and cleared in onResume once the question view has been resized.
     */
    private var questionSizeChanged = false


    private lateinit var dataList: ArrayList<ReDoQuestionBean>
    lateinit var reDoQuestionBean: ReDoQuestionBean

    override fun initPresenter(): ReDoQuestionPresenter {
        return ReDoQuestionPresenter()
    }

    override fun initView() {
        super.initView()
        // The handwriting view and the question view both receive the same paints view from the
        // title view.
        findViewById<DoQuestionHandwritingView>(R.id.handwritingView).update(
            findViewById<DoQuestionTitleView>(
                R.id.titleView
            ).getUsingPaintsView()
        )
        findViewById<DoQuestionView>(R.id.questionView).setPaintsView(
            findViewById<DoQuestionTitleView>(
                R.id.titleView
            ).getUsingPaintsView()
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_re_do_question
    }

    override fun isRegisterEventBus(): Boolean = true

    override fun initData() {
        super.initData()

        // The intent must carry this list, and curIndex must be a valid index into it, or
        // dataList[curIndex] below throws.
        dataList = intent.getSerializableExtra("KEY_QUESTION_LIST") as ArrayList<ReDoQuestionBean>
        curIndex = intent.getIntExtra("KEY_QUESTION_INDEX", 0)
        subjectId = intent.getIntExtra("KEY_SUBJECT_ID", 0)
        exerciseId = intent.getLongExtra("KEY_EXERCISE_ID", -1)
        questionId = intent.getStringExtra("KEY_QUESTION_ID")

        reDoQuestionBean = dataList[curIndex]
        (presenter as ReDoQuestionPresenter).initData(reDoQuestionBean, subjectId, exerciseId)
    }

    override fun initListener() {
        super.initListener()
        findViewById<DoQuestionTitleView>(R.id.titleView).setOnChildViewClickListener(
            onChildViewClickListenerImpl
        )
        findViewById<DoQuestionHeaderView>(R.id.headerView).setOnChildViewClickListener(
            onChildViewClickListenerImpl
        )
        findViewById<DoQuestionView>(R.id.questionView).setOnChildViewClickListener(
            onChildViewClickListenerImpl
        )
        findViewById<DoQuestionErrorView>(R.id.questionErrorView).setOnChildViewClickListener(
            onChildViewClickListenerImpl
        )
        findViewById<FontTextView>(R.id.nextQuestion).setOnClickListener {
            // With 3 questions and curIndex 2, indexTemp is 3, which is not less than 3. There is
            // no next question, so a recommendation is requested instead, but only when questionId
            // is set.
            val indexTemp = curIndex + 1
            if (indexTemp >= dataList.size) {
                if (questionId == null) {
                    showToast("没有更多题目了")
                } else {
                    (presenter as ReDoQuestionPresenter).recommendRequest(subjectId, questionId!!)
                }
                return@setOnClickListener
            }

            // Opens a new activity at indexTemp only when the subscription check passes, and
            // finishes this one. Otherwise the user stays on the current question.
            if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                AppRouter.nextRedoQuestion(context!!, subjectId, dataList, indexTemp)
                finish()
            }
        }
        findViewById<FontTextView>(R.id.tv_redo_similar).setOnClickListener {
            // Uses the intent's questionId when present and the current bean's id otherwise, the
            // same rule as clickId 9.
            if (questionId == null) {
                (presenter as ReDoQuestionPresenter).recommendRequest(subjectId, reDoQuestionBean.questionId)
            }else {
                (presenter as ReDoQuestionPresenter).recommendRequest(subjectId, questionId!!)
            }
        }

        // The observer removes itself on the first ON_STOP, so playback is stopped at most once
        // per activity instance.
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onStop() {
                lifecycle.removeObserver(this)
                PlayListenerManager.instance.onStop()
            }
        })
    }

    // Handles click actions reported by the title, header, question and error views
    private val onChildViewClickListenerImpl = OnChildViewClickListener { view, clickId, data ->
        when (clickId) {
            // Reveals the handwriting view; showResultView hides it again.
            1 -> {
                findViewById<DoQuestionHandwritingView>(R.id.handwritingView).visibility =
                    View.VISIBLE
            }
            2 -> {
                finish()
            }
            8 -> {
                // Opens font settings for the current question. Any text-size event raised there
                // is applied in onResume.
                AppRouter.nextFontSetting(context!!, reDoQuestionBean.questionId)
            }
            7 -> {
                // Calls setQuestion on the question view first, then hands the presenter the value
                // 4.
                findViewById<DoQuestionView>(R.id.questionView).setQuestion()
                (presenter as ReDoQuestionPresenter).judgeDoingNextScene(4)
            }
            9 -> {
                if (questionId == null) {
                    (presenter as ReDoQuestionPresenter).recommendRequest(subjectId, reDoQuestionBean.questionId)
                } else {
                    (presenter as ReDoQuestionPresenter).recommendRequest(subjectId, questionId!!)
                }
            }
            //播放
            4 -> {
                // Plays whatever the click reported, using its string form.
                PlayListenerManager.instance.play(context, data.toString())
            }
            //推荐按钮
            10 -> {
                // A two-item sheet; the item ids 1 and 2 select the branches below.
                var items = arrayListOf(
                    SheetItem(1, "推荐准确"),
                    SheetItem(2, "推荐不准")
                )
                ActionSheetDialogFragment.newInstance(items) { which, _ ->
                    when (which) {
                        // The first choice sends a reason request with no question list.
                        1 -> {
                            (presenter as ReDoQuestionPresenter).reasonRequest(
                                which, ReasonRequest(
                                    exerciseId =  exerciseId,
                                    questionList = null,
                                    questionId = reDoQuestionBean.questionId
                                )
                            )
                        }
                        // The second choice opens a selection dialog fed by the config list stored
                        // in MMKV. The list it returns is sent with code 2.
                        2 -> {
                            val recommendConfigList = MmkvUtils.getRecommendConfigList()
                            SelectReasonDialogFragment.newInstance(recommendConfigList) {
                                (presenter as ReDoQuestionPresenter).reasonRequest(
                                    2, ReasonRequest(
                                        exerciseId = exerciseId,
                                        questionList = it,
                                        questionId = reDoQuestionBean.questionId
                                    )
                                )
                            }.show(this@ReDoQuestionActivity.supportFragmentManager)
                        }
                    }

                }.show(supportFragmentManager)
            }
        }
    }

    override fun updateHead(
        questionUserType: Int,
        questionId: String,
        isMultiChoice: Boolean,
        exerciseId:Long
    ) {
        // The header shows the bean's questionIndex, not curIndex.
        findViewById<DoQuestionHeaderView>(R.id.headerView).update(
            reDoQuestionBean.questionIndex,
            questionUserType,
            questionId,
            isMultiChoice,
            exerciseId
        )
    }

    override fun updateQuestion(qtQuestionList: List<QTQuestion>) {
        // Any exception thrown while rendering switches the screen to the error view instead of
        // crashing the activity.
        try {
            findViewById<DoQuestionView>(R.id.questionView).showQuestion(qtQuestionList)
        } catch (e: Exception) {
            showErrorView(e)
        }
    }

    override fun showErrorView(e: Exception) {
        // Logs the message, then hides the question container so that only the error view is
        // visible.
        LocalLogManager.getInstance().doQuestionLog(e.message)
        findViewById<LinearLayout>(R.id.questionContainerLayout).visibility = View.GONE
        findViewById<DoQuestionErrorView>(R.id.questionErrorView).visibility = View.VISIBLE
    }

    override fun showResultView(isComplex: Boolean, totalCount: Int, rightCount: Int) {
        // A total count of 0 hides the result summary entirely, but the rest of the result layout
        // is still applied.
        if (totalCount == 0) {
            findViewById<DoQuestionResultView>(R.id.resultView).visibility = View.GONE
        } else {
            findViewById<DoQuestionResultView>(R.id.resultView).visibility = View.VISIBLE
            findViewById<DoQuestionResultView>(R.id.resultView)
                .setBackgroundResource(R.drawable.shape_do_question_finish_head)
            findViewById<DoQuestionResultView>(R.id.resultView).update(isComplex, totalCount, rightCount)
        }

        findViewById<DoQuestionHandwritingView>(R.id.handwritingView).visibility = View.GONE

        // Recolors the status bar to match the result background.
        StatusBarCompat.compat(this, Color.parseColor("#E7EDF5"))
        findViewById<DoQuestionTitleView>(R.id.titleView).updateResult()
        findViewById<DoQuestionHeaderView>(R.id.headerView).updateResult()
        findViewById<LinearLayout>(R.id.bottomLayout).visibility = View.VISIBLE

        // In exercise mode the similar button is relabeled and the next button and divider are
        // hidden. Otherwise both buttons and the divider are shown.
        if (exerciseId != (-1).toLong()) {
            findViewById<FontTextView>(R.id.tv_redo_similar).text = "再来一题"
            findViewById<FontTextView>(R.id.tv_redo_similar).visibility = View.VISIBLE
            findViewById<FontTextView>(R.id.nextQuestion).visibility = View.GONE
            findViewById<View>(R.id.view).visibility = View.GONE

        } else {
            findViewById<FontTextView>(R.id.tv_redo_similar).text = "相似题"
            findViewById<FontTextView>(R.id.tv_redo_similar).visibility = View.VISIBLE
            findViewById<FontTextView>(R.id.nextQuestion).visibility = View.VISIBLE
            findViewById<FontTextView>(R.id.nextQuestion).text = "下一题"
            findViewById<View>(R.id.view).visibility = View.VISIBLE


        }
        // Runs after the branch above, so a subject without similar-question support always loses
        // the similar button and divider, whichever mode applies.
        if (!CollectedQuestionUtils.isSupportSimilar(subjectId)) {
            findViewById<FontTextView>(R.id.tv_redo_similar).visibility = View.GONE
            findViewById<View>(R.id.view).visibility = View.GONE
        }

        // bringToFront keeps the shadow drawn above its siblings.
        findViewById<ImageView>(R.id.shadowView).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.shadowView).bringToFront()
        findViewById<View>(R.id.titleLineView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.questionRootLayout)
            .setBackgroundResource(R.drawable.shape_do_question_finish_head)
    }

    /**
     * Passes questionId only when it was supplied. It also passes whether an exercise is active
     * and the bean's questionIndex.
     */
    override fun nextRedo(data: RecommendResponse) {
        if (questionId == null) {
            AppRouter.nextRecommendDoQuestion(context!!, data, subjectId, true,exerciseId != -1L,reDoQuestionBean.questionIndex)
        }else{
            AppRouter.nextRecommendDoQuestion(context!!, data, subjectId,questionId, true,exerciseId != -1L,reDoQuestionBean.questionIndex)
        }
    }

    /**
     * Delivered on the main thread. Only the text-size action is handled, and it merely marks the
     * view for resizing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventMsg: EventMsg) {
        if (eventMsg.action == "EVENT_TEXT_SIZE_CHANGED") {
            questionSizeChanged = true
        }
    }

    override fun onResume() {
        super.onResume()
        // The resize is deferred until the activity resumes. The flag is cleared so that it runs
        // once per event.
        if (questionSizeChanged) {
            findViewById<DoQuestionView>(R.id.questionView).changeQuestionSize()
            questionSizeChanged = false
        }
    }
}
