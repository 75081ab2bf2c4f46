/*
 * Loads the results of one exam or practice, turns them into display beans grouped as parent and
 * child questions, and shows either only the wrong ones or all of them. It also handles collecting
 * and uncollecting questions, downloading and playing listening audio, refreshing collection state
 * after a pause, and building the list used to redo questions. initBundle must run first, because
 * it sets the ids and creates mModel. After that, getExamDetail feeds loadQuestionList, which
 * fills tempBeanList and hands it to changeExam. The map of collection flags is shared by loading
 * and collecting, so a state set by a successful collect is reused on the next load.
 */
package com.xh.gqstu.classpractice.presenter

import android.content.Intent
import android.text.TextUtils
import com.tencent.matrix.trace.core.AppMethodBeat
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
import com.xh.gqstu.classpractice.contract.IQuestionList
import com.xh.gqstu.classpractice.model.ExamDetailModel
import com.xh.gqstu.historywrongquestions.model.IHistoryWrongQuestionModel
import com.xh.gqstu.historywrongquestions.model.impl.HistoryWrongQuestionModel
import com.xh.gqstu.questiondetail.TopicHelper
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.review.model.ReviewStateModel
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionEntity
import com.xh.questiontype.bean.QTResultEntity
import com.xh.storageclient.ExamBookManager
import com.xh.xhcore.common.util.JsonUtil

/**
 * 课后习题、模拟\期中\期末考试、考前点题  列表数据处理
 * 收藏、听力处理
 */
class QuestionListPresenter :
    IQuestionList.IQuestionListPresenter<IQuestionList.IQuestionListView>() {

    /**
     * 试卷/练习/课后预习任务ID
     */
    var examId: String? = null

    /**
     * 数据来源
     */
    var dataSource: Int? = null
    /**
     * Set by onPause and checked by onResume; it is cleared only when the refresh in onResume
     * returns non-empty data.
     */
    var isExit = false
    /**
     * Assigned only in initBundle, so the collect, listening and onResume paths throw
     * UninitializedPropertyAccessException if they run before it.
     */
    private lateinit var mModel: IHistoryWrongQuestionModel
    /**
     * URL of the last listening file that downloaded successfully, used to tell whether a click is
     * for the audio already loaded.
     */
    private var mPlayerUrl: String? = null
    private var name: String? = null

    /**
     * 科目ID
     */
    var subjectId = 0
    /**
     * Top-level beans from the last load, unfiltered; changeExam and isOpenAll derive the visible
     * list from it.
     */
    private val tempBeanList: ArrayList<ExamQuestionBean> = ArrayList()

    /**
     * 仅显示错题、全部
     */
    var onlyError = true
    /**
     * Maps questionId to its collected flag. It is filled from the local database only for ids not
     * yet present, so values written after a successful collect request win on later reloads.
     */
    @JvmField
    var map: MutableMap<String, Boolean> = LinkedHashMap()

    /**
     * Maps a parent questionId to its child ids in input order, without duplicates; it is not
     * cleared between loads.
     */
    private var sons: MutableMap<String, ArrayList<String>> = LinkedHashMap()
    private var model = ExamDetailModel()

    /**
     * Missing int extras default to 0, and mModel is built from the subjectId read here.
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
     * Only beans whose result equals 0 count as wrong; for results [1, 0, 2], onlyError shows just
     * the middle bean.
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
     * Returns true when every currently visible bean has pictureState 1, including when the
     * visible list is empty.
     */
    fun isOpenAll(): Boolean {
        for (bean in if (onlyError) tempBeanList.filter { it.result == 0 } else tempBeanList) {
            if (1 != bean.pictureState) {
                return false
            }
        }
        return true
    }

    /**
     * Does nothing when examId is null; a null dataSource is sent as 0.
     */
    fun getExamDetail() {
        if (examId != null) {
            model.getExamDetail(examId!!, (dataSource ?: 0),
                object : AbstractOnApiListener<ExamQuestionInfoEntity>() {
                    override fun onSuccess(data: ExamQuestionInfoEntity?) {
                        if (data == null) {
                            // A null payload only ends the refresh; the title and list stay
                            // unchanged.
                            mView?.refreshComplete()
                            return
                        }
                        mView?.showView(name ?: "")
                        loadQuestionList(data)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        mView?.httpFailed(bean)
                        mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
                    }
                })
        }
    }

    /**
     * Works in two passes. The first sorts the DTOs into children (those with a real parent id)
     * and top-level questions, and records collection flags. The second builds a bean per
     * top-level question in input order and attaches its children, sorted by questionIndex.
     */
    private fun loadQuestionList(data: ExamQuestionInfoEntity) {
        tempBeanList.clear()
        val questionInfoList = data.questionInfoDtoList
        val questionResultList = data.questionResultList
        val sonMap = HashMap<String, ExamQuestionInfoEntity.QuestionInfoDto>()
        val fatherList = ArrayList<ExamQuestionInfoEntity.QuestionInfoDto>()
        for (questionInfoDto in questionInfoList) {
            // The database is queried once per id; only collect == 1 counts as collected, and a
            // missing row gives false.
            if (!map.containsKey(questionInfoDto.questionId)) {
                val collectQuestion =
                    CollectionQuestionHelper.getCollectQuestion(questionInfoDto.questionId)
                map[questionInfoDto.questionId] = 1 == collectQuestion?.collect
            }
            if (isSonQuestion(questionInfoDto.parentQuestionId)) {
                sonMap[questionInfoDto.questionId] = questionInfoDto
                var sonIdList: ArrayList<String>? = sons[questionInfoDto.parentQuestionId]
                if (sonIdList == null) {
                    sonIdList = ArrayList()
                }
                // A repeated child DTO for the same parent is added only once.
                if (-1 == sonIdList.indexOf(questionInfoDto.questionId)) {
                    sonIdList.add(questionInfoDto.questionId)
                    sons[questionInfoDto.parentQuestionId] = sonIdList
                }
            } else {
                fatherList.add(questionInfoDto)
            }
        }
        // Only top-level questions are numbered. For the input parent A, child a1, parent B, A
        // gets 1, B gets 2, and a1 gets parentIndex 1.
        var index = 0
        fatherList.forEach {
            index++
            var examBean = getExamQuestionBean(it.questionId, questionResultList)

            examBean.layoutType = it.layoutType
            examBean.index = index
            examBean.hasMicroLecture = it.isExistLectrue
            // Children are keyed by their parent's id, so a child whose parent is not a top-level
            // entry here never appears.
            val sonIndex = sons[examBean.questionId]
            if (sonIndex != null && sonIndex.isNotEmpty()) {
                val sonList = sons[examBean.questionId]!!
                val list = ArrayList<ExamQuestionBean>()
                sonList.forEach { sonQuestionId ->
                    val son = getExamQuestionBean(sonQuestionId, questionResultList)
                    //根据子题ID取出练习结果对象
                    val result: ExamQuestionInfoEntity.QuestionInfoDto? = sonMap[sonQuestionId]
                    son.parentIndex = index
                    son.maxScore = result?.maxScore ?: 0.0
                    son.score = result?.score ?: 0.0
                    // A child with no matching DTO gets score 0.0 and result 0, so the onlyError
                    // filter treats it as wrong.
                    son.result = result?.right ?: 0
                    son.isCollected = map[son.questionId] ?: false
                    son.answersContent = result?.answerList
                    son.subjectId = subjectId
                    son.hasMicroLecture = result?.isExistLectrue ?: false
                    // Wrapped after all fields are set, so the QTQuestion sees the final bean.
                    son.question = getQuestion(son)
                    list.add(son)
                }
                // For layoutType 2, examBean is replaced by the helper's return value, and the
                // score, result and collection assignments below apply to that returned bean.
                if (examBean.layoutType == 2) {
                    examBean = TopicHelper.getChildLayoutQuestion(
                        examBean,
                        list.sortedBy { it.questionIndex })
                } else {
                    examBean.sonQuestions = list.sortedBy { it.questionIndex }
                }
            }

            // Assigned after the child handling so the values land on whichever bean survives the
            // layout step.
            examBean.subjectId = subjectId
            //获取题目答题结果对象
            examBean.maxScore = it.maxScore
            examBean.score = it.score
            examBean.result = it.right
            examBean.isCollected = map[it.questionId] ?: false
            examBean.question = getQuestion(examBean)
            tempBeanList.add(examBean)
        }
        // Reapplies the current filter so the view receives the list in the mode already chosen.
        changeExam(onlyError)
    }

    /**
     * Uses the first JudgeQuestion with the same id. If none matches, the bean has a null id and
     * zero or empty defaults. scene is always 3, and the stem goes through
     * ExamBookManager.decrypt.
     */
    private fun getExamQuestionBean(
        questionId: String,
        questionResultList: List<JudgeQuestion>
    ): ExamQuestionBean {
        val question = questionResultList.firstOrNull { it.questionId == questionId }
        return ExamQuestionBean().apply {
            this.questionId = question?.questionId
            this.scene = 3
            this.stemContent = ExamBookManager.decrypt(question?.stemContent)
            this.stemContentType = question?.stemContentType ?: 0
            this.explainContent = question?.explainContent ?: ""
            this.explainContentType = question?.explainContentType ?: 0
            this.questionSystemType = question?.questionSystemType ?: 0
            this.questionUserType = question?.questionUserType ?: 0
            // The name of the matching dictionary entry, or null when the lookup returns nothing.
            this.questionUserTypeString = DictionaryHelper.queryUserType(this.questionUserType)?.name
            this.parentQuestionId = question?.parentQuestionId
            this.answerFileList = question?.answerFiles
            this.tagRelationBeans = question?.nodes
            this.questionIndex = question?.questionIndex ?: 0
        }
    }

    /**
     * Every wrapper gets sceneType 6, clientType 0 and hidden answers.
     */
    private fun getQuestion(data: ExamQuestionBean): QTQuestion {
        val question = QTQuestion().apply {
            this.showAnswer = false
            this.setQTQuestionEntity(QTQuestionEntity().apply {
                this.questionContent = data
            })
            this.sceneType = 6
            this.clientType = 0
        }
        return question
    }

    /**
     * Examples: "" gives false, "0" gives false, "7" gives false (one character), "12" gives true.
     */
    fun isSonQuestion(parentQuestionId: String): Boolean {
        return !(TextUtils.isEmpty(parentQuestionId) ||
                "0" == parentQuestionId ||
                parentQuestionId.length <= 1)
    }

    /**
     * A subjectId of 0 is refused with a toast. Otherwise the current isCollected flag picks
     * uncollect or collect.
     */
    fun clickCollect(question: ExamQuestionBean, position: Int) {
        if (subjectId == 0) {
            ToastUtils.showShort("科目Id为0")
            return
        }
        if (question.isCollected) {
            cancelCollect(question,position)
        } else {
            collect(question,position)
        }
    }

    /**
     * collect value 2 means uncollect; any other value is stored as collected. questionId!! throws
     * if the request has no id.
     */
    fun collectQuestion(questionCollectRequest: QuestionCollectRequest,position: Int) {
        mModel.updateCollectQuestionStatus(questionCollectRequest,
            object : AbstractOnApiListener<Long>() {
                override fun onSuccess(data: Long) {
                    // Written to map so a later loadQuestionList keeps this state rather than the
                    // database value.
                    val collect = questionCollectRequest.collect != 2
                    map[questionCollectRequest.questionId!!] = collect
                    mView?.onCollectSuccess(position,collect)
                }

                override fun onError(bean: RequestFailBean?) {
                    mView?.httpFailed(bean)
                    mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
                }
            })
    }

    /**
     * 取消收藏
     *
     * @param question 需要取消收藏的试题
     * @param position 当前试题位置
     */
    private fun cancelCollect(question: ExamQuestionBean?, position: Int) {
        // Uncollecting sends no answer data and goes straight to the request, with no dialog.
        val collectRequest = QuestionCollectRequest();
        collectRequest.scene = question?.scene
        collectRequest.questionId = question?.questionId
        collectRequest.subjectId = subjectId
        collectRequest.studentId = UserManager.getInstance().longUserId
        collectRequest.collect = 2
        collectQuestion(collectRequest,position);
    }

    /**
     * 收藏试题
     *
     * @param question 需要收藏的试题
     * @param position 当前试题位置
     */
    private fun collect(question: ExamQuestionBean,position: Int) {
        // Collecting does not send the request itself. It builds the request and passes it to the
        // view's dialog once the review-state check answers.
        val collectRequest = QuestionCollectRequest();
        val dto = AnswerDtoBean()
        // For system types 1, 2 and 4, the answers are read as get(0) through get(size - 1) from
        // the question entity's sparse result data; a missing entity gives an empty list.
        if (question.questionSystemType == 1 || question.questionSystemType == 2
            || question.questionSystemType == 4
        ) {
            val resultDataSparse =
                question.question?.getQTQuestionEntity_2()?.resultDataSparse
            var size = resultDataSparse?.size() ?: 0
            val answersList: MutableList<Any?> = ArrayList()
            for (i in 0 until size) {
                answersList.add(resultDataSparse?.get(i))
            }
            dto.studentAnswer = JsonUtil.toJsonString(answersList)
        } else {
            // For the other types, each answer image becomes a QTResultEntity marked 1 when the
            // question result is 1 and 2 otherwise. With no images, studentAnswer is left unset.
            val imgList = question.answerUrlList
            if (imgList != null && imgList.isNotEmpty()) {
                val results: MutableList<QTResultEntity> = ArrayList()
                for (image in imgList) {
                    val result = QTResultEntity()
                    result.stuReply = image
                    result.proofreadResult =
                        (if (1 == question.result) 1 else 2).toByte()
                    result.isShowProofreadRed = true
                    results.add(result)
                }
                dto.studentAnswer = JsonUtil.toJsonString(results)
            }
        }
        dto.questionIdsString = question.sonQuestionIds
        dto.scene = question.scene
        // Throws if answersContentType is null.
        dto.answerType = question.answersContentType!!
        // Reached only from clickCollect when the question is not collected, so this evaluates to
        // 1.
        collectRequest.collect =
            if (!question.isCollected) 1 else 2
        collectRequest.questionSystemType = question.questionSystemType
        collectRequest.questionUserType = question.questionUserType ?: null
        collectRequest.scene = question.scene
        collectRequest.questionId = question.questionId
        collectRequest.subjectId = subjectId
        collectRequest.studentId = UserManager.getInstance().longUserId
        collectRequest.answerDto = dto
        collectRequest.entrance = 1
        ReviewStateModel().checkReviewState(
            question.questionId
        ) {
            // Only a true result sets 1; false or null sets 0.
            collectRequest.repeatLearnJoin = if (true == it) 1 else 0

            mView?.showCollectListDialog(collectRequest, position)
        }
    }

    /**
     * Same URL while playing shows a toast. Same URL while not playing downloads again. A
     * different URL stops any playback first, then downloads.
     */
    fun onListeningClick(listeningUrl: String?) {
        if (listeningUrl == null || listeningUrl.isEmpty()) {
            mView?.showToast("听力路径为空")
            return
        }
        if (listeningUrl == mPlayerUrl) {
            if (mView != null && mView!!.isPlayerPlaying()) {
                mView?.showToast("正在播放听力")
                return
            } else {
                downloadListeningFile(listeningUrl)
            }
        } else {
            if (mView != null && mView!!.isPlayerPlaying()) {
                mView?.stopPlayer()
            }
            downloadListeningFile(listeningUrl)
        }
    }

    private fun downloadListeningFile(listeningUrl: String) {
        mModel.downloadListeningFile(listeningUrl, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onSuccess(path: String) {
                // Updated only on success, so a failed download never marks a URL as loaded.
                mPlayerUrl = listeningUrl
                mView?.showPlayer(path)
            }

            override fun onError(e: Throwable?) {
                mView?.onError(null, e?.message)
            }

            override fun showProgress(vararg params: String) {
                mView?.showProgress()
            }

            override fun hideProgress() {
                mView?.hideProgress()
            }
        })
    }

    fun onPause() {
        isExit = true
    }

    /**
     * Refreshes only after onPause. Empty or null data keeps isExit set, so the next resume asks
     * again.
     */
    fun onResume() {
        if (!isExit) {
            return
        }
        mModel.getCollectQuestionByUpdateTime(object : AbstractOnApiListener<List<CollectQuestion>>() {
            override fun onSuccess(data: List<CollectQuestion>?) {
                if (data.isNullOrEmpty().not()) {
                    mView?.updateView()
                    isExit = false
                }
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.httpFailed(bean)
            }

        })
    }

    /**
     * position must be valid for list or get throws. When no redo entry matches the shown id, the
     * start index falls back to 0.
     */
    fun getAnswerQuestionStartParams(position: Int,list: List<ExamQuestionBean>?) {
        if (list.isNullOrEmpty()) return
        val questionBeanList = getReDoQuestionList(list)
        val show = list.get(position)

        var index = 0
        var findIndex = 0
        for (reDoQuestion in questionBeanList) {
            if (reDoQuestion.questionId == show.questionId) {
                findIndex = index
                break
            }
            index++
        }
        mView?.startAnswerQuestionActivity(subjectId, questionBeanList, findIndex)
    }

    /**
     * Carries the display number from index as questionIndex, and a null scene becomes 3.
     */
    fun getReDoQuestionList(list: List<ExamQuestionBean>): ArrayList<ReDoQuestionBean> {
        val questionBeanList = ArrayList<ReDoQuestionBean>()
        for (question in list) {
            val reDoQuestionBean = ReDoQuestionBean()
            reDoQuestionBean.questionId = question.questionId
            reDoQuestionBean.questionIndex = question.index
            reDoQuestionBean.scene = question.scene ?: 3
            questionBeanList.add(reDoQuestionBean)
        }
        return questionBeanList
    }

    /**
     * "a,b" gives two beans with questionIndex 0 and 1 and scene 3; an empty string gives one bean
     * with an empty id.
     */
    private fun getRightSonList(ids: String): List<ReDoQuestionBean> {
        val splitList: List<String> = ids.split(",")
        val list: MutableList<ReDoQuestionBean> = ArrayList()
        var index = 0
        for (id in splitList) {
            val sonQuestion = ReDoQuestionBean()
            sonQuestion.questionId = id
            sonQuestion.questionIndex = index++
            sonQuestion.scene = 3
            list.add(sonQuestion)
        }
        return list
    }

    /**
     * Does nothing when examId is null. The view receives type - 1, so type 1 becomes 0 and type 2
     * becomes 1.
     */
    fun saveOrCancel(type: Int, questionId: String, position: Int) {
        if (examId != null) {
            model.saveOrCancel(type, examId!!, questionId,
                object : AbstractOnApiListener<String>() {
                    override fun onSuccess(data: String?) {
                        mView?.actionSuccess(position, type - 1)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        mView?.httpFailed(bean)
                        mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
                    }
                })
        }
    }

}
