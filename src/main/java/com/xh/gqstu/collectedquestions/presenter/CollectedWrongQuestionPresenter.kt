/*
 * Backs the screen listing a subject's collected wrong questions, in either a staggered grid with
 * rendered thumbnails or a tiled list. onRefresh asks the model for a page. In staggered mode the
 * answer files are downloaded first, then questions without a cached thumbnail are handed to view
 * items on the main thread. Each item reports back through loadFinishListener, its bitmap is
 * saved, and a counter decides when to push the page to the view. In tiled mode QTQuestion lists
 * are built on an IO thread and delivered with refreshComplete. curQuestionIndex numbers questions
 * across pages and is reset whenever page 1 loads. The presenter also plays listening audio,
 * removes questions from the collection, syncs with the server and builds parameters for redoing
 * questions.
 */
package com.xh.gqstu.collectedquestions.presenter

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.utils.ToastUtils
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.collectedquestions.model.ICollectedWrongQuestionModel
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.model.impl.CollectedWrongQuestionModel
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.collectedquestions.view.ICollectedWrongQuestionsView
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfStagger
import com.xh.gqstu.collectedquestions.view.QuestionViewThumbGenerator
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.questiondetail.utils.DetailQuestionUtils
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.questiontype.bean.QTQuestion
import com.xh.xhcore.common.http.strategy.LogUtils
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicInteger

/**
 * The optional Bundle supplies the subject id; the model is created for that id once, in init.
 */
class CollectedWrongQuestionPresenter(arguments: Bundle?) : BaseRefreshListPresenter<ICollectedWrongQuestionsView>() {
    private val tag = "CollectedWrongQuestionLogTag"
    /**
     * Null only when no Bundle is passed; Bundle.getInt returns 0 for a missing key, and
     * cancelOperation rejects both null and 0.
     */
    val subjectId: Int?
    private val mModel: ICollectedWrongQuestionModel

    // 是否为瀑布流模式, true: 瀑布流模式, false: 平铺列表模式
    var isStaggerMode: Boolean = true
    /**
     * Filter conditions for queries; null until updateSelectionBean is called, and onRefresh
     * copies subjectId into it before each query.
     */
    private var selectionsBean: SelectionsBean? = null
    /**
     * Running display number for the next question, shared by both build paths; written on the IO
     * thread, hence volatile.
     */
    @Volatile
    private var curQuestionIndex: Int = 1
    /**
     * Thumbnail items finished in the current batch; compared against generateBitmapTaskCount and
     * reset to 0 when the batch completes.
     */
    private val finishedTaskCount = AtomicInteger(0)
    @Volatile
    private var generateBitmapTaskCount: Int = 0          // 需要生成的bitmap的个数
    /**
     * Posts functionCallOnFinish onto the main looper, whichever thread reports the last finished
     * item.
     */
    private val handler = Handler(Looper.getMainLooper())   // 在主线程中运行
    private var generateImageTask: Disposable? = null
    /**
     * Page of the most recent onRefresh; refreshStaggerData dereferences it with !!, so a refresh
     * must have started first.
     */
    private var pageIndex: Int? = null
    /**
     * URL of the last listening file downloaded successfully, used to tell a replay from a new
     * track.
     */
    private var mPlayerUrl: String? = null
    /**
     * Deferred refresh for the current thumbnail batch, set before the batch's items are created.
     */
    private var functionCallOnFinish: (() -> Unit)? = null
    /**
     * When true, the next successful updateCollectQuestions refreshes even if the server returned
     * nothing; it is cleared after that refresh.
     */
    private var reload = false

    init {
        subjectId = arguments?.getInt("KEY_SUBJECT_ID")
        mModel = CollectedWrongQuestionModel(subjectId)
    }

    fun setReload(isReload: Boolean) {
        reload = isReload
    }

    /**
     * Synchronized so that the counter check and the bitmap save run one at a time. The bitmap is
     * taken from contentView before the item releases its resources. With 3 tasks, the third call
     * raises the count to 3, which is >= 3, so the count resets and the page refresh is posted.
     * Failed loads still count toward the total.
     */
    @Synchronized
    private fun onQuestionViewLoadFinish(staggerQuestionView: QuestionViewItemOfStagger, questionBean: CollectedQuestionBean, success: Boolean) {
        val contentView = staggerQuestionView.contentView
        generateQuestionBitmap(contentView, questionBean, success)
        staggerQuestionView.releaseAllResource()
        if (finishedTaskCount.incrementAndGet() >= generateBitmapTaskCount) {
            finishedTaskCount.set(0)
            handler.post {
                functionCallOnFinish?.invoke()
            }
        }
    }

    /**
     * One listener shared by every staggered item; setQuestionsToStaggerView attaches it before
     * loading each question.
     */
    private val loadFinishListener = object : QuestionViewItemOfStagger.OnLoadFinishListener {
        override fun onLoadFinish(staggerQuestionView: QuestionViewItemOfStagger, questionBean: CollectedQuestionBean, success: Boolean) {
            LogUtils.d(tag, "题目加载完成, questionId: ${questionBean.questionId}, success: $success")
            onQuestionViewLoadFinish(staggerQuestionView, questionBean, success)
        }
    }

    /**
     * Reads the subject name and the persisted display mode from the model, so mView must already
     * be attached.
     */
    fun init() {
        // 初始化标题
        val subjectName = mModel.getSubjectName()
        mView?.setMainTitle(subjectName)
        // 初始化模式切换按钮
        isStaggerMode = mModel.getDisplayMode()
        mView?.setDisplayMode(isStaggerMode)
        // 设置标题的筛选菜单
        mView?.initFilter(subjectId ?: 0)
    }

    fun getNumber(catalogId: String, tabSortType: TabSortEnum): Int {
        return mModel.queryNumber(catalogId, tabSortType)
    }

    /**
     * Changes only the in-memory mode; saveDisplayMode persists it and starts a refresh.
     */
    fun switchDisplayMode() {
        isStaggerMode = !isStaggerMode
        mView?.setDisplayMode(isStaggerMode)
    }

    /**
     * 保存数据模式
     */
    fun saveDisplayMode() {
        mModel.saveDisplayMode(isStaggerMode)
        mView?.refreshBegin()
    }

    /**
     * 更新查询条件
     */
    fun updateSelectionBean(selectionsBean: SelectionsBean?, sortBean: SortBean?) {
        // If selectionsBean is null, the sortBean is dropped along with it.
        this.selectionsBean = selectionsBean
        this.selectionsBean?.sortBean = sortBean
    }

    /**
     * The callback below runs in one of two modes, chosen by isStaggerMode at the time the page
     * arrives.
     */
    override fun onRefresh(pageIndex: Int) {
        super.onRefresh(pageIndex)
        this.pageIndex = pageIndex
        selectionsBean?.subjectId = subjectId
        mModel.queryQuestions(isStaggerMode, pageIndex, selectionsBean, object : CollectedWrongQuestionModel.DataCallback {
            override fun onSuccess(questionList: MutableList<CollectedQuestionBean>) {
                // The title is updated only for the first page; the view must implement
                // ISortManager, or the cast throws.
                if (1 == pageIndex) {
                    (mView as CollectedWrongQuestionActivity.ISortManager).updateTitle()
                }
                // Staggered mode needs the answer files on disk before thumbnails can be rendered;
                // tiled mode builds immediately.
                if (isStaggerMode) {
                     downloadAnswerFiles(questionList)
                } else {
                    buildCollectedQuestionBeanListForTile(questionList, pageIndex)
                }
            }

            override fun onError(failBean: RequestFailBean?, customError: String?) {
                mView?.onError(failBean, customError)
            }
        })
    }

    /**
     * 构建平铺页面的数据
     */
    @SuppressLint("CheckResult")
    internal fun buildCollectedQuestionBeanListForTile(questionList: MutableList<CollectedQuestionBean>, pageIndex: Int) {
        // Numbering and model lookups run on the IO thread; only the view notification goes back
        // to main.
        RxBusinessHelper.runIo {
            // Page 1 restarts numbering, while later pages continue from the previous page's last
            // number.
            if (pageIndex == 1) {
                curQuestionIndex = 1
            }
            for (question in questionList) {
                // The content is filled in before the collectQuestion!! branch below, which needs
                // it to be set.
                bindQuestionContent(question)
                question.index = curQuestionIndex++
                val qtQuestions = if (question.scene == 1 && question.layoutType == 2
                        || (question.scene == 3 && question.layoutType == 2)) {
                    getQtQuestionListOfChildLayout(question)
                } else {
                    mModel.buildQtQuestionListOfTiled(question.collectQuestion!!)
                }
                question.qtQuestionList = qtQuestions
            }
            RxBusinessHelper.runMain {
                // 通知平铺列表获取数据完成
                mView?.refreshComplete(questionList)
            }
        }
    }

    /**
     * Returns an empty list when answerDto is missing or the returned map has no entry for this
     * questionId; otherwise returns a single-element list.
     */
    private fun getQtQuestionListOfChildLayout(collectedQuestionBean: CollectedQuestionBean): List<QTQuestion> {
        val answerDto = collectedQuestionBean.collectQuestion?.answerDto ?: return mutableListOf()
        val questionBean = mModel.getChildTypeLayoutQuestion(answerDto.questionIds, 6)[collectedQuestionBean.questionId] ?: return mutableListOf()
        return (mutableListOf(QuestionUtils.getQtQuestion(questionBean, mutableListOf())))
    }

    /**
     * 绑定题目的内容
     * @param collectQuestion   题目
     */
    private fun bindQuestionContent(collectQuestion: CollectedQuestionBean) {
        // The model fills the passed bean in place rather than returning a new one.
        mModel.queryQuestionById(collectQuestion.questionId, collectQuestion)
    }

    /**
     * 下载答案文件
     */
    @SuppressLint("CheckResult")
    internal fun downloadAnswerFiles(dataList: MutableList<CollectedQuestionBean>) {
        // The progress hooks are no-ops here. A download error without a message is reported with
        // a fixed fallback text.
        mModel.downloadAnswerFiles(dataList, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun showProgress(vararg message: String?) {}

            override fun hideProgress() {}

            override fun onError(e: Throwable?) {
                mView?.onError(null, e?.message?:"答案文件下载失败")
            }

            override fun onSuccess(path: String?) {
                buildCollectedQuestionBeanListForStagger(dataList)
            }

        })
    }

    /**
     * 构建瀑布流界面的数据
     */
    @SuppressLint("CheckResult")
    private fun buildCollectedQuestionBeanListForStagger(questionList: MutableList<CollectedQuestionBean>?) {
        // Every question gets a number before the skip checks, so cached and uncached questions
        // are numbered alike.
        RxBusinessHelper.runIo {
            if (pageIndex==1) {
                curQuestionIndex = 1
            }
            // 筛选出需要生成题目缩略图的数据
            val generateBitmapQuestions = arrayListOf<CollectedQuestionBean>()
            questionList?.forEach {
                it.index = curQuestionIndex++
                // 设置用于生成缩略图的数据
                bindQuestionContent(it)
                // A non-empty bitmap path means the thumbnail already exists, so the question is
                // skipped and keeps its current data.
                if (!it.questionBitmapPath.isNullOrEmpty()) {
                    return@forEach
                }
                val collectQuestion = it.collectQuestion ?: return@forEach
                val answerDto = collectQuestion.answerDto
                val isYunZuoYe = isYunZuoYe(answerDto)
                val qtQuestions = getQtQuestions(isYunZuoYe, collectQuestion)
                it.qtQuestionList = qtQuestions
                generateBitmapQuestions.add(it)
            }
            // For example, with 10 questions of which 4 have cached thumbnails, 6 tasks are set.
            // The page is shown only after the 6th load-finish callback. The count and callback
            // are assigned before the items are dispatched, so an early finish still sees them.
            if (generateBitmapQuestions.isEmpty()) {
                // 不需要生成缩略图
                refreshStaggerData(questionList)
            } else {
                // 需要生成缩略图, 当瀑布流模式前台页面生成完成后, 再调用方法刷新瀑布流数据
                generateBitmapTaskCount = generateBitmapQuestions.size
                functionCallOnFinish = { refreshStaggerData(questionList) }
                RxBusinessHelper.runMain { setQuestionsToStaggerView(generateBitmapQuestions) }
            }
        }
    }


    /**
     * Decides, from the answer data, which builder getQtQuestions uses.
     */
    private fun isYunZuoYe(answerDtoBean: AnswerDtoBean): Boolean {
        return CollectedQuestionUtils.parseWithYunzuoyeMode(answerDtoBean)
    }

    private fun getQtQuestions(
        isYunZuoYe: Boolean,
        parentCollectQuestion: CollectQuestion
    ): List<QTQuestion> {
        return if (isYunZuoYe) {
            DetailQuestionUtils.getQTQuestionList(parentCollectQuestion)
        } else {
            CollectedQuestionUtils.buildQtQuestionListOfTizhou(
                parentCollectQuestion,
                true
            )
        }
    }

    /**
     * Both staggered paths end here, either immediately or via functionCallOnFinish.
     */
    internal fun refreshStaggerData(questionList: MutableList<CollectedQuestionBean>?) {
        RxBusinessHelper.runMain {
            // 通知瀑布流获取数据完成
            mView?.refreshStaggerDataList(pageIndex!!, questionList)
        }
    }

    /**
     * 将要生成bitmap的数据设置到瀑布流的View中
     */
    private fun setQuestionsToStaggerView(generateBitmapQuestions: ArrayList<CollectedQuestionBean>) {
        // Each question gets its own item from the view. If the view returns no item, that
        // question is skipped without being counted as finished.
        generateBitmapQuestions.forEach {
            val staggerQuestionView = mView?.getStaggerQuestionViewItem() ?: return@forEach
            staggerQuestionView.loadFinishListener = loadFinishListener
            staggerQuestionView.setQuestionList(it)
        }
    }

    /**
     * 生成题目学习的缩略图
     */
    private fun generateQuestionBitmap(view: View, questionBean: CollectedQuestionBean, success: Boolean) {
        // A failed load produces no file, and the question keeps its previous bitmap path.
        if (!success) {
            return
        }
        val collectQuestion = questionBean.collectQuestion!!
        // The name combines the question id, scene, isCloseAnswer and updateTime, so a change to
        // any of them yields a new file instead of reusing the old one.
        val imageName = questionBean.questionId + "-" + collectQuestion.scene + "-" + questionBean.isCloseAnswer + "-" + collectQuestion.updateTime + ".jpg"
        val bitmap = QuestionViewThumbGenerator.generateQuestionBitmap(view)
        val path = mModel.saveBitmapAsFile(imageName, bitmap)
        // Recycled after saving; the bitmap must not be touched past this point.
        bitmap.recycle()
        questionBean.questionBitmapPath = path
    }

    /**
     * 听力的单击事件
     */
    fun onListeningClick(listeningUrl: String?) {
        // Same URL and playing shows a toast; same URL and stopped downloads again; a different
        // URL stops any playback and downloads the new file.
        if (listeningUrl.isNullOrEmpty()) {
            mView?.showToast("听力路径为空")
            return
        }
        if (listeningUrl == mPlayerUrl) {
            if (mView?.isPlayerPlaying() == true) {
                mView?.showToast("正在播放听力")
            } else {
                downloadListeningFile(listeningUrl)
            }
        } else {
            if (mView?.isPlayerPlaying() == true) {
                mView?.stopPlayer()
            }
            downloadListeningFile(listeningUrl)
        }
    }

    /**
     * 下载听力文件
     */
    @SuppressLint("CheckResult")
    private fun downloadListeningFile(listeningUrl: String) {
        mModel.downloadListeningFile(listeningUrl, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun showProgress(vararg message: String?) {
                mView?.showProgress()
            }

            override fun hideProgress() {
                mView?.hideProgress()
            }

            override fun onError(e: Throwable?) {
                mView?.onError(null, e?.message)
            }

            override fun onSuccess(path: String) {
                // Recorded only on success, so a failed download does not count as the current
                // track.
                mPlayerUrl = listeningUrl
                mView?.showPlayer(path)
            }
        })
    }

    /**
     * 取消收藏的操作
     * @param position       位置
     * @param questionBean  题目信息
     */
    fun cancelOperation(position: Int, questionBean: CollectedQuestionBean?) {
        // A null or 0 subject id is rejected before any request is sent.
        if (subjectId == null || subjectId == 0) {
            ToastUtils.showShort("科目id不能为0")
            return
        }
        mView?.showProgress()
        // 请求网络
        val request = QuestionCollectRequest()
        request.scene = questionBean?.scene
        request.questionId = questionBean?.questionId
        request.subjectId = subjectId
        request.studentId = UserManager.getInstance().longUserId
        // The same value 2 that deleteCollectQuestions writes into local records after a deletion.
        request.collect = 2
        HomeApiImpl.getHomeApi().updateCollectQuestionStatus(
            request,
           object : AbstractOnApiListener<Long>() {
               override fun onSuccess(data: Long?) {
                   mView?.hideProgress()
                   // The row at position is removed only after the server confirms; on failure the
                   // list is untouched.
                   mView?.deleteQuestionView(position)
                   ToastUtils.showToast("取消收藏成功")
               }

               override fun onError(bean: RequestFailBean?) {
                   mView?.hideProgress()
                   mView?.httpFailed(bean)
               }
           }
        )
    }

    fun updateCollectQuestions() {
        mModel.updateCollectQuestions(object : AbstractOnApiListener<List<CollectQuestion>>() {
            override fun onSuccess(data: List<CollectQuestion>?) {
                LogUtils.d(tag, "收到更新收藏题回调")
                // Refreshes when the server returned changed records or a reload was requested;
                // otherwise the reload flag stays set.
                if (!data.isNullOrEmpty() || reload) {
                    mView?.refreshData()
                    reload = false
                }
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.onError(bean, null)
            }
        })
    }

    /**
     * 删除收藏的错题
     */
    fun deleteCollectQuestions(selectedQuestions: MutableList<CollectQuestion>) {
        // Ids are collected in selection order for a single batch request.
        val questionsSize = selectedQuestions.size
        val questionIds = ArrayList<String>(questionsSize)
        for (i in 0 until questionsSize) {
            questionIds.add(selectedQuestions[i].questionId)
        }
        mView?.showProgress()
        mModel.deleteCollectQuestions(questionIds, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String) {
                mView?.hideProgress()
                selectedQuestions.forEach {
                    // The returned string must be numeric, since toLong throws otherwise; the
                    // records are updated in memory before the local database delete.
                    it.collect = 2
                    it.updateTime = data.toLong()
                }
                mModel.deleteDbCollectQuestions(selectedQuestions)
                mView?.onDeleteCollectQuestionsSuccess()
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)

            }

        })
    }

    /**
     * 获取答题的开始参数
     * @param position      题目位置
     * @param list           题目集合
     */
    fun getAnswerQuestionStartParams(
            position: Int,
            list: MutableList<CollectedQuestionBean>?
    ) {
        // A null or empty list does nothing; position must be a valid index into list.
        if (list.isNullOrEmpty()) {
            return
        }

        val redoQuestionList = getReDoQuestionList(list)
        val questionId = list[position].questionId
        // 未找到时从第一题开始
        val questionIndex = redoQuestionList.indexOfFirst { it.questionId == questionId }.let { if (it < 0) 0 else it }
        mView?.startAnswerQuestionActivity(subjectId?:0, redoQuestionList, questionIndex)
    }

    /**
     * Keeps only questions whose detail is enabled and that have no forbid reason. questionIndex
     * carries the display number assigned by curQuestionIndex. When collectQuestion is missing,
     * scene falls back to 1.
     */
    fun getReDoQuestionList(list: MutableList<CollectedQuestionBean>): ArrayList<ReDoQuestionBean> {
        val result = arrayListOf<ReDoQuestionBean>()
        list.forEach {
            if (!it.isCheckDetailEnable || !it.forbidCheckAnswerReason.isNullOrEmpty()) {
                return@forEach
            }
            val redoQuestionBean = ReDoQuestionBean()
            redoQuestionBean.questionId = it.questionId
            redoQuestionBean.questionIndex = it.index
            if (it.collectQuestion != null) {
                redoQuestionBean.scene = it.collectQuestion!!.scene
            } else {
                Log.e("TAG", "collectQuestion==null")
                redoQuestionBean.scene = 1
            }
            result.add(redoQuestionBean)
        }
        return result
    }

    /**
     * Splits a comma-separated id string; each id gets its 0-based position and scene 3, so "a,b"
     * gives indexes 0 and 1.
     */
    private fun getRightSonList(ids: String): List<ReDoQuestionBean> {
        val ids1 = ids.split(",")
        val result = arrayListOf<ReDoQuestionBean>()
        for ((index, id) in ids1.withIndex()) {
            val redoQuestionBean = ReDoQuestionBean()
            redoQuestionBean.questionId = id
            redoQuestionBean.questionIndex = index
            redoQuestionBean.scene = 3
            result.add(redoQuestionBean)
        }
        return result
    }

    fun onDestroy() {
        // Disposes the task only while it is set and still active.
        if (generateImageTask != null && !generateImageTask!!.isDisposed) {
            generateImageTask!!.dispose()
        }
    }
}
