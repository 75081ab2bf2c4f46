/*
 * Renders one collected question as a parent question plus numbered child questions, each shown in
 * a QTQuestionView that loads asynchronously. setQuestionList resets the shared state (completion
 * counter, success flag, bound flag), prepares each question's scene, and binds the head, body and
 * tag parts. It then binds the children. Every load completion, or bind failure, bumps one
 * counter. When the count reaches the question total and binding has ended, the annotation
 * handwriting is restored and loadFinishListener is told on the main thread. Set the listener
 * before setQuestionList, and call releaseAllResource to free the question views.
 */
package com.xh.gqstu.collectedquestions.view

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xh.common.adapter.TagAdapter
import com.xh.common.app.AppManager
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.utils.FileUtils
import com.xh.common.utils.QuestionUtils
import com.xh.common.utils.ViewUtils
import com.xh.common.widget.FlowTagView
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion
import com.telvitia.scene.SceneFactory
import com.pelnotor.xh_handwriting.HandWritingView
import com.pelnotor.xh_handwriting.HandWritingViewHelper
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.min

/**
 * 错题View
 *
 */
class QuestionViewItemOfStagger(val parent: ViewGroup) {
  val contentView: View
  /**
   * Reset to true on each setQuestionList and cleared when any bind throws; the result is passed
   * to the listener.
   */
  private var loadSuccess: Boolean = true
  /**
   * Atomic because completions are counted from load callbacks and from the worker thread started
   * on a bind failure.
   */
  private val loadFinishCount = AtomicInteger(0)
  /**
   * The number of completions the callback waits for before reporting.
   */
  private var questionCount = 0
  private val mainHandler = Handler(Looper.getMainLooper())
  private var parentQuestion: CollectedQuestionBean? = null
  private var sceneFactory: SceneFactory? = null
  private var isYunzuoye: Boolean = false
  private var mTagAdapter: TagAdapter<StudentTagBean>? = null

  interface OnLoadFinishListener {
    fun onLoadFinish(
      staggerQuestionView: QuestionViewItemOfStagger,
      questionBean: CollectedQuestionBean,
      success: Boolean
    )
  }

  init {
    contentView = LayoutInflater.from(parent.context)
        .inflate(R.layout.layout_question_view_stagger, this.parent, false)
  }

  var loadFinishListener: OnLoadFinishListener? = null

  /**
   * Counters are reset before any binding, so completions from this call are measured against this
   * call's questionCount.
   */
  fun setQuestionList(parentQuestion: CollectedQuestionBean) {
    this.parentQuestion = parentQuestion
    isSetQuesFinish = false
    loadFinishCount.set(0)
    loadSuccess = true
    isYunzuoye = CollectedQuestionUtils.parseWithYunzuoyeMode(
        parentQuestion.collectQuestion?.answerDto
    )
    if (isYunzuoye) {
      // getSceneFactory builds the factory only once per instance, so later calls reuse the first
      // collectVersion.
      sceneFactory = getSceneFactory(parentQuestion.collectQuestion?.collectVersion)
    }

    val questions = parentQuestion.qtQuestionList
    // With no questions the method returns before binding, so isSetQuesFinish stays false and the
    // listener is never called.
    if (questions.isNullOrEmpty()) {
      return
    }
    questionCount = questions.size
    // 提前完成部分逻辑的设置
    setQtQuestionScene(parentQuestion)
    // 1、绑定父部分
    bindParent(parentQuestion, questions[0])
    // 2、处理子题（根据父题的set）
    val layoutChildren = contentView.findViewById<LinearLayout>(R.id.layout_questions)
    // The first child is kept; the rest are child items added by an earlier bindChildren and are
    // released before removal so rebinding does not stack them.
    if (layoutChildren.childCount > 1) {
      for (index in 1 until layoutChildren.childCount) {
        layoutChildren.getChildAt(index).findViewById<QTQuestionView>(R.id.qt_question_view)?.release()
      }
      layoutChildren.removeViews(1, layoutChildren.childCount - 1)
    }
    if (questions.size > 1) {
      // 移除第一个(父题)后，其他为子题
      val sonQuestionList = ArrayList(questions)
      sonQuestionList.removeAt(0)
      bindChildren(sonQuestionList)
    }
    // 完成绑定
    this.isSetQuesFinish = true
  }

  /**
   * 按是否还原(查看)模式，初始化QTQuestion相关属性
   */
  private fun setQtQuestionScene(question: CollectedQuestionBean) {
    val isYunzuoyeScene =
      CollectedQuestionUtils.parseWithYunzuoyeMode(question.collectQuestion?.answerDto)
    // Only called after the non-empty check in setQuestionList, so the list is non-null there.
    question.qtQuestionList!!.forEach {
      // 云作业提交的数据，不更改其状态
      if (!isYunzuoyeScene) {
        // 有作答数据则设为完成场景，否则设为题库场景
        val hasResult = it.qtQuestionEntity_2.resultDataSparse != null &&
            it.qtQuestionEntity_2.resultDataSparse.size() > 0
        if (hasResult) {
          QuestionUtils.setQtQuestionToFinishScene(it)
        } else {
          QuestionUtils.setQtQuestionToQuestionBankScene(it)
        }
      }
      // 是否查看解析、判断题答案的设置
      it.isShowAnswer = !question.isCloseAnswer
    }
  }

  /**
   * 标记是否数据已经设置
   */
  @Volatile
  private var isSetQuesFinish = false

  /**
   * 绑定父题的方法
   */
  private fun bindParent(questionBean: CollectedQuestionBean, question: QTQuestion) {
    // 顶部部分设置
    setQuestionHead(questionBean)
    // qt部分数据设置
    val questionView = contentView.findViewById<QTQuestionView>(R.id.qt_question)
    bindQtQuestion(question, questionView)
    // 底部部分设置
    setQuestionBottom(questionBean.tagRelationBeans)
  }

  private fun setQuestionHead(questionBean: CollectedQuestionBean) {
    contentView.findViewById<TextView>(R.id.tv_question_type).text =
        "${questionBean.questionUserTypeString}"
    contentView.findViewById<ImageView>(R.id.iv_micro_lecture).visibility =
        if (questionBean.hasMicroLecture) View.VISIBLE else View.GONE
    contentView.findViewById<ImageView>(R.id.iv_more_menu).visibility = View.GONE
  }

  private fun setQuestionBottom(
    tagRelationBeans: List<StudentTagBean>?
  ) {
    if (tagRelationBeans.isNullOrEmpty()) {
      // INVISIBLE rather than GONE, so the tag row keeps its space when there are no tags.
      contentView.findViewById<FlowTagView>(R.id.flow_tag_view).visibility = View.INVISIBLE
      return
    } else {
      contentView.findViewById<FlowTagView>(R.id.flow_tag_view).visibility = View.VISIBLE
    }
    // The adapter is created once and refilled on later binds.
    if (mTagAdapter == null) {
      // 标签
      mTagAdapter = TagAdapter()
    }
    contentView.findViewById<FlowTagView>(R.id.flow_tag_view).adapter = mTagAdapter
    mTagAdapter?.clearAndAddAll(tagRelationBeans)
  }

  /**
   * Each completion increments the counter. With 3 questions, the third call passes the check. It
   * waits for binding to end and then posts the report to the main thread. Because the check is
   * >=, any further completions would report again.
   */
  private val mStemViewLoadFinishListener = QTQuestionView.IQTQuestionAsyncLoadFinishedListener {
    if (loadFinishCount.incrementAndGet() >= questionCount) {
      // Completions can arrive before setQuestionList has finished binding; this polls every 20 ms
      // on the calling thread until it has.
      while (!isSetQuesFinish) Thread.sleep(20)
      mainHandler.post {
        if (parentQuestion != null) {
          setAnnotationHandWrite(parentQuestion!!)
        }
        loadFinishListener?.onLoadFinish(this, parentQuestion!!, loadSuccess)
      }
    }
  }

  private fun bindQtQuestion(question: QTQuestion, questionView: QTQuestionView) {
    // The listener is attached before setQuestion so a completion raised during loading is still
    // counted.
    questionView.setQuestionAsyncLoadFinishedListener(mStemViewLoadFinishListener)
    try {
      if (isYunzuoye && sceneFactory != null) {
        questionView.setQuestion(question, sceneFactory!!)
      } else {
        questionView.setQuestion(question)
      }
      measureAsync(questionView)
    } catch (e: Exception) {
      e.printStackTrace()
      // 加载失败的画，设置加载结果标记
      loadSuccess = false
      // A failed bind still counts as one completion, from a new thread, so the total can reach
      // questionCount and the listener still fires with loadSuccess false.
      thread {
        mStemViewLoadFinishListener.onQTQuestionAsyncLoadFinished(questionView)
      }
    }
  }

  protected fun getSceneFactory(collectVersion: Int?): SceneFactory? {
    if (sceneFactory == null) {
      // Locking on the SceneFactory class serialises construction across instances; the null check
      // itself sits outside the lock.
      synchronized(SceneFactory::class.java) {
        // 初始化
        sceneFactory = SceneFactory(collectVersion)
      }
    }
    return sceneFactory
  }


  private fun bindChildren(sonQuestionList: List<QTQuestion>) {
    var i = 0
    sonQuestionList.forEach {
      ++i
      // Inflated against parent for layout params but not attached; it is added to
      // layout_questions below.
      val view = LayoutInflater.from(parent.context)
          .inflate(R.layout.item_child_question, parent, false)
      view.findViewById<TextView>(R.id.tv_question_type).text = "$i"
      val questionView = view.findViewById<QTQuestionView>(R.id.qt_question_view)
      bindQtQuestion(it, questionView)
      contentView.findViewById<LinearLayout>(R.id.layout_questions).addView(view)
    }
  }


  private fun setAnnotationHandWrite(questionBean: CollectedQuestionBean) {
    // Returns silently when there is no annotation URL or no local file for it.
    val path = questionBean.collectQuestion?.answerDto?.annotationUrl ?: return
    val localFile = FileUtils.getAnswerFileSavePath(path)
    val file = File(localFile)
    if (!file.exists()) {
      return
    }
    val annotationPic = FileUtils.readFromFile(file)
    // 获取屏幕宽高，手写条重新配置
    val resultView = contentView
    val wh = ViewUtils.getScreenSize(resultView.context)
    val currentWidth = wh.first
    // The content is measured at screen width with unbounded height to get its natural height.
    resultView.measure(
        View.MeasureSpec.makeMeasureSpec(currentWidth, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    // 高度取内容高度与批注高度的较大值，且不超过屏幕高度
    val maxHeight = wh.second
    // A missing height falls back to 0, so the content height decides.
    val maxA = HandWritingViewHelper.getWidthAndHeight(annotationPic)?.get("height") ?: 0
    val maxB = resultView.measuredHeight
    // The handwriting layer is as tall as the larger of the annotation and the content, capped at
    // screen height. For example, annotation 1500, content 1200 and screen 1920 give 1500; an
    // annotation of 2500 is capped at 1920.
    val screenMax = max(maxA, maxB)
    val screenMin = min(maxHeight, screenMax)
    val measureWidth = View.MeasureSpec.makeMeasureSpec(currentWidth, View.MeasureSpec.EXACTLY)
    val measureHeight = View.MeasureSpec.makeMeasureSpec(screenMin, View.MeasureSpec.EXACTLY)
    resultView.findViewById<HandWritingView>(R.id.hand_writing_view)
        .measure(measureWidth, measureHeight)
    resultView.findViewById<HandWritingView>(R.id.hand_writing_view)
        .layout(
            0, 0, resultView.findViewById<HandWritingView>(R.id.hand_writing_view).measuredWidth,
            resultView.findViewById<HandWritingView>(R.id.hand_writing_view).measuredHeight
        )
    // 设置本地文件
    resultView.findViewById<HandWritingView>(R.id.hand_writing_view)
        .restoreToImage(annotationPic)
  }

  /**
   * 按屏幕宽度测量并布局题目View，失败时退出应用
   */
  fun measureAsync(qtQuestionView: QTQuestionView) {
    // Runs synchronously on the calling thread despite its name.
    try {
      // 固定宽度，无限高度
      val currentWidth = ViewUtils.getScreenSize(qtQuestionView.context).first
      qtQuestionView.measure(
          View.MeasureSpec.makeMeasureSpec(currentWidth, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
      )
      qtQuestionView.layout(
          0, 0, qtQuestionView.measuredWidth, qtQuestionView.measuredHeight
      )
    } catch (e: Exception) {
      e.printStackTrace()
      AppManager.appExit()
    }
  }

  fun releaseAllResource() {
    // Direct children that are QTQuestionView, and QTQuestionViews wrapped in child layouts, get
    // release(). Afterwards every child view is removed, including index 0.
    for (index in 0 until contentView.findViewById<LinearLayout>(R.id.layout_questions).childCount) {
      val temp = contentView.findViewById<LinearLayout>(R.id.layout_questions).getChildAt(index)
      if (temp is QTQuestionView) {
        temp.release()
      } else {
        temp.findViewById<QTQuestionView>(R.id.qt_question_view)?.release()
      }
    }
    contentView.findViewById<LinearLayout>(R.id.layout_questions).removeAllViews()
  }
}
