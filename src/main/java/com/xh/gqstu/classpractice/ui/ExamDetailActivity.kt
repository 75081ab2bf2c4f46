/*
 * Shows the result of one exam: a header with the exam name, class rank, wrong-question count,
 * weak knowledge point count and a score drawn as digit images, above a refreshable list of
 * questions. The activity is the view side of ExamDetailPresenter. initData hands the intent to
 * the presenter, and the refresh listener asks it for the exam detail. The presenter answers
 * through showView, updateView, onError, showPlayer and onCollectSuccess. Clicks inside list rows
 * arrive as numeric types and go to the presenter, the network API, the router or a dialog.
 */
package com.xh.gqstu.classpractice.ui

import android.graphics.Rect
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.ext.dp2px
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.request.WrongLabel
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.AccessoryPlayer
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.ScoreUtil
import com.xh.gqstu.classpractice.adapter.ExamAdapter
import com.xh.gqstu.classpractice.contract.IExamDetail
import com.xh.gqstu.classpractice.presenter.ExamDetailPresenter
import com.xh.gqstu.classpractice.widget.WrongPopupWindow
import com.xh.gqstu.offline.dialogfragment.TagDialogFragment
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import kotlinx.android.synthetic.main.activity_exam_detail.*

class ExamDetailActivity : BaseRefreshRecyclerListActivity<ExamQuestionBean>(), IExamDetail.IExamDetailView {

    // Created on the first showPlayer call and reused afterwards; onStop closes it.
    private var mPlayer: AccessoryPlayer? = null
    private val popupWindow by lazy { WrongPopupWindow(this) }

    // Divider size in pixels, used by the item decoration for the gaps between rows.
    private val divider by lazy { 2f.dp2px() }
    private val adapter by lazy { ExamAdapter(this) }
    // The cast holds because initPresenter returns an ExamDetailPresenter.
    private val examPresenter
        get() = presenter as ExamDetailPresenter

    // Created on the first collect dialog and then reused, so hadJoinReview and submitCallBack are
    // overwritten on every call.
    private var tagDialogFragment: TagDialogFragment? = null

    override fun getLayoutResId() = R.layout.activity_exam_detail

    override fun initPresenter() = ExamDetailPresenter()
    override fun createAdapter() = adapter

    override fun initView() {
        super.initView()
        TextViewAdaptationUtil.setIsNewVersion(true)

        // WRONG and ALL switch the presenter's filter and then re-read isOpenAll, so sb_text
        // matches the presenter afterwards. DISMISS clears the selected state that the click
        // handler on change set.
        popupWindow.onItemClickListener = {
            when (it) {
                WrongPopupWindow.WRONG -> {
                    change.text = getString(R.string.only_wrong)
                    examPresenter.changeExam(true)
                    sb_text.isChecked = examPresenter.isOpenAll()
                }
                WrongPopupWindow.ALL -> {
                    change.text = getString(R.string.all_question)
                    examPresenter.changeExam(false)
                    sb_text.isChecked = examPresenter.isOpenAll()
                }
                WrongPopupWindow.DISMISS -> {
                    change.isSelected = false
                }
            }
        }

        // Automatic pull-down refresh is off here; refreshBegin is called from updateView.
        refreshController.setAutoPullDownRefresh(false)
        refreshController.contentView.layoutManager = LinearLayoutManager(context)
        refreshController.contentView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val itemPosition = parent.getChildAdapterPosition(view)
                val totalCount = refreshController.contentView.adapter?.itemCount ?: 0
                // With 3 rows and a divider of D, row 0 gets bottom D, row 1 gets top D and bottom
                // D, and row 2 gets top D, so neighbours end up 2D apart. A lone row gets no
                // offset.
                if (itemPosition == 0 && totalCount != 1) {
                    outRect.bottom = divider
                } else if (itemPosition != 0 && itemPosition == totalCount - 1) {
                    outRect.top = divider
                } else if (itemPosition == 0) {
                    //有且只有一个的考试结果
                } else {
                    outRect.bottom = divider
                    outRect.top = divider
                }
            }
        })
    }

    override fun initListener() {
        super.initListener()
        // The same button opens or closes the popup, and its selected state marks the popup as
        // open.
        change.shakeClickNoMsg {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            } else {
                change.isSelected = true
                popupWindow.show(it)
            }
        }

        ll_knowledge.shakeClickNoMsg {
            // Navigation happens only when the count is not "0". The count text is set from
            // weaknessNodeCount in showView, and a missing examId is sent as an empty string.
            if ("0" != knowledge.text.toString()) {
                AppRouter.nextWeakKnowledgePoints(context, examPresenter.examId ?: "")
            }
        }

        sb_text.shakeClickNoMsg {
            // Sends 1 to the presenter when the switch is checked, otherwise 0.
            examPresenter.changePicState(if (sb_text.isChecked) 1 else 0)
        }

        // A click on a row with no item is ignored. data carries a payload that depends on the
        // click type.
        adapter.setOnItemChildViewClickListener { _, position, type, data ->
            var bean = adapter.getItem(position) ?: return@setOnItemChildViewClickListener
            when (type) {
                12 -> {//点开小精灵子类型开关,当前题目展示小精灵
                    // Turning one question on checks the global switch only if the presenter
                    // reports that all are on. Turning one off always unchecks it.
                    bean.pictureState = 1
                    if (examPresenter.isOpenAll()) {//所有小精灵开关开启
                        sb_text.isChecked = true
                    }
                }
                13 -> {//点关小精灵子类型开关,当前题目隐藏小精灵
                    bean.pictureState = 0
                    sb_text.isChecked = false
                }
                11 -> {//展示相似题
                    showProgress()
                    if (data != null) {//有子类型走这里
                        // For a sub-question, the child bean replaces the row bean, so the
                        // recommendation uses the child's result and questionId.
                        bean = data as ExamQuestionBean
                    }
                    NetworkApiFactoryImpl.getInstance().commonApi.recommendV2(
                        bean.result,
                        bean.questionId,
                        object : AbstractOnApiListener<RecommendResponse>() {
                            override fun onSuccess(data: RecommendResponse) {
                                hideProgress()
                                // A null or empty id list ends with a toast. Otherwise the
                                // recommendation screen opens with the response and the bean's
                                // subject and question ids.
                                if (data.questionIds == null || data.questionIds?.size == 0) {
                                    showToast("没有更多了")
                                    return
                                }
                                AppRouter.nextRecommendDoQuestion(
                                    context,
                                    data,
                                    bean.subjectId,
                                    bean.questionId
                                )
                            }

                            // Progress is hidden on both the success path and the error path.
                            override fun onError(bean: RequestFailBean?) {
                                hideProgress()
                                httpFailed(bean)
                            }
                        })
                }
                3 -> {//播放听力
                    examPresenter.onListeningClick(data.toString())
                }
                2 -> { //微课视频
                    val questionId = bean.questionId
                    if (!questionId.isNullOrEmpty()) {
                        // The micro-lecture dialog opens only when the subscription check passes.
                        val isSubscribed = SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()
                        if (isSubscribed) MicroLectureDialogFragment.newInstance(questionId).show(supportFragmentManager)
                    }
                }
                // The position is passed along so that onCollectSuccess can update the same row.
                5 -> examPresenter.clickCollect(bean, position) //收藏
                else -> {}
            }
        }

        setOnRefreshListener {
            examPresenter.getExamDetail()
        }
    }

    override fun initData() {
        super.initData()
        // The presenter reads the exam arguments from the intent, including the examId used by the
        // knowledge link.
        examPresenter.initBundle(intent)
    }

    override fun showView(name: String, classRank: Int, wrongQuestionCount: Int, weaknessNodeCount: Int, score: Double) {
        titleText.text = name
        ranking.text = classRank.toString()//排名
        wrongNum.text = wrongQuestionCount.toString()//错题
        knowledge.text = weaknessNodeCount.toString()//知识点
        // The arrow icon appears only when there are weak points, which matches the "0" check in
        // the ll_knowledge click.
        if (weaknessNodeCount == 0) {
            knowledge.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            knowledge.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_16_unfold_right, 0)
        }
        // The Double becomes text here. For example, 95.0 gives "95.0", and updateScore trims it
        // to "95".
        updateScore(score.toString())
    }

    override fun onError(failBean: RequestFailBean?, customError: String?) {
        // A custom message is shown as a toast and also used as the refresh error. Otherwise the
        // error text comes from failBean.
        if (!customError.isNullOrEmpty()) {
            ToastUtils.showShort(customError)
            refreshError(Throwable(customError))
        } else {
            refreshError(Throwable(Utils.getHttpFailedMsg(failBean)))
            httpFailed(failBean)
        }
    }

    override fun showPlayer(localPath: String) {
        if (mPlayer == null) {
            mPlayer = AccessoryPlayer()
        }
        // The reused player is reset and given the new path before it is shown, then playback is
        // toggled.
        mPlayer?.reset()?.initView(context)?.setParams(localPath)?.show()
        mPlayer?.playOrPause()
    }

    override fun isPlayerPlaying(): Boolean {
        // Returns false when no player has been created yet.
        return mPlayer?.isPlaying() == true
    }

    override fun stopPlayer() {
        mPlayer?.stop()
    }

    override fun onStop() {
        super.onStop()
        // The instance is kept after closing, and the next showPlayer resets and re-initialises
        // it.
        mPlayer?.closePlayer()
    }

    override fun updateView() {
        refreshController.refreshBegin()
    }

    override fun showCollectListDialog(questionCollectRequest: QuestionCollectRequest, position: Int) {
        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }
        // A repeatLearnJoin value of 1 means the question is already in review.
        tagDialogFragment?.hadJoinReview = questionCollectRequest.repeatLearnJoin == 1
        tagDialogFragment?.setSubjectId(questionCollectRequest.subjectId)?.show(supportFragmentManager)
        // On submit, the dialog is dismissed and the chosen tags are copied into the request. The
        // category list has one sortId, and the same list instance goes to both the request and
        // answerDto. Wrong reasons become labels stamped with the current time, and a null reason
        // list leaves wrongLabelDto null. The review flag is written back as 1 or 0 before the
        // presenter sends the request.
        tagDialogFragment?.submitCallBack = { cacheTagBean ->
            tagDialogFragment?.dismiss()
            questionCollectRequest.masteryId = cacheTagBean.mastery
            val categoryIdList = mutableListOf(cacheTagBean.sortId)
            questionCollectRequest.categoryIdList = categoryIdList
            questionCollectRequest.answerDto?.categoryIdList = categoryIdList
            questionCollectRequest.wrongLabelDto = (cacheTagBean.wrongReasonList?.map {
                WrongLabel(
                    label = it,
                    updateTime = System.currentTimeMillis()
                )
            })
            questionCollectRequest.repeatLearnJoin = if (cacheTagBean.isAddReview) 1 else 0
            examPresenter.collectQuestion(questionCollectRequest, position)
        }
    }

    override fun onCollectSuccess(position: Int, collect: Boolean) {
        if (collect) {
            showToast("题目收藏成功")
        } else {
            showToast("题目取消收藏成功")
        }
        // The toast is shown even if the row no longer exists. The row is then redrawn with the
        // new collected flag.
        val bean = adapter.getItem(position) ?: return
        bean.isCollected = collect
        adapter.notifyItemChanged(position)
    }

    // Draws one ImageView per character, and only the first character uses the first-position
    // image. "95.5" gives four images, and a missing image falls back to resource 0.
    fun updateScore(score: String) {
        var score = score
        // The length check keeps short strings intact, while "95.0" becomes "95" and "0.0" becomes
        // "0".
        if (score.length > 2 && score.endsWith(".0")) {
            score = score.substring(0, score.length - 2)
        }

        // Old digits are removed so that repeated calls do not stack images.
        scoreImages.removeAllViews()
        for (i in 0 until score.length) {
            val imageView = ImageView(context)
            scoreImages.addView(imageView)
            val c = score[i]
            imageView.setImageResource(
                if (i == 0) {
                    ScoreUtil.getItem(c.toString(), true)
                } else {
                    ScoreUtil.getItem(c.toString(), false)
                } ?: 0
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwards the pause to the presenter.
        examPresenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Forwards the resume to the presenter.
        examPresenter.onResume()
    }

}
