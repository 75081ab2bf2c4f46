/*
 * Loads one exam's question results, turns them into display beans with child questions nested
 * under their parents, and handles the exam's filter, picture, collect and listening actions for
 * the view. initBundle must run first, because it reads the intent extras and creates the lateinit
 * mModel. getExamDetail then fetches the data through model, and loadQuestionList rebuilds
 * tempBeanList. changeExam pushes that list to the view, filtered to wrong answers when onlyError
 * is set. tempBeanList, onlyError and pictureState are shared by the filter and picture methods,
 * and map caches each question's collected flag across reloads and collect requests.
 */
package com.xh.gqstu.classpractice.presenter

import android.content.Intent
import android.text.TextUtils
import android.util.SparseArray
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.common.networkapi.response.ExamQuestionInfoEntity
import com.xh.common.networkapi.response.JudgeQuestion
import com.xh.gqstu.classpractice.contract.IExamDetail
import com.xh.gqstu.classpractice.model.ExamDetailModel
import com.xh.gqstu.historywrongquestions.model.IHistoryWrongQuestionModel
import com.xh.gqstu.historywrongquestions.model.impl.HistoryWrongQuestionModel
import com.xh.gqstu.questiondetail.TopicHelper
import com.xh.gqstu.review.model.ReviewStateModel
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionEntity
import com.xh.questiontype.bean.QTResultEntity
import com.xh.storageclient.ExamBookManager
import com.xh.xhcore.common.util.JsonUtil

class ExamDetailPresenter : IExamDetail.IExamDetailPresenter<IExamDetail.IExamDetailView>() {

    /**
     * When null, getExamDetail does nothing.
     */
    var examId: String? = null
    var dataSource: Int? = null
    private var name: String? = null
    private var subjectId: Int = 0
    /**
     * Kept so that reloads and picture changes re-apply the same filter the user last chose.
     */
    private var onlyError = false

    /**
     * Holds only top-level beans. Children hang off them as sonQuestions or are merged in by
     * TopicHelper. It is cleared and refilled on every load.
     */
    private val tempBeanList = ArrayList<ExamQuestionBean>()
    /**
     * Copied into every bean built later. isOpenAll treats 1 as the open state.
     */
    private var pictureState = 1

    private val model: ExamDetailModel = ExamDetailModel()
    /**
     * Created only in initBundle, so collecting, downloading or onResume before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mModel: IHistoryWrongQuestionModel
    /**
     * Set by onPause and cleared only when onResume's sync returns a non-empty list, so a failed
     * or empty sync is retried on the next resume.
     */
    var isExit = false
    /**
     * Remote URL of the last listening file that downloaded successfully. onListeningClick
     * compares clicks against it.
     */
    private var mPlayerUrl: String? = null
    /**
     * Maps question id to its collected flag. An entry is read from the local database only when
     * absent, so later reloads reuse the cached value and results of collect requests are kept.
     */
    val map = mutableMapOf<String, Boolean>()
    /**
     * Maps a parent id to its child ids in first-seen order, without duplicates. It is never
     * cleared, so ids from earlier loads stay.
     */
    private val sons = mutableMapOf<String, ArrayList<String>>()

    /**
     * Missing extras give source 0 and subjectId 0. A subjectId of 0 later makes clickCollect
     * refuse to run.
     */
    override fun initBundle(intent: Intent) {
        examId = intent.getStringExtra("KEY_EXERCISE_ID")
        dataSource = intent.getIntExtra("KEY_SOURCE", 0)
        name = intent.getStringExtra("KEY_EXERCISE_NAME")
        subjectId = intent.getIntExtra("KEY_SUBJECT_ID", 0)
        mModel = HistoryWrongQuestionModel(subjectId)
        mView?.updateView()

    }


    /**
     * A result of 0 marks a wrong answer. The filtered view gets a new list, while tempBeanList
     * itself keeps every bean.
     */
    fun changeExam(onlyError: Boolean) {
        this.onlyError = onlyError
        if (onlyError) {
            mView?.refreshComplete(tempBeanList.filter { it.result == 0 })
        } else {
            mView?.refreshComplete(tempBeanList)
        }
    }

    /**
     * Updates every bean, hidden ones included, so switching the wrong-only filter afterwards
     * shows the same picture state.
     */
    fun changePicState(pictureState: Int) {
        this.pictureState = pictureState
        tempBeanList.forEach {
            it.pictureState = pictureState
        }
        if (onlyError) {
            mView?.refreshComplete(tempBeanList.filter {
                it.result == 0
            })
        } else {
            mView?.refreshComplete(tempBeanList)
        }
    }

    /**
     * Checks only the beans currently shown. It returns true when none differs from 1, which
     * includes an empty list.
     */
    fun isOpenAll(): Boolean {
        return (if (onlyError) {
            tempBeanList.filter { it.result == 0 }
        } else {
            tempBeanList
        }).find { it.pictureState != 1 } == null
    }

    fun getExamDetail() {
        examId?.let {
            model.getExamDetail(it, dataSource ?: 0, object : AbstractOnApiListener<ExamQuestionInfoEntity>() {
                override fun onSuccess(data: ExamQuestionInfoEntity?) {
                    // Null data only ends the refresh. The previous tempBeanList stays and the
                    // header is not updated.
                    if (data == null) {
                        mView?.refreshComplete()
                        return
                    }
                    mView?.showView(name ?: "", data.classRank, data.wrongQuestionCount, data.weaknessNodeCount,
                            data.score)
                    loadQuestionList(data)
                }

                override fun onError(baseBean: RequestFailBean?) {
                    mView?.httpFailed(baseBean)
                    mView?.refreshError(Throwable(Utils.getHttpFailedMsg(baseBean)))
                }
            })
        }
    }

    /**
     * Two passes. The first sorts each dto into top-level or child and fills the collected cache.
     * The second builds the beans. Example: A has parent "0", while B and C have parent "A1":
     * bigList is [A], sons["A1"] becomes [B, C], and the children only attach if A's id is "A1".
     */
    private fun loadQuestionList(data: ExamQuestionInfoEntity) {
        tempBeanList.clear()
        val questionList = data.questionInfoDtoList
        val judgeList = data.questionResultList
        val sonMap = HashMap<String, ExamQuestionInfoEntity.QuestionInfoDto>()
        val bigList = arrayListOf<ExamQuestionInfoEntity.QuestionInfoDto>()
        questionList.forEach {
            if (!map.containsKey(it.questionId)) {
                val collectQuestion = CollectionQuestionHelper.getCollectQuestion(it.questionId)
                map[it.questionId] = collectQuestion != null && 1 == collectQuestion.collect
            }
            // Child dtos are also kept in sonMap so their score, result and answers can be found
            // by id later.
            if (isSonQuestion(it.parentQuestionId)) {
                sonMap[it.questionId] = it
                var ids = sons[it.parentQuestionId]
                if (ids == null) {
                    ids = arrayListOf()
                }
                // Stops the same child id from being appended twice, whether from a repeated dto
                // or a later reload.
                if (-1 == ids.indexOf(it.questionId)) {
                    ids.add(it.questionId)
                    sons[it.parentQuestionId] = ids
                }
            } else {
                bigList.add(it)
            }
        }
        // Index + 1 numbers top-level questions from 1. Children do not count, and they receive
        // their parent's number as parentIndex.
        bigList.forEachIndexed { index, bigQuestionDto ->
            var judgeQuestion = getExamQuestionBean(bigQuestionDto.questionId, judgeList)

            judgeQuestion.layoutType = bigQuestionDto.layoutType
            judgeQuestion.index = index + 1
            judgeQuestion.answerUrlList = bigQuestionDto.answerUrlList
            judgeQuestion.answersContent = bigQuestionDto.answerList
            judgeQuestion.hasMicroLecture = bigQuestionDto.isExistLectrue
            val sonQList = sons[judgeQuestion.questionId]
            if (!sonQList.isNullOrEmpty()) {
                // The stem and type come from judgeList by id, while score, result and answers
                // come from the child's own dto. A missing dto falls back to 0, 0.0 and false.
                val beans = sons[judgeQuestion.questionId]!!.map { sonId ->
                    val sonJudgeQuestion = getExamQuestionBean(sonId, judgeList)
                    val sonDto = sonMap[sonId]
                    sonJudgeQuestion.parentIndex = index + 1
                    sonJudgeQuestion.maxScore = sonDto?.maxScore ?: 0.0
                    sonJudgeQuestion.score = sonDto?.score ?: 0.0
                    sonJudgeQuestion.result = sonDto?.right ?: 0
                    sonJudgeQuestion.isCollected = map[sonJudgeQuestion.questionId] ?: false
                    sonJudgeQuestion.answersContent = sonDto?.answerList
                    sonJudgeQuestion.subjectId = subjectId
                    sonJudgeQuestion.hasMicroLecture = sonDto?.isExistLectrue ?: false
                    sonJudgeQuestion.question = getQuestion(sonJudgeQuestion)
                    return@map sonJudgeQuestion
                }
                when {
                    judgeQuestion.layoutType == 2 -> judgeQuestion = TopicHelper.getChildLayoutQuestion(judgeQuestion,
                            beans.sortedBy { it.questionIndex })
                    else -> judgeQuestion.sonQuestions = beans.sortedBy { it.questionIndex }
                }
            }
            // Set after child handling so that they land on the bean actually stored, even if it
            // was replaced.
            judgeQuestion.subjectId = subjectId
            judgeQuestion.maxScore = bigQuestionDto.maxScore
            judgeQuestion.score = bigQuestionDto.score
            judgeQuestion.result = bigQuestionDto.right
            judgeQuestion.isCollected = map[bigQuestionDto.questionId] ?: false
            judgeQuestion.question = getQuestion(judgeQuestion)
            tempBeanList.add(judgeQuestion)
        }
        // Publishes the rebuilt list under the current filter.
        changeExam(onlyError)
    }

    /**
     * If no judge entry matches the id, the bean still gets built, with a null id and defaults of
     * 0 or an empty string. The stem text always passes through ExamBookManager.decrypt, and scene
     * is fixed at 3.
     */
    private fun getExamQuestionBean(questionId: String, judgeList: List<JudgeQuestion>): ExamQuestionBean {
        val question = judgeList.find { it.questionId == questionId }
        val bean = ExamQuestionBean()
        bean.questionId = question?.questionId
        bean.scene = 3
        bean.stemContent = ExamBookManager.decrypt(question?.stemContent)
        bean.stemContentType = question?.stemContentType ?: 0
        bean.explainContent = question?.explainContent ?: ""
        bean.explainContentType = question?.explainContentType ?: 0
        bean.questionSystemType = question?.questionSystemType ?: 0
        bean.questionUserType = question?.questionUserType ?: 0
        val userType = DictionaryHelper.queryUserType(bean.questionUserType)
        bean.questionUserTypeString = userType?.name
        bean.pictureState = pictureState
        bean.parentQuestionId = question?.parentQuestionId
        bean.answerFileList = question?.answerFiles
        bean.tagRelationBeans = question?.nodes
        bean.questionIndex = question?.questionIndex ?: 0
        return bean
    }

    /**
     * Each answer string becomes a QTResultEntity keyed by its position, 0 to n-1. All of them
     * share one proofread mark: 1 when the question's result is 1, otherwise 2. System types 1, 2
     * and 4 get sceneType 5; any other type gets 6.
     */
    private fun getQuestion(data: ExamQuestionBean): QTQuestion {
        val qtQuestion = QTQuestion()
        qtQuestion.showAnswer = true
        val questionEntity = QTQuestionEntity()
        questionEntity.setQuestionContent(data)
        if (!data.answersContent.isNullOrEmpty()) {
            val set = SparseArray<QTResultEntity>()
            data.answersContent!!.forEachIndexed { index, it ->
                val entity = QTResultEntity()
                entity.stuReply = it
                entity.proofreadResult = if (1 == data.result) 1.toByte() else 2.toByte()
                entity.isShowProofreadRed = true
                set.put(index, entity)
            }
            questionEntity.resultDataSparse = set
        }
        if (data.questionSystemType == 1
                || data.questionSystemType == 2
                || data.questionSystemType == 4) {
            qtQuestion.sceneType = 5
        } else {
            qtQuestion.sceneType = 6
        }
        qtQuestion.setQTQuestionEntity(questionEntity)
        qtQuestion.clientType = 0
        return qtQuestion
    }

    /**
     * An empty id, "0" or any single-character id counts as top-level. For example, "7" returns
     * false and "12" returns true.
     */
    fun isSonQuestion(parentQuestionId: String): Boolean {
        return !(TextUtils.isEmpty(parentQuestionId) || "0" == parentQuestionId || parentQuestionId.length <= 1)
    }

    /**
     * Chooses between cancelling and collecting based on the bean's current flag. The subject id
     * is checked first because both requests carry it.
     */
    fun clickCollect(question: ExamQuestionBean, position: Int) {
        if (subjectId == 0) {
            ToastUtils.showShort("科目Id为0")
            return
        }
        if (question.isCollected) {
            cancelCollect(question, position)
        } else {
            collect(question, position)
        }
    }

    /**
     * A collect value of 2 means cancel. Any other value is recorded as collected in map before
     * the view is told the new state for that position. A null questionId throws here.
     */
    fun collectQuestion(questionCollectRequest: QuestionCollectRequest, position: Int) {
        mModel.updateCollectQuestionStatus(questionCollectRequest, object : AbstractOnApiListener<Long>() {
            override fun onSuccess(data: Long) {
                val success = questionCollectRequest.collect != 2
                map[questionCollectRequest.questionId!!] = success
                mView?.onCollectSuccess(position, success)
            }

            override fun onError(baseBean: RequestFailBean?) {
                mView?.httpFailed(baseBean)
                mView?.refreshError(Throwable(Utils.getHttpFailedMsg(baseBean)))
            }
        })
    }

    /**
     * Unlike collect, this sends the request at once, with no dialog.
     */
    private fun cancelCollect(question: ExamQuestionBean?, position: Int) {
        val request = QuestionCollectRequest()
        request.scene = question?.scene
        request.questionId = question?.questionId
        request.subjectId = subjectId
        request.studentId = UserManager.getInstance().getLongUserId()
        request.collect = 2
        collectQuestion(request, position)
    }

    /**
     * Builds the answer payload for the collect request. For system types 1, 2 and 4 the result
     * entities are read back from the QT entity by keys 0 to size-1, matching how getQuestion
     * stored them. Other types rebuild entities from answerUrlList, and with no URLs studentAnswer
     * stays unset.
     */
    private fun collect(question: ExamQuestionBean, position: Int) {
        val request = QuestionCollectRequest()
        val answerDto = AnswerDtoBean()
        when (question.questionSystemType) {
            1, 2, 4 -> {
                val questionIDisplay = question.question?.getQTQuestionEntity_2()
                val setL = questionIDisplay?.resultDataSparse
                val stuReplySize = setL?.size() ?: 0
                val tmpList = arrayListOf<QTResultEntity>()
                for (index in 0 until stuReplySize) {
                    tmpList.add(setL!![index])
                }
                answerDto.studentAnswer = JsonUtil.toJsonString(tmpList)
            }
            else -> {
                if (!question.answerUrlList.isNullOrEmpty()) {
                    val tmpResultEntityList = arrayListOf<QTResultEntity>()
                    question.answerUrlList!!.forEach {
                        val questionResultEntity = QTResultEntity()
                        questionResultEntity.stuReply = it
                        questionResultEntity
                                .proofreadResult = if (1 == question.result) 1.toByte() else 2.toByte()
                        questionResultEntity.isShowProofreadRed = true
                        tmpResultEntityList.add(questionResultEntity)
                    }
                    answerDto.studentAnswer = JsonUtil.toJsonString(tmpResultEntityList)
                }
            }
        }
        answerDto.questionIdsString = question.sonQuestionIds
        answerDto.scene = question.scene
        // A null answersContentType throws here.
        answerDto.answerType = question.answersContentType!!
        request.collect = if (question.isCollected) 2 else 1
        request.questionSystemType = question.questionSystemType
        request.questionUserType = question.questionUserType
        request.scene = question.scene
        request.questionId = question.questionId
        request.subjectId = subjectId
        request.studentId = UserManager.getInstance().getLongUserId()
        request.answerDto = answerDto
        request.entrance = 1
        // The request is not sent here. After the review check, it goes to the view's collect
        // dialog, with repeatLearnJoin set to 1 only when the check returned true.
        ReviewStateModel().checkReviewState(question.questionId) { isInReview ->
            request.repeatLearnJoin = if (isInReview == true) 1 else 0
            mView?.showCollectListDialog(request, position)
        }
    }


    /**
     * 点击听力
     */
    fun onListeningClick(listeningUrl: String?) {

        // Empty or null URLs stop here with a toast.
        if (listeningUrl.isNullOrEmpty()) {
            mView?.showToast("听力路径为空")
            return
        }

        // Clicking the same URL while it plays only shows a toast. If it is the same URL but not
        // playing, it is downloaded and played again. A different URL first stops any current
        // playback.
        if (listeningUrl == mPlayerUrl) {
            //如果mPlayerUrl != null 说明听力文件已下载到本地并且已经播放，检查是否正在播放状态
            if (mView?.isPlayerPlaying() == true) {
                mView?.showToast("正在播放听力")
                return
            }
        } else {
            //点击的听力不是这个
            if (mView?.isPlayerPlaying() == true) {
                mView?.stopPlayer()
            }
        }
        downloadListeningFile(listeningUrl)
    }

    /**
     * 下载听力文件
     */
    private fun downloadListeningFile(listeningUrl: String) {
        // mPlayerUrl changes only on success, so after a failed download the earlier URL is still
        // the one compared.
        mModel.downloadListeningFile(listeningUrl, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onSuccess(localUrl: String) {
                mPlayerUrl = listeningUrl
                mView?.showPlayer(localUrl)
            }

            override fun hideProgress() {
                mView?.hideProgress()
            }

            override fun showProgress(vararg message: String) {
                mView?.showProgress()
            }

            override fun onError(e: Throwable?) {
                mView?.onError(null, e?.message)
            }
        })
    }

    /**
     * Marks that the screen was left, so the next onResume checks for changes.
     */
    fun onPause() {
        isExit = true
    }

    /**
     * Syncs only after a pause. A non-empty list of updated collect records makes the view
     * refresh, while an error leaves isExit set.
     */
    fun onResume() {
        if (!isExit) return
        mModel.getCollectQuestionByUpdateTime(object : AbstractOnApiListener<List<CollectQuestion>>() {
            override fun onSuccess(data: List<CollectQuestion>?) {
                if (data.isNullOrEmpty()) return
                mView?.updateView()
                isExit = false
            }

            override fun onError(baseBean: RequestFailBean?) {
                mView?.httpFailed(baseBean)
            }
        })
    }
}
