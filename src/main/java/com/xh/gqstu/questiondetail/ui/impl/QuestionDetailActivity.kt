/*
 * Shows a swipeable set of question details, one page per QuestionDetailData, with previous/next
 * buttons, a drawing layer, a label view and buttons for re-answering, similar-question
 * recommendations and adding to review. initView wires the clicks and asks the presenter to load
 * data, and the presenter answers through setData, which builds the adapter and selects the
 * starting page. Each page change reported by ViewPagerController updates curPos and toggles the
 * similar and review buttons from presenter queries. onPause and onResume are forwarded to the
 * controller, and onPause also makes the presenter upload its data.
 */
package com.xh.gqstu.questiondetail.ui.impl

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syrelix.paintview.PaintsView
import com.xh.android.base.BaseActivity
import com.xh.android.bean.RequestFailBean
import com.xh.android.view.FontTextView
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.XhViewPager
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.questiondetail.ViewPagerController
import com.xh.gqstu.questiondetail.adapter.QuestionPagerAdapter
import com.xh.gqstu.questiondetail.presenter.impl.QuestionDetailPresenter
import com.xh.gqstu.questiondetail.ui.IQuestionDetailView
import com.xh.gqstu.questiondetail.view.LabelView
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class QuestionDetailActivity : BaseActivity(),
    ViewPagerController.OnPageSelectedListener,
    View.OnClickListener, IQuestionDetailView {
    /**
     * Read once when the activity is built; it gates the similar-question button both in initView
     * and on every page change.
     */
    private val recommend = MmkvUtils.getRecommend()

    private var errorQuestionStateList: List<String> = ArrayList()

    protected var vpController: ViewPagerController? = null
    var errorQuestionPagerAdapter: QuestionPagerAdapter? = null

    //当前展示的是哪道题
    protected var curPos = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_question_details
    }

    /**
     * Returning true registers the activity with EventBus so that onChooseTextbookEvent receives
     * events.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initPresenter(): QuestionDetailPresenter {
        // The presenter is built from the launching intent, so it works from the same extras this
        // activity reads.
        return QuestionDetailPresenter(intent)
    }

    override fun initView() {
        // The page limit is set on the pager before ViewPagerController wraps that same view.
        findViewById<XhViewPager>(R.id.errorQuestionVp)?.setOffscreenPageLimit(0)
        vpController = ViewPagerController(findViewById(R.id.errorQuestionVp))
        vpController?.setOnPageSelectedListener(this)
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.next_question)?.setOnClickListener(this)
        findViewById<TextView>(R.id.pre_question)?.setOnClickListener(this)
        findViewById<TextView>(R.id.btn_reanswer).setOnClickListener(this)
        findViewById<FontTextView>(R.id.tv_detail_similar).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_review).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_shelve).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_had_reviewed).setOnClickListener(this)

        // Color and thickness come from MmkvUtils, each call given a resource id.
        findViewById<PaintsView>(R.id.errorDetail_paints_view)?.setParmas(
            MmkvUtils.getStudentColor(R.color.color_fa9d00), MmkvUtils.getStudentThickness(R.dimen.dp2_5)
        )

        // The button starts visible only when recommend is true and the subject extra is 2 or 4; a
        // missing extra gives 0, so it stays hidden, and subject 3 with recommend true is hidden
        // too. loadData runs last, after every listener is in place.
        val subjectId = intent.getIntExtra("KEY_SUBJECT_ID", 0)
        findViewById<FontTextView>(R.id.tv_detail_similar)
            .setVisibility(
                if (recommend && (subjectId == 2 || subjectId == 4))
                    View.VISIBLE
                else
                    View.GONE
            )
        (presenter as QuestionDetailPresenter?)?.loadData()
    }

    override fun forceLoadData(){
        // Does nothing when the current page is not a DetailFragment.
        currentFragment?.forceLoadData()
    }

    /**
     * 初始化数据
     */
    override fun setData(topicBeans: ArrayList<QuestionDetailData>, defaultIndex: Int) {
        // An empty list leaves the adapter null and selects nothing; defaultIndex must be a valid
        // index, or the lookup below throws.
        if (topicBeans.isNotEmpty()) {
            val adapter = QuestionPagerAdapter(supportFragmentManager, topicBeans)
            errorQuestionPagerAdapter = adapter
            vpController?.setAdapter(
                adapter, topicBeans[defaultIndex].questionId
            )
            // Called directly so the page-change handling also runs for the starting page.
            vpController?.onPageSelected(defaultIndex)
        }
    }

    override fun onPageSelected(currPosition: Int, totalCount: Int) {
        curPos = currPosition
        // Shown only when the presenter's isCurrentKeTang check passes for this position and
        // recommend is true, which replaces the subject-based visibility set in initView.
        if ((presenter as QuestionDetailPresenter).isCurrentKeTang(currPosition) && recommend) {
            (presenter as QuestionDetailPresenter)
                .isCurrentKeTang(currPosition)
            findViewById<FontTextView>(R.id.tv_detail_similar)?.visibility = View.VISIBLE
        } else {
            findViewById<FontTextView>(R.id.tv_detail_similar)?.visibility = View.GONE
        }
        //更新 添加点评按钮的 uI
        if ((presenter as QuestionDetailPresenter).isAddReview(currPosition)) {
            setAddReviewed()
        } else {
            // Not yet reviewed: only the add-review button is shown, with the reviewed layout and
            // the shelve button hidden.
            findViewById<TextView>(R.id.tv_add_review)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_had_add_reviewed)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_shelve)?.visibility = View.GONE
        }
    }


    /**
     * Hides all three review controls: add-review, the reviewed layout and shelve.
     */
    override fun setAddReviewed() {
        findViewById<TextView>(R.id.tv_add_review)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_had_add_reviewed)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_shelve)?.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
            R.id.next_question -> vpController?.onNext()
            R.id.pre_question -> vpController?.onPre()
            R.id.tv_detail_similar -> {
                // The progress indicator is hidden again in both the success and the error
                // callback.
                showProgress()
                val subjectId: Int = (presenter as QuestionDetailPresenter).subjectId
                NetworkApiFactoryImpl.getInstance().commonApi.recommend(
                    subjectId, vpController?.getCurrTopicId(), object : AbstractOnApiListener<RecommendResponse>() {
                        override fun onSuccess(data: RecommendResponse) {
                            hideProgress()
                            // Navigates only when the response has at least one question id;
                            // otherwise a toast says there are no more.
                            if (data.questionIds != null && data.questionIds.size != 0) {
                                AppRouter.nextRecommendDoQuestion(context, data, subjectId)
                            } else {
                                showToast("没有更多了")
                            }
                        }

                        override fun onError(bean: RequestFailBean) {
                            hideProgress()
                            httpFailed(bean)
                        }
                    })
            }
            // Re-answering starts only when the subscription check passes, for the question id the
            // controller reports as current.
            R.id.btn_reanswer -> {
                //重新做一遍
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    (presenter as QuestionDetailPresenter).startAnswerQuestionActivity(this, vpController?.getCurrTopicId())
                }

            }

            // Shelving only advances a page, through goNext, which subclasses may override.
            R.id.tv_shelve -> goNext()
            // curPos is the last position reported to onPageSelected.
            R.id.tv_add_review -> (presenter as QuestionDetailPresenter).addReview(curPos)
        }
    }

    open fun goNext() {
        vpController?.onNext()
    }

    /**
     * The controller is paused first, then the presenter uploads its data.
     */
    override fun onPause() {
        super.onPause()
        vpController?.onPause()
        (presenter as QuestionDetailPresenter?)?.uploadData()
    }

    /**
     * Null when the layout has no labelView.
     */
    val currentTagSet: ArrayList<Int>?
        get() = findViewById<LabelView>(R.id.labelView)?.getLabelStatus()

    val paintsView: PaintsView?
        get() = findViewById(R.id.errorDetail_paints_view)

    fun updateLabelView(tagSet: ArrayList<Int>?) {
        // Unlike the getter above, this lookup is not null-safe, so labelView must exist here.
        findViewById<LabelView>(R.id.labelView).setData(true, tagSet)
    }

    /**
     * When hidden, the old title text is left in place and only its visibility changes.
     */
    fun updateTitleInfo(titleText: String, isVisible: Boolean) {
        if (isVisible) {
            findViewById<TextView>(R.id.titleShow).visibility = View.VISIBLE
            findViewById<TextView>(R.id.titleShow).text = titleText
        } else {
            findViewById<TextView>(R.id.titleShow).visibility = View.GONE
        }
    }

    fun getCurPosition(): Int {
        return curPos
    }

    /**
     * Null when there is no controller or the current page is not a DetailFragment.
     */
    val currentFragment: DetailFragment?
        get() {
            val fragment = vpController?.getCurrFragment()
            if (fragment is DetailFragment)
                return fragment
            return null
        }

    override fun onResume() {
        super.onResume()
        // A global flag on TextViewAdaptationUtil is set on every resume, before the controller
        // resumes.
        TextViewAdaptationUtil.setIsNewVersion(true)
        vpController?.onResume()
    }

    /**
     * Runs on the main thread; choosing a textbook makes the presenter reload the collected
     * questions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseTextbookEvent(event: ChooseTextbookEvent) {
        (presenter as QuestionDetailPresenter?)?.getCollectQuestionByUpdateTime()
    }
}
