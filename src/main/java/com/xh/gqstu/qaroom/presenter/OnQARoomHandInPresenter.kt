/*
 * Loads one page of collected questions for a Q&A room hand-in screen, downloads their answer
 * files, renders a thumbnail bitmap for each question that lacks one, and then gives the page to
 * the view; it also submits the chosen questions. onRefresh queries the model, and on success
 * downloadAnswerFiles runs. On its success, buildCollectedQuestionBeanListForStagger numbers the
 * questions on an IO thread and passes any that need a bitmap to the view's stagger item on the
 * main thread. Each load-finish callback saves one bitmap and bumps a shared counter, and when the
 * counter reaches generateBitmapTaskCount the stored functionCallOnFinish closure is posted to the
 * main looper and refreshes the view.
 */
package com.xh.gqstu.qaroom.presenter

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.xh.android.bean.RequestFailBean
import com.xh.common.base.BaseResBean
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.util.ContextMessage
import com.xh.gqstu.collectedquestions.model.ICollectedWrongQuestionModel
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.model.impl.CollectedWrongQuestionModel
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfStagger
import com.xh.gqstu.collectedquestions.view.QuestionViewThumbGenerator
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.qaroom.contract.OnQARoomHandInContract
import com.xh.gqstu.qaroom.model.UpLoadModel
import com.xh.gqstu.questiondetail.utils.DetailQuestionUtils
import com.xh.questiontype.bean.QTQuestion
import com.xh.wronganswer.base.CommonConstant
import com.xh.xhcore.common.http.strategy.LogUtils
import com.zalnerex.provider.utils.JsonUtil
import java.util.concurrent.atomic.AtomicInteger

class OnQARoomHandInPresenter : OnQARoomHandInContract.IQARoomHandInPresenter<OnQARoomHandInContract.IQARoomHandInView>() {

    private val tag = "OnQARoomHandInPresenter"
    var subjectId: Int = 2

    var qaRoomId: Long = 1L

    var taskId: Long = 1L

    var questionNum: Int = 0

    private val mModel: ICollectedWrongQuestionModel = CollectedWrongQuestionModel(2)

    /**
     * Running 1-based question number across pages; it is reset only when page 1 loads, so a
     * second page of ten questions after a first page of ten starts at 11.
     */
    @Volatile
    private var curQuestionIndex = 1

    /**
     * 完成的生成题目bitmap的任务数
     */
    private var finishedTaskCount = AtomicInteger(0)

    /**
     * 生成bitmap的任务个数
     */
    @Volatile
    private var generateBitmapTaskCount = 0

    /**
     * Stays null until onRefresh sets it; refreshStaggerData force-unwraps it, so onRefresh must
     * run before any refresh.
     */
    private var pageIndex: Int? = null

    var sortBean: SortBean = SortBean()

    /**
     * Each key falls back to the current value, so a missing key or null bundle keeps the earlier
     * value for these numbers; subjectId and sortBean then feed the query built in onRefresh.
     */
    fun init(bundle: Bundle?) {
        subjectId = bundle?.getInt("SUBJECTID", subjectId) ?: subjectId
        qaRoomId = bundle?.getLong("QAROOMID", qaRoomId) ?: qaRoomId
        taskId = bundle?.getLong("TASKID", taskId) ?: taskId
        questionNum = bundle?.getInt("QUESTIONNUM", questionNum) ?: questionNum
        sortBean = bundle?.getSerializable("SORTBEAN") as SortBean
    }

    override fun onRefresh(pageIndex: Int) {
        // Saved both for the index reset on page 1 and for the page number reported back to the
        // view.
        this.pageIndex = pageIndex
        val selectionData = SelectionsBean()
        selectionData.subjectId = subjectId
        selectionData.sortBean = sortBean
        mModel.queryQuestions(true, pageIndex, selectionData, object : CollectedWrongQuestionModel.DataCallback {
            override fun onSuccess(questionList: MutableList<CollectedQuestionBean>) {
                downloadAnswerFiles(questionList)
            }

            override fun onError(failBean: RequestFailBean?, customError: String?) {
                mView?.onError(failBean, customError)
            }
        })
    }

    /**
     * 下载数据源中题目的答案文件
     */
    private fun downloadAnswerFiles(dataList: List<CollectedQuestionBean>) {
        // Only after the answer files have downloaded does the page move on to numbering and
        // thumbnails; a failure is reported with a null fail bean and a fallback message, and the
        // progress hooks do nothing.
        mModel.downloadAnswerFiles(dataList, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onSuccess(path: String?) {
                buildCollectedQuestionBeanListForStagger(dataList)
            }

            override fun onError(e: Throwable?) {
                mView?.onError(null, e?.message ?: "答案文件下载失败")
            }

            override fun showProgress(vararg args: String?) {
            }

            override fun hideProgress() {
            }
        })
    }

    /**
     * Replaced on every page that needs thumbnails with a closure over that page's list, and run
     * once all of that page's bitmap tasks have reported.
     */
    private var functionCallOnFinish: (() -> Unit)? = null

    private fun buildCollectedQuestionBeanListForStagger(questionList: List<CollectedQuestionBean>) {
        RxBusinessHelper.runIo {
            //初始化curQuestionIndex
            if (pageIndex == 1) {
                curQuestionIndex = 1
            }
            //筛出需要生成缩略图的题目
            val generateBitmapQuestions = ArrayList<CollectedQuestionBean>()
            // Every question gets the next index and has its content bound through
            // queryQuestionById before the thumbnail check.
            questionList.forEach { questionBean ->
                questionBean.index = curQuestionIndex++
                bindQuestionContent(questionBean)
                // Only questions with no saved bigBitmapPath and a non-null collectQuestion are
                // queued; the rest go to the view as they are.
                if (questionBean.bigBitmapPath.isNullOrEmpty()) {
                    questionBean.collectQuestion?.let { parentCollectQuestion ->
                        val ansDto = parentCollectQuestion.answerDto
                        val isYunzuoye = isYunzuoye(ansDto)
                        questionBean.qtQuestionList = getQtQuestions(isYunzuoye, parentCollectQuestion)
                        generateBitmapQuestions.add(questionBean)
                    }
                }
            }
            // With nothing to render, the page is shown straight away without waiting for any
            // callback.
            if (generateBitmapQuestions.isEmpty()) {
                refreshStaggerData(questionList)
            } else {
                // The target is set before any view is loaded, so the finish counter is compared
                // with this page's total; with 3 queued, the third finish triggers the refresh.
                generateBitmapTaskCount = generateBitmapQuestions.size
                functionCallOnFinish = {
                    refreshStaggerData(questionList)
                }
                //设置题目数据到QuestionViewItemOfStagger
                RxBusinessHelper.runMain { setQuestionsToStaggerView(generateBitmapQuestions) }
            }
        }
    }

    private fun bindQuestionContent(questionBean: CollectedQuestionBean) {
        mModel.queryQuestionById(questionBean.questionId, questionBean)
    }

    private fun isYunzuoye(answerDtoBean: AnswerDtoBean): Boolean {
        return CollectedQuestionUtils.parseWithYunzuoyeMode(answerDtoBean)
    }

    private fun getQtQuestions(isYunZuoYe: Boolean, parentCollectQuestion: CollectQuestion): List<QTQuestion> {
        // Answer data in the yunzuoye mode goes through the detail utility; all other data is
        // built by the tizhou builder with the flag true.
        return if (isYunZuoYe) {
            DetailQuestionUtils.getQTQuestionList(parentCollectQuestion)
        } else {
            CollectedQuestionUtils.buildQtQuestionListOfTizhou(parentCollectQuestion, true)
        }
    }

    internal fun refreshStaggerData(questionList: List<CollectedQuestionBean>) {
        // Always posted to the main thread, since it may be called from the IO block.
        RxBusinessHelper.runMain {
            mView?.refreshDataList(pageIndex!!, questionList)
        }
    }

    private fun setQuestionsToStaggerView(generateBitmapQuestions: ArrayList<CollectedQuestionBean>) {
        // The listener is attached and each queued question is set on the same stagger item, one
        // after another; if the view or its item is null, no question is loaded.
        generateBitmapQuestions.forEach {
            mView?.staggerQuestionViewItem?.let { staggerQuestionView ->
                staggerQuestionView.loadFinishListener = loadFinishListener
                staggerQuestionView.setQuestionList(it)
            }
        }
    }

    /**
     * Bound to the main looper so the finish closure runs on the UI thread, whichever thread
     * reports the last load.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 瀑布流控件题目数据加载完成监听器
     */
    private var loadFinishListener = object : QuestionViewItemOfStagger.OnLoadFinishListener {

        /**
         * @param success 是否成功
         */
        override fun onLoadFinish(staggerQuestionView: QuestionViewItemOfStagger, questionBean: CollectedQuestionBean, success: Boolean) {
            LogUtils.d(tag, "题目加载完成, questionId: ${questionBean.questionId}, success: $success")
            onQuestionViewLoadFinish(staggerQuestionView, questionBean, success)
        }
    }

    /**
     * 瀑布流视图加载题目数据完成后的回调
     * success为false时，不需要生成缩略图
     */
    @Synchronized
    private fun onQuestionViewLoadFinish(staggerQuestionView: QuestionViewItemOfStagger, questionBean: CollectedQuestionBean, success: Boolean) {
        // The bitmap is drawn from contentView before releaseAllResource frees the view, so these
        // two steps must stay in this order; the method is synchronized so that the counter check
        // and reset happen one call at a time.
        val contentView = staggerQuestionView.contentView
        generateQuestionBitmap(contentView, questionBean, success)
        //释放瀑布流视图占用的资源
        staggerQuestionView.releaseAllResource()
        //这里只判断是否全部加载完成，不判断bitmap是否生成成功
        if (finishedTaskCount.incrementAndGet() >= generateBitmapTaskCount) {
            finishedTaskCount.set(0)
            handler.post { functionCallOnFinish?.invoke() }
        }
    }

    /**
     * 生成试题bitmap并持久化
     */
    private fun generateQuestionBitmap(view: View, questionBean: CollectedQuestionBean, success: Boolean) {
        // A failed load leaves bigBitmapPath empty, so the question is shown without a thumbnail
        // and is queued again on a later load.
        if (!success) return
        val parentCollectQuestion = questionBean.collectQuestion!!
        // The name joins questionId, scene, isCloseAnswer and updateTime, so a change to any of
        // them gives a new file, for example 42-3-true-100-big.jpg.
        val bitmapFileName: String = StringBuilder()
                .append(questionBean.questionId)
                .append("-")
                .append(parentCollectQuestion.scene)
                .append("-")
                .append(questionBean.isCloseAnswer)
                .append("-")
                .append(parentCollectQuestion.updateTime)
                .append("-")
                .append("big.jpg")
                .toString()
        val bitmap = QuestionViewThumbGenerator.generateQuestionBitmap(view, 1.0f)
        val fileName = mModel.saveBitmapAsFile(bitmapFileName, bitmap)
        // The bitmap is freed once it has been saved; the stored path makes the check in the build
        // step skip this question next time.
        bitmap.recycle()
        questionBean.bigBitmapPath = fileName
    }

    /**
     * 录入错题题目数据
     */
    override fun recordOnlineQuestion(sources: List<CollectedQuestionBean>) {
        // Sends the room id, the task id and the fixed value 1 together with the chosen questions.
        UpLoadModel.recordOnlineQuestion(qaRoomId, taskId, 1, sources, object : AbstractOnApiListener<String>() {

            override fun onSuccess(response: String?) {
                val baseResBean = JsonUtil.parseJson(response, BaseResBean::class.java)
                // Success needs code 200; any other code, or a response that does not parse, shows
                // the server message as a toast instead.
                if (200 != baseResBean?.code) {
                    mView?.showToast(baseResBean?.msg)
                } else {
                    // The success broadcast and the toast come before the screen closes.
                    ContextMessage.sendMsg(CommonConstant.ACTION_STU_SUBMIT_SUCCESS, "")
                    mView?.showToast("上交成功")
                    mView?.finish()
                }
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.httpFailed(bean)
            }
        })
    }
}
