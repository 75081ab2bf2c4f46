/*
 * Loads one page of questions for a hand-in screen, taking collected questions from the
 * wrong-question model when type is 1 and offline questions otherwise. On the collected path the
 * page is queried and its answer files are downloaded. Then, on an IO thread, each question is
 * numbered, its content is bound, and the questions with no big bitmap yet are gathered. Those
 * questions are loaded into the view's stagger item on the main thread. Each load-finish callback
 * renders the content view to a JPEG, saves it and counts the completion, and the last one posts
 * the stored finish callback that hands the whole page to the view.
 */
package com.xh.gqstu.qaroom.presenter

import android.os.Handler
import android.os.Looper
import android.view.View

import com.xh.android.bean.RequestFailBean
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.ResourceDownloadManager
import com.xh.gqstu.collectedquestions.model.ICollectedWrongQuestionModel
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.model.impl.CollectedWrongQuestionModel
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfStagger
import com.xh.gqstu.collectedquestions.view.QuestionViewThumbGenerator
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.offline.model.OffLineModel
import com.xh.gqstu.qaroom.contract.QARoomHandInContract
import com.xh.gqstu.questiondetail.utils.DetailQuestionUtils
import com.xh.questiontype.bean.QTQuestion
import com.xh.xhcore.common.http.strategy.LogUtils

import java.util.concurrent.atomic.AtomicInteger

class QARoomHandInPresenter : QARoomHandInContract.IQARoomHandInPresenter<QARoomHandInContract.IQARoomHandInView>() {

    private val tag = QARoomHandInPresenter::class.java.simpleName
    val subjectId = 2
    private val mModel: ICollectedWrongQuestionModel = CollectedWrongQuestionModel(subjectId)
    val model = OffLineModel(subjectId)
    /**
     * Set by onRefresh and read with !! in refreshStaggerData, so onRefresh must run before any
     * data is delivered.
     */
    private var pageIndex: Int? = null
    @Volatile
    private var curQuestionIndex = 1
    @Volatile
    private var generateBitmapTaskCount = 0
    /**
     * Counts load-finish callbacks for the current batch and is set back to 0 once the batch is
     * complete.
     */
    private val finishedTaskCount = AtomicInteger(0)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Stored before the views are loaded and posted to the main thread after the last callback of
     * the batch.
     */
    private var functionCallOnFinish: (() -> Unit)? = null

    /**
     * Selects the data source: 1 means collected wrong questions, any other value means offline
     * questions.
     */
    var type = 1

    override fun onRefresh(pageIndex: Int) {
        this.pageIndex = pageIndex
        if (1 == type) {
            val selectionsBean = SelectionsBean()
            selectionsBean.subjectId = subjectId
            selectionsBean.sortBean = SortBean()

            mModel.queryQuestions(true, pageIndex, selectionsBean, object : CollectedWrongQuestionModel.DataCallback {
                override fun onSuccess(questionList: MutableList<CollectedQuestionBean>) {
                    downloadAnswerFiles(questionList)
                }

                override fun onError(failBean: RequestFailBean?, customError: String?) {
                    mView?.onError(failBean, customError)
                }
            })
        } else {
            val selectionsBean = OffLineSelectionsBean()
            selectionsBean.subjectId = subjectId
            selectionsBean.sortBean = SortBean()
            model.getDataByPageNum(selectionsBean, pageIndex, object : OffLineModel.DataCallBack {
                override fun successData(dataList: List<OffLineQuestion>?) {

                    // Offline items always arrive unchecked, and a null list becomes an empty list
                    // for the view.
                    dataList?.forEach {
                        it.isChecked = false
                    }

                    mView?.bindData(dataList ?: arrayListOf())
                }

            })
        }

    }

    private fun downloadAnswerFiles(dataList: MutableList<CollectedQuestionBean>) {
        mModel.downloadAnswerFiles(dataList, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onSuccess(path: String?) {
                // Building the stagger data waits until the answer files have been downloaded
                // successfully.
                buildCollectedQuestionBeanListForStagger(dataList)
            }

            override fun onError(e: Throwable?) {
                mView?.onError(null, e?.message ?: "答案文件下载失败")
            }

            override fun hideProgress() {
            }

            override fun showProgress(vararg args: String) {
            }
        })
    }

    /**
     * 构建Stagger布局用的数据
     */
    private fun buildCollectedQuestionBeanListForStagger(questionList: MutableList<CollectedQuestionBean>) {
        RxBusinessHelper.runIo {
            // Only the first page restarts numbering, so later pages continue from the previous
            // page's last index.
            if (pageIndex != null && pageIndex!! == 1) {
                curQuestionIndex = 1
            }
            val generateBitmapQuestions = arrayListOf<CollectedQuestionBean>()
            questionList.forEach { item ->
                item.index = curQuestionIndex++
                bindQuestionContent(item)
                // Only questions without a cached bitmap path are rendered, and a question whose
                // collectQuestion is null is skipped here. Every question is still in questionList
                // and is delivered either way.
                if (item.bigBitmapPath.isNullOrEmpty()) {
                    item.collectQuestion?.also { cq ->
                        val answerDtoBean = cq.answerDto
                        val isYunZuoYe = isYunzuoye(answerDtoBean)
                        val qtQuestions = getQtQuestions(isYunZuoYe, cq)
                        item.qtQuestionList = qtQuestions
                        generateBitmapQuestions.add(item)
                    }
                }
            }

            // With nothing to render, the page is delivered at once. Otherwise the count and
            // finish callback are set before the views are posted, so callbacks compare against
            // this batch's size.
            if (generateBitmapQuestions.isEmpty()) {
                refreshStaggerData(questionList)
            } else {
                generateBitmapTaskCount = generateBitmapQuestions.size
                functionCallOnFinish = {
                    refreshStaggerData(questionList)
                }
                setQuestionsToStaggerView(generateBitmapQuestions)
            }
        }
    }

    /**
     * 绑定子题内容
     */
    private fun bindQuestionContent(questionBean: CollectedQuestionBean) {
        val questionId = questionBean.questionId
        mModel.queryQuestionById(questionId, questionBean)
    }

    private fun isYunzuoye(answerDtoBean: AnswerDtoBean): Boolean {
        return CollectedQuestionUtils.parseWithYunzuoyeMode(answerDtoBean)
    }

    private fun getQtQuestions(isYunZuoYe: Boolean, parentCollectQuestion: CollectQuestion
    ): List<QTQuestion> {
        // Yunzuoye-mode answers take their sub-question list from the detail utils; other answers
        // build it with the tizhou builder.
        return if (isYunZuoYe) {
            DetailQuestionUtils.getQTQuestionList(parentCollectQuestion)
        } else {
            CollectedQuestionUtils.buildQtQuestionListOfTizhou(parentCollectQuestion,
                    true)
        }
    }

    private val loadFinishListener = object : QuestionViewItemOfStagger.OnLoadFinishListener {
        override fun onLoadFinish(staggerQuestionView: QuestionViewItemOfStagger, questionBean: CollectedQuestionBean, success: Boolean) {
            LogUtils.d(tag, "题目加载完成, questionId: ${questionBean.questionId}, success: $success")
            onQuestionViewLoadFinish(staggerQuestionView, questionBean, success)
        }

    }

    internal fun refreshStaggerData(questionList: MutableList<CollectedQuestionBean>) {
        RxBusinessHelper.runMain {
            mView?.refreshDataList(pageIndex!!, questionList)
        }
    }

    private fun setQuestionsToStaggerView(generateBitmapQuestions: ArrayList<CollectedQuestionBean>) {
        // Called from the IO block; the views are loaded on the main thread.
        handler.post {
            // The same stagger item is reused for every queued question, and each setQuestionList
            // gets the shared finish listener.
            generateBitmapQuestions.forEach {
                mView?.staggerQuestionViewItem?.apply {
                    loadFinishListener = this@QARoomHandInPresenter.loadFinishListener
                    setQuestionList(it)
                }
            }
        }
    }

    /**
     * Stagger用的CollectedQuestionBean加载完成
     */
    @Synchronized
    private fun onQuestionViewLoadFinish(staggerQuestionView: QuestionViewItemOfStagger,
                                         questionBean: CollectedQuestionBean, success: Boolean
    ) {
        // Synchronized so that bitmap saving and counting from several callbacks run one at a
        // time. The content view is rendered before releaseAllResource is called on the item.
        val questionView = staggerQuestionView.contentView
        generateQuestionBitmap(questionView, questionBean, success)
        staggerQuestionView.releaseAllResource()

        val existingCount = finishedTaskCount.incrementAndGet()
        // Failed loads also count, so the page is still delivered. With 3 queued questions, the
        // third callback sees 3 >= 3, resets the counter and posts the finish callback.
        if (existingCount >= generateBitmapTaskCount) {
            finishedTaskCount.set(0)
            handler.post {
                functionCallOnFinish?.invoke()
            }
        }
    }

    private fun generateQuestionBitmap(questionView: View, questionBean: CollectedQuestionBean, success: Boolean) {
        // A failed load leaves bigBitmapPath unset, so the question is queued for rendering again
        // on a later refresh.
        if (!success) {
            return
        }
        val collectQuestion = questionBean.collectQuestion!!
        // The name holds id, scene, isCloseAnswer and updateTime, so a change in any of them
        // yields a new file, for example "42-1-false-100-big.jpg".
        val bigBitmapName = "${questionBean.questionId}-${collectQuestion.scene}-" +
                "${questionBean.isCloseAnswer}-${collectQuestion.updateTime}-big.jpg"
        val bigBitmap = QuestionViewThumbGenerator.generateQuestionBitmap(questionView, 1F)
        val imagePath = mModel.saveBitmapAsFile(bigBitmapName, bigBitmap)
        // The bitmap is recycled only after it is saved, and its saved path is what later
        // refreshes check.
        bigBitmap.recycle()
        questionBean.bigBitmapPath = imagePath
    }
}
