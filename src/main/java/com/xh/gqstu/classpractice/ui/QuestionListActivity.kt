/*
 * Shows a refreshable list of exam questions and hands user actions on them to
 * QuestionListPresenter, which reports back through the IQuestionListView methods here. A
 * pull-down refresh asks the presenter for exam details, and refreshComplete then shows or hides
 * the empty-state layout. Taps on child views inside a row are dispatched by an integer id to
 * seven actions: micro-lecture, listening, wrong-marking, random practice, recommendation,
 * favourite and note. Results return through onCollectSuccess and actionSuccess, which update the
 * adapter item in place. The audio player and the tag dialog are each created once and then
 * reused.
 */
package com.xh.gqstu.classpractice.ui

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.IListAdapter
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
import com.xh.gqstu.classpractice.adapter.QuestionAdapter
import com.xh.gqstu.classpractice.contract.IQuestionList
import com.xh.gqstu.classpractice.presenter.QuestionListPresenter
import com.xh.gqstu.classpractice.widget.WrongPopupWindow
import com.xh.gqstu.offline.dialogfragment.TagDialogFragment
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil

/**
 * 题目列表
 */
class QuestionListActivity : BaseRefreshRecyclerListActivity<ExamQuestionBean>(),
  IQuestionList.IQuestionListView {
  /**
   * Created by the first showPlayer call, reused for every later clip, and closed in onStop.
   */
  private var mPlayer: AccessoryPlayer? = null

  /**
   * Reused across calls, so showCollectListDialog replaces its submitCallBack and review flag
   * every time it opens.
   */
  private var tagDialogFragment: TagDialogFragment? = null

  override fun initPresenter(): QuestionListPresenter {
    return QuestionListPresenter()
  }

  override fun getLayoutResId(): Int {
    return R.layout.activity_question_list
  }

  /**
   * Switches the list between wrong questions only (changeExam(true)) and all questions
   * (changeExam(false)); any other position is ignored.
   */
  private val popupWindow: WrongPopupWindow by lazy{ WrongPopupWindow(this, false) }
  /**
   * 2dp converted to pixels once; each item adds this much on its inner sides, so two neighbouring
   * items leave a gap of two dividers.
   */
  private val divider by lazy { dp2px(2f) }

  override fun createAdapter(): IListAdapter<ExamQuestionBean> {
    return adapter
  }

  /**
   * createAdapter returns this same instance, so the base list and the click handlers below share
   * one adapter.
   */
  private val adapter by lazy{ QuestionAdapter(this) }

  override fun initView() {
    super.initView()
    TextViewAdaptationUtil.setIsNewVersion(true)
    popupWindow.onItemClickListener = { position ->
      if (position == WrongPopupWindow.WRONG) {
        (presenter as QuestionListPresenter).changeExam(true)
      } else if (position == WrongPopupWindow.ALL) {
        (presenter as QuestionListPresenter).changeExam(false)
      }
    }
    // Loading starts only when the user pulls down or when updateView calls refreshBegin.
    refreshController.autoPullDownRefresh = false
    //自定义divider
    refreshController.contentView.layoutManager = LinearLayoutManager(context)
    refreshController.contentView.addItemDecoration(object : RecyclerView.ItemDecoration() {
      override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        val itemNums = refreshController.contentView.adapter?.itemCount ?: 0
        // Example with 3 items: position 0 gets a bottom offset, position 1 gets top and bottom,
        // and position 2 gets a top offset only. A single item gets no offsets.
        if (pos == 0 && itemNums != 1) {
          outRect.bottom = divider
        } else if (pos != 0 && pos == itemNums - 1) {
          outRect.top = divider
        } else if (pos != 0) {
          outRect.bottom = divider
          outRect.top = divider
        }
      }
    })
  }

  override fun initListener() {
    super.initListener()
    // The same icon opens the popup, anchored on the tapped view, or closes it if it is already
    // showing.
    findViewById<ImageView>(R.id.change).shakeClickNoMsg { view ->
      if (popupWindow.isShowing) {
        popupWindow.dismiss()
      } else {
        popupWindow.show(view)
      }
    }
    findViewById<ImageView>(R.id.xueqing).shakeClickNoMsg {
      // Requires the presenter to hold an exam id, which initBundle reads from the intent; a null
      // id throws here.
      val examId = (presenter as QuestionListPresenter).examId!!
      AppRouter.nextWeb(context, examId, (presenter as QuestionListPresenter).subjectId)
    }
    // The callback receives the row index, an action id and an extra objectId whose meaning
    // depends on the action. If the index has no item, the click is ignored.
    adapter.setOnItemChildViewClickListener { view, index, id, objectId ->
      val item = adapter.getItem(index)?: return@setOnItemChildViewClickListener
      when (id) {
        //微课
        2 -> {
          item.questionId.let {
            // The lecture dialog opens only when the question id is non-empty and the subscription
            // check passes.
            if (!it.isNullOrEmpty() && SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
              val lectureDialogFragment = MicroLectureDialogFragment.newInstance(it)
              lectureDialogFragment.show(supportFragmentManager)
            }
          }
        }
        //听力
        3 -> (presenter as QuestionListPresenter).onListeningClick(objectId.toString())
        //标记错题
        5 -> (presenter as QuestionListPresenter).clickCollect(item,index)
        //随机一题
        10 ->{

          // Passes the whole current list with the tapped index; the presenter builds the redo
          // list and calls startAnswerQuestionActivity.
          if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()){

            (presenter as QuestionListPresenter).getAnswerQuestionStartParams(index, adapter.list)
          }
        }
        //推荐
        11 -> {
          showProgress()
          // A non-null objectId is cast to ExamQuestionBean and takes the row item's place; an
          // object of any other type throws here.
          val bean = if (objectId != null) objectId as ExamQuestionBean else item
          // The progress indicator started above is hidden on both the success path and the error
          // path.
          NetworkApiFactoryImpl.getInstance().commonApi.recommendV2(bean.result, bean.questionId,object : AbstractOnApiListener<RecommendResponse>(){
            override fun onSuccess(data: RecommendResponse) {
              hideProgress()
              // A null or empty id list shows a "no more" toast and does not navigate.
              if (data.questionIds == null || data.questionIds.size == 0) {
                showToast("没有更多了")
              } else {
                AppRouter.nextRecommendDoQuestion(context,data, bean.subjectId, bean.questionId)
              }
            }
            // This bean is the failure bean and shadows the question bean outside.
            override fun onError(bean: RequestFailBean?) {
              hideProgress()
              httpFailed(bean)
            }
          })
        }
        //收藏
        14 ->(presenter as QuestionListPresenter).saveOrCancel(1, item.questionId, index)
        //笔记
        15 ->(presenter as QuestionListPresenter).saveOrCancel(2, item.questionId, index)
      }
    }
    //下拉刷新
    setOnRefreshListener {
      (presenter as QuestionListPresenter).getExamDetail()
    }
  }

  override fun initData() {
    super.initData()
    (presenter as QuestionListPresenter).initBundle(intent)
  }

  override fun showView(name: String) {
    titleText.text = name
  }

  override fun onError(failBean: RequestFailBean?, customError: String?) {
    // A custom message takes priority: it is toasted and ends the refresh. Otherwise the message
    // comes from failBean and httpFailed handles the failure.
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
      mPlayer =
          AccessoryPlayer()
    }
    // Reset and reconfigure the one shared player for the new path before toggling playback.
    mPlayer?.reset()?.initView(context)?.setParams(localPath)?.show()
    mPlayer?.playOrPause()
  }

  override fun isPlayerPlaying(): Boolean = mPlayer?.isPlaying == true

  override fun stopPlayer() {
    mPlayer?.stop()
  }

  override fun onStop() {
    super.onStop()
    // Closes the player so audio stops once the activity is no longer visible.
    mPlayer?.closePlayer()
  }

  override fun updateView() {
    refreshController.refreshBegin()
  }

  override fun showCollectListDialog(questionCollectRequest: QuestionCollectRequest, position: Int) {

      if (tagDialogFragment == null) {
      tagDialogFragment = TagDialogFragment()
    }

    // repeatLearnJoin == 1 presets the dialog's "joined review" state.
    tagDialogFragment?.hadJoinReview = questionCollectRequest.repeatLearnJoin == 1
    tagDialogFragment?.setSubjectId(questionCollectRequest.subjectId)?.show(supportFragmentManager)
    // On submit, the dialog's choices are written into the same request: mastery, a one-element
    // category list set on both the request and its answerDto, each wrong reason stamped with the
    // current time, and the review flag as 1 or 0. The request then goes back to the presenter
    // with the original position.
    tagDialogFragment?.submitCallBack = { bean ->
      tagDialogFragment?.dismiss()
      questionCollectRequest.masteryId = bean.mastery
      bean.sortId.let {
        val categoryIdList = mutableListOf(it)
        questionCollectRequest.categoryIdList = categoryIdList
        questionCollectRequest.answerDto?.categoryIdList = categoryIdList
      }
      questionCollectRequest.wrongLabelDto = bean.wrongReasonList?.map {
        WrongLabel(it, System.currentTimeMillis())
      }
      questionCollectRequest.repeatLearnJoin = if(bean.isAddReview)1 else 0
      (presenter as QuestionListPresenter).collectQuestion(questionCollectRequest, position)
    }
  }

  override fun onCollectSuccess(position: Int, collect: Boolean) {
    if(collect){
      showToast("题目收藏成功")
    }else{
      showToast("题目取消收藏成功")
    }
    // If the position no longer maps to an item, the toast still shows but nothing is updated.
    val model = adapter.getItem(position) ?: return
    model.isCollected = collect
    adapter.notifyItemChanged(position)
  }

  override fun onPause() {
    super.onPause()
    (presenter as QuestionListPresenter).onPause()
  }

  override fun onResume() {
    super.onResume()
    (presenter as QuestionListPresenter).onResume()
  }

  override fun startAnswerQuestionActivity(subjectId: Int, questionList: ArrayList<ReDoQuestionBean>, index: Int) {
    AppRouter.nextRedoQuestion(this,subjectId,questionList,index)
  }

  /**
   * A result of 0 means the question was just marked wrong; any other value means the mark was
   * removed. In wrong-only mode an unmarked row is removed instead of refreshed. For example,
   * unmarking the last remaining row leaves zero items, which shows the empty layout.
   */
  override fun actionSuccess(position: Int,result:Int) {
    val model = adapter.getItem(position)?:return
    model.result = result
    if (result != 0) {
      showToast("题目取消错题成功")
      if((presenter as QuestionListPresenter).onlyError){
        adapter.remove(position)
        adapter.notifyItemRemoved(position)
      }else{
        adapter.notifyItemChanged(position)
      }
    } else{
      showToast("题目标记错题成功")
      adapter.notifyItemChanged(position)
    }
    if (adapter.itemCount == 0) {
      findViewById<View>(R.id.layout).visibility = View.VISIBLE
    } else {
      findViewById<View>(R.id.layout).visibility = View.GONE
    }
  }

  /**
   * 空态页面
   */
  override fun refreshComplete(list: MutableList<ExamQuestionBean>?) {
    super.refreshComplete(list)
    // Runs after the base class applies the list; a null or empty list shows the empty-state
    // layout.
    if (list.isNullOrEmpty()) {
      findViewById<View>(R.id.layout).visibility = View.VISIBLE
    } else {
      findViewById<View>(R.id.layout).visibility = View.GONE
    }
  }
}
