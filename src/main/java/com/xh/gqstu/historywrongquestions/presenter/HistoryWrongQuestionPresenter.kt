/*
 * Loads pages of previously wrong questions, prepares each one for display and handles playing
 * listening audio, collecting and uncollecting questions (one at a time or in batches) and adding
 * questions to review in batches. A page flows from onRefresh through the model, then through
 * downloadAnswerFiles, then through bindQtQuestions on an IO thread, and finally to the view on
 * the main thread. updateSelectionsBean must be called before onRefresh, or nothing loads.
 * curIndex numbers questions across pages, mPlayerUrl remembers the last listening file that
 * downloaded, and isExit links onPause to the check in onResume.
 */
package com.xh.gqstu.historywrongquestions.presenter

import android.os.Bundle
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.utils.ToastUtils
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.request.WrongLabel
import com.xh.common.networkapi.response.WrongQuestionBean
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.historywrongquestions.model.IHistoryWrongQuestionModel
import com.xh.gqstu.historywrongquestions.model.impl.HistoryWrongQuestionModel
import com.xh.gqstu.historywrongquestions.view.IHistoryWrongQuestionView
import com.xh.gqstu.main.view.condition.bean.SelectionsHistoryBean
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.review.bean.JoinRepeatLearnRequest
import com.xh.gqstu.review.model.ReviewStateModel

/**
 * The subject id is read from the bundle when the presenter is built, and the model is created
 * once with that id, or with 0 if it is null.
 */
class HistoryWrongQuestionPresenter(bundle: Bundle?) : BaseRefreshListPresenter<IHistoryWrongQuestionView>() {

    private val mModel: IHistoryWrongQuestionModel
    private var selectionsHistoryBean: SelectionsHistoryBean? = null
    /**
     * Holds the URL of the last listening file whose download succeeded, so onListeningClick can
     * tell whether a click is for the same track.
     */
    private var mPlayerUrl: String? = null
    var subjectId: Int? = null
    /**
     * onPause sets this, and onResume clears it only when the server reports updated collections.
     */
    var isExit = false

    /**
     * Holds the running display number for questions, and it keeps counting across pages. For
     * example, a first page of 10 gets numbers 1 to 10 and the next page starts at 11. It is
     * marked volatile because bindQtQuestions increments it on an IO thread.
     */
    @Volatile
    internal var curIndex = 1

    init {
        // getInt gives 0 when the bundle exists but has no such key, so subjectId can be 0 as well
        // as null; the collect methods check both.
        subjectId = bundle?.getInt("KEY_SUBJECT_ID")
        mModel = HistoryWrongQuestionModel(subjectId ?: 0)
        curIndex = 1
    }

    fun updateSelectionsBean(selectionsHistoryBean: SelectionsHistoryBean) {
        this.selectionsHistoryBean = selectionsHistoryBean
    }

    override fun onRefresh(pageIndex: Int) {
        // Without a selection set through updateSelectionsBean, a refresh returns silently and the
        // view gets no callback.
        val selectionsBean = this.selectionsHistoryBean ?: return
        mModel.getHistoryWrongQuestions(pageIndex, selectionsBean, object : HistoryWrongQuestionModel.DataCallback {
            override fun onSuccess(questionList: List<WrongQuestionBean>) {
                if (pageIndex == 1) {
                    // Numbering restarts only when the first page is loaded; other pages continue
                    // from where the last page ended.
                    curIndex = 1
                }
                //下载所有的音频/图片 再绑定QtQuestion
                downloadAnswerFiles(questionList)
            }

            override fun onError(failBean: RequestFailBean?, customError: String?) {
                mView?.onError(failBean, customError)
            }
        })
    }

    /**
     * 下载所有的音频/图片资源
     */
    internal fun downloadAnswerFiles(questionList: List<WrongQuestionBean>) {
        // Only a successful download leads on to binding. The progress callbacks are empty, so
        // this step shows no progress UI, and a failure skips binding altogether.
        mModel.downloadAnswerFiles(questionList, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onSuccess(path: String?) {
                bindQtQuestions(questionList)
            }

            override fun onError(e: Throwable?) {
                mView?.onError(failBean = null, customError = e?.message)
            }

            override fun hideProgress() {

            }

            override fun showProgress(vararg args: String?) {
            }
        })
    }


    /**
     * 构造绑定QtQuestion
     */
    private fun bindQtQuestions(questionList: List<WrongQuestionBean>) {
        // Changes the beans in questionList in place on an IO thread, then hands the same list to
        // the view on the main thread.
        RxBusinessHelper.runIo {
            // 由子线程处理业务逻辑
            for (questionBean in questionList) {
                // The number is assigned before the id check, so a question without an id still
                // uses up an index.
                questionBean.index = curIndex++

                if (questionBean.questionId.isNullOrEmpty()) {
                    continue
                }

                val answer = AnswerDtoBean()
                answer.answerType = questionBean.answersContentType
                answer.studentAnswer = questionBean.answersContent
                // A scene of 1 is treated as collected when the QtQuestions are built.
                val isCollected = questionBean.scene != null && questionBean.scene == 1
                //获取QtQuestionList
                val questionList = mModel.getQtQuestionList(questionBean.questionId!!, answer, isCollected)

                //设置questionBean的QtQuestionList
                questionBean.qtQuestionList = questionList

                if (questionList.isNullOrEmpty()) {
                    continue
                }

                // The first QtQuestion's content decides the user type. If that content is not a
                // QuestionBean, the rest of the setup for this question, including its scene, is
                // skipped.
                val questionContent2 = questionList[0].qtQuestionEntity_2.questionContent_2
                val questionBank = questionContent2 as? QuestionBean ?: continue

                //设置用户类型
                questionBean.questionUserTypeString =
                        mModel.getUserTypeString(questionBank.questionUserType)

                for (qtQuestion in questionList) {
                    val resultDataSparse = qtQuestion.qtQuestionEntity_2.resultDataSparse
                    // A QtQuestion counts as answered when its result data exists and is not
                    // empty; answered ones go to the finish scene, and others go to the
                    // question-bank scene.
                    val isHaveAnswer = !(resultDataSparse == null || resultDataSparse.size() == 0)

                    if (isHaveAnswer) {
                        QuestionUtils.setQtQuestionToFinishScene(qtQuestion)
                    } else {
                        QuestionUtils.setQtQuestionToQuestionBankScene(qtQuestion)
                    }

                    qtQuestion.isShowAnswer = !questionBean.isCloseAnswer
                }
            }

            // 由主线程更新视图
            RxBusinessHelper.runMain {
                // Both callbacks get every question, including those skipped above for a missing
                // id or missing content.
                mView?.refreshComplete(questionList)
                mView?.loadDataSuc(questionList)
            }
        }
    }

    /**
     * 听力点击事件
     */
    fun onListeningClick(listeningUrl: String?) {
        if (listeningUrl.isNullOrEmpty()) {
            mView?.showToast("听力路径为空")
            return
        }
        // With the same URL, a track that is playing only shows a toast, and a track that has
        // stopped is downloaded and shown again. With a new URL, any playing track is stopped
        // first.
        if (listeningUrl == mPlayerUrl) {
            if (mView != null && mView?.isPlayerPlaying() == true) {
                mView?.showToast("正在播放听力")
            } else {
                downloadListeningFile(listeningUrl)
            }
        } else {
            if (mView != null && mView?.isPlayerPlaying() == true) {
                mView?.stopPlayer()
            }
            downloadListeningFile(listeningUrl)
        }
    }

    /**
     * 下载听力文件
     */
    private fun downloadListeningFile(listeningUrl: String) {
        mModel.downloadListeningFile(listeningUrl, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onSuccess(path: String) {
                // The URL is stored only on success, so a failed download keeps the previous URL
                // for the next comparison.
                mPlayerUrl = listeningUrl
                mView?.showPlayer(path)
            }

            override fun onError(e: Throwable?) {
                mView?.onError(failBean = null, customError = e?.message)
            }

            override fun hideProgress() {
                mView?.hideProgress()
            }

            override fun showProgress(vararg args: String?) {
                mView?.showProgress()
            }
        })
    }

    /**
     * 取消收藏
     */
    private fun cancelOperation(questionBean: WrongQuestionBean?) {
        // Sends an uncollect request without an answerDto; the bean's own isCollected flag is not
        // changed here.
        mView?.showProgress()
        val updateStatusRequest = QuestionCollectRequest()
        updateStatusRequest.scene = questionBean?.scene
        updateStatusRequest.questionId = questionBean?.questionId
        updateStatusRequest.subjectId = subjectId ?: 0
        updateStatusRequest.studentId = UserManager.getInstance().longUserId
        // onClickCollect uses collect 2 for a question that is already collected and 1 otherwise,
        // and this method sends 2.
        updateStatusRequest.collect = 2
        mModel.updateCollectQuestionStatus(updateStatusRequest, object : AbstractOnApiListener<Long>() {
            override fun onError(failBean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(failBean)
            }

            override fun onSuccess(data: Long?) {
                mView?.hideProgress()
                mView?.showToast("取消收藏成功")
            }
        })
    }


    /**
     * 收藏
     */
    fun onClickCollect(wrongQuestionBean: WrongQuestionBean?) {
        // A null or zero subject id stops collecting before any request is built.
        if (subjectId == null || subjectId == 0) {
            ToastUtils.showShort("科目Id为0")
            return
        }
        // An already collected question is uncollected at once, without the dialog; any other
        // question gets a request built and shown in the collect dialog.
        if (wrongQuestionBean?.isCollected == true) {
            cancelOperation(wrongQuestionBean)
        } else {
            val state = wrongQuestionBean?.qtQuestionList
            var questionBank: QuestionBean? = null
            if (!state.isNullOrEmpty()) {
                questionBank = state[0].qtQuestionEntity_2.questionContent_2 as? QuestionBean
            }

            val request = QuestionCollectRequest()
            val answer = AnswerDtoBean()

            // 设置题目状态信息
            answer.studentAnswer = wrongQuestionBean?.answersContent
            answer.scene = wrongQuestionBean?.scene
            // This requires a non-null bean with a non-null answersContentType, because the !!
            // throws otherwise.
            answer.answerType = wrongQuestionBean?.answersContentType!!

            // 设置题目收藏信息
            request.collect = if (wrongQuestionBean!!.isCollected) 2 else 1
            // If there is no first QtQuestion, or its content is not a QuestionBean, both types
            // fall back to 0.
            request.questionSystemType = questionBank?.questionSystemType ?: 0
            request.questionUserType = questionBank?.questionUserType ?: 0
            request.scene = wrongQuestionBean.scene
            request.questionId = wrongQuestionBean.questionId
            request.subjectId = subjectId ?: 0
            request.studentId = UserManager.getInstance().longUserId
            request.answerDto = answer
            request.entrance = 1

            //判断是否已经加入重做 然后显示收藏弹窗
            val mReviewStateModel = ReviewStateModel()
            // The dialog opens only after the review-state check answers. repeatLearnJoin is 1
            // only when the result is true, and a false or null result gives 0.
            mReviewStateModel.checkReviewState(wrongQuestionBean.questionId) {
                request.repeatLearnJoin = if (it == true) 1 else 0
                mView?.showCollectListDialog(request)
            }
        }
    }

    /**
     * 更新收藏状态
     */
    fun collectQuestion(collectTag: CacheTagBean, questionCollectRequest: QuestionCollectRequest) {
        // Fills the request with the chosen tag's mastery, category and wrong reasons, then sends
        // it as a batch with one item.
        questionCollectRequest.isDefaultType = true
        questionCollectRequest.masteryId = collectTag.mastery

        //处理知识点以及错因
        // 创建分类 id 集合
        val categoryIdList = mutableListOf(collectTag.sortId)
        questionCollectRequest.categoryIdList = categoryIdList
        if (questionCollectRequest.answerDto != null) {
            questionCollectRequest.answerDto.categoryIdList = categoryIdList
        }

        // 构造错因集合
        val labeledTime = System.currentTimeMillis()
        val wrongLabelDto = collectTag.wrongReasonList
                ?.map { WrongLabel(it, labeledTime) }
        questionCollectRequest.wrongLabelDto = wrongLabelDto

        mView?.showProgress()
        mModel.updateCollectQuestionStatusBatch(mutableListOf(questionCollectRequest), object : AbstractOnApiListener<Long>() {
            override fun onSuccess(data: Long) {
                mView?.hideProgress()
                mView?.onCollectSuccess()
            }

            override fun onError(failBean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(failBean)
            }
        })
    }

    /**
     * 批量更新收藏状态
     */
    fun collectQuestionBatch(collectTag: CacheTagBean, questionCollectRequests: List<QuestionCollectRequest>) {
        // Each request gets its own category list and its own timestamp, but all of them use the
        // same tag values.
        for (questionCollectRequest in questionCollectRequests) {
            questionCollectRequest.isDefaultType = true
            questionCollectRequest.masteryId = collectTag.mastery

            //处理知识点以及错因
            // 创建分类 id 集合
            val cIdList = mutableListOf(collectTag.sortId)
            questionCollectRequest.categoryIdList = cIdList
            if (questionCollectRequest.answerDto != null) {
                questionCollectRequest.answerDto.categoryIdList = cIdList
            }

            // 构造错因集合
            val labeledTime = System.currentTimeMillis()
            val wrongLabelDto = collectTag.wrongReasonList
                    ?.map { WrongLabel(it, labeledTime) }
            questionCollectRequest.wrongLabelDto = wrongLabelDto
        }

        mView?.showProgress()
        // The whole list goes out in one batch call, so onCollectBatchSuc or httpFailed is called
        // once for the whole batch.
        mModel.updateCollectQuestionStatusBatch(questionCollectRequests, object : AbstractOnApiListener<Long>() {
            override fun onSuccess(data: Long) {
                mView?.hideProgress()
                mView?.onCollectBatchSuc()
            }

            override fun onError(failBean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(failBean)
            }
        })
    }

    /**
     * 批量加入巩固
     */
    fun addReviewBatch(items: List<WrongQuestionBean>) {
        // Unlike the collect paths, this method does not check the subject id, and it falls back
        // to -1 rather than 0.
        val requests = mutableListOf<JoinRepeatLearnRequest>()
        for (questionBean in items) {
            val questionId = questionBean.questionId
            requests.add(JoinRepeatLearnRequest(0, null, questionId, subjectId ?: -1))
        }
        // Only a success callback is given, so the view hears nothing if adding to review fails.
        mModel.addReviewBatch(requests) {
            mView?.onAddReviewBatchSuc()
        }
    }

    /**
     * 批量显示收藏弹窗
     */
    fun addCollectBatch(items: List<WrongQuestionBean>) {
        if (subjectId == null || subjectId == 0) {
            ToastUtils.showShort("科目Id为0")
            return
        }
        val requests = ArrayList<QuestionCollectRequest>()
        for (questionBean in items) {
            // Questions that are already collected are left out, so collect below is always 1.
            if (questionBean.isCollected) {
                continue
            }
            val state = questionBean.qtQuestionList
            var questionBank: QuestionBean? = null
            if (!state.isNullOrEmpty()) {
                questionBank = state[0].qtQuestionEntity_2.questionContent_2 as? QuestionBean
            }

            val request = QuestionCollectRequest()
            val answer = AnswerDtoBean()
            // 设置题目状态信息
            answer.studentAnswer = questionBean.answersContent
            answer.scene = questionBean.scene
            // This throws if a question that is not collected has a null answersContentType.
            answer.answerType = questionBean.answersContentType!!

            // 设置题目收藏信息
            request.collect = if (questionBean.isCollected) 2 else 1
            request.questionSystemType = questionBank?.questionSystemType ?: 0
            request.questionUserType = questionBank?.questionUserType ?: 0
            request.scene = questionBean.scene
            request.questionId = questionBean.questionId
            request.subjectId = subjectId ?: 0
            request.studentId = UserManager.getInstance().longUserId
            request.answerDto = answer
            request.entrance = 1
            requests.add(request)
        }
        // If every question was already collected, no dialog is shown and the batch is reported as
        // successful right away.
        if (requests.size > 0) {
            mView?.showCollectBatchDialog(requests)
        } else {
            mView?.onCollectBatchSuc()
        }
    }

    /**
     * 生命周期中 onPause()
     */
    fun onPause() {
        // Marks that the screen was left, so the next onResume asks for collections updated
        // meanwhile.
        isExit = true
    }

    /**
     * 生命周期中 onResume()
     */
    fun onResume() {
        // The check runs only after a pause. The flag stays set when the result is empty or the
        // call fails, so the next resume checks again.
        if (!isExit) {
            return
        }
        mModel.getCollectQuestionByUpdateTime(object : AbstractOnApiListener<List<CollectQuestion>>() {
            override fun onSuccess(data: List<CollectQuestion>?) {
                // The view reloads only when some collections came back as updated.
                if (!data.isNullOrEmpty()) {
                    mView?.updateView()
                    isExit = false
                }
            }

            override fun onError(failBean: RequestFailBean?) {
                mView?.httpFailed(failBean)
            }
        })
    }
}
