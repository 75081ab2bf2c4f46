/*
 * Loads one page of a student's history wrong questions for one subject and marks each question
 * before handing the list to a DataCallback. Control data is fetched first, only on page 1 and
 * only while none is held. Then come the list request, initWrongQuestionBeans (collected and
 * answer-hiding flags), getMicroLectureQuestionIds, getQuestionContentAndKnowledgeNodes and
 * finally onSuccess. The callback field is shared state that each new request replaces, so an
 * earlier request still running reports to the newest callback. The other overrides hand answer
 * downloads, collection updates and batch review additions to helper classes.
 */
package com.xh.gqstu.historywrongquestions.model.impl

import android.util.Log
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.QuestionManager
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.manager.ResourceDownloadManager.ResourceDownloadListener
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.HistoryWrongQuestionsResponse
import com.xh.common.networkapi.response.QuestionControlData
import com.xh.common.networkapi.response.WrongQuestionBean
import com.xh.common.utils.CommonUtils
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.historywrongquestions.model.IHistoryWrongQuestionModel
import com.xh.gqstu.historywrongquestions.utils.HistoryQuestionUtils
import com.xh.gqstu.main.view.condition.bean.SelectionsHistoryBean
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.AddReviewBatchReq
import com.xh.gqstu.review.bean.JoinRepeatLearnRequest
import com.xh.questiontype.bean.QTQuestion
import java.util.Locale

class HistoryWrongQuestionModel(val subjectId: Int) : IHistoryWrongQuestionModel {

    /**
     * Maps a question id to its shield codes. It stays null until a control-data request succeeds
     * and nothing shown resets it, so later page-1 loads skip that request. A failed control
     * request leaves it null, so the next page-1 call tries again.
     */
    private var controlData: MutableMap<String, List<Int>?>? = null
    /**
     * Sent as the pageSize parameter of every list request.
     */
    val pageSize = 10

    /**
     * Kept in a field so the async listeners, and the retry from requestControlData, can reach the
     * caller that asked last.
     */
    private var callback: DataCallback? = null

    override fun getHistoryWrongQuestions(pageIndex: Int, selectionsBean: SelectionsHistoryBean, callback: DataCallback) {
        this.callback = callback

        // requestControlData calls this method again once the map is set, and the non-null map
        // lets that second pass through. A page above 1 never waits for control data, so with a
        // null map every answer stays unhidden.
        if (pageIndex == 1 && controlData == null) {
            requestControlData(pageIndex, selectionsBean)
            return
        }
        // ms
        val selectedTimeInterval = if (selectionsBean.timeInterval == null || selectionsBean.timeInterval!!.isEmpty())
            // With no interval chosen, the range runs from epoch 0 to now in ms. Otherwise index 0
            // and index 1 are read, so a chosen interval needs at least two values.
            longArrayOf(0, System.currentTimeMillis())
        else
            selectionsBean.timeInterval!!
        val param = HashMap<String, String>()
        val studentId = UserManager.getInstance().userId
        param["studentId"] = studentId
        param["subjectId"] = subjectId.toString()
        param["schoolId"] = UserManager.getInstance().schoolId.toString()
        param["appFrom"] = selectionsBean.appFrom.toString()
        // A null or empty filter is sent as "0". Otherwise the values are joined with commas, e.g.
        // scenes [1, 3] give "1,3". The two lines below follow the same rule.
        param["homeWorkScene"] = if (selectionsBean.doScene == null || selectionsBean.doScene.isEmpty()) "0" else CommonUtils.toStringWithSeparator(selectionsBean.doScene, ",")
        param["homeworkIds"] = if (selectionsBean.homeworkIds == null || selectionsBean.homeworkIds.isEmpty()) "0" else CommonUtils.toStringWithSeparator(selectionsBean.homeworkIds, ",")
        param["userQuestionTypes"] = if (selectionsBean.questionTypeList == null || selectionsBean.questionTypeList.isEmpty()) "0" else CommonUtils.toStringWithSeparator(selectionsBean.questionTypeList, ",")
        // 时间相关，请求参数中的时间采用ms为单位
        param["startTime"] = selectedTimeInterval[0].toString()
        param["endTime"] = selectedTimeInterval[1].toString()
        param["pageNo"] = pageIndex.toString()
        param["pageSize"] = pageSize.toString()

        NetworkApiFactoryImpl.getInstance()
                .historyWrongQuestionApi
                .getHistoryWrongQuestionList(param, object : AbstractOnApiListener<HistoryWrongQuestionsResponse>() {
                    override fun onSuccess(data: HistoryWrongQuestionsResponse?) {
                        // A null body counts as a parse failure and goes to the error path rather
                        // than to an empty success.
                        if (data == null) {
                            this@HistoryWrongQuestionModel.onError(null, "数据解析失败")
                            return
                        }
                        if (data.wrongQuestionResponseList == null || data.wrongQuestionResponseList.isEmpty()) {
                            // An empty page reports success with a new empty list.
                            this@HistoryWrongQuestionModel.onSuccess(ArrayList())
                            return
                        }
                        initWrongQuestionBeans(data.wrongQuestionResponseList)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        this@HistoryWrongQuestionModel.onError(bean, null)
                    }
                })

    }

    /**
     * Error reports are posted to the main thread.
     */
    fun onError(failBean: RequestFailBean?, customError: String?) {
        RxBusinessHelper.runMain { callback?.onError(failBean, customError) }
    }

    /**
     * Unlike onError, this calls back directly on whatever thread the last step of the chain
     * finished on.
     */
    fun onSuccess(questionList: List<WrongQuestionBean>) {
        callback?.onSuccess(questionList)
    }

    /**
     * 获取题目控制数据，主要是隐藏 解析
     */
    private fun requestControlData(pageIndex: Int, selectionsBean: SelectionsHistoryBean) {
        NetworkApiFactoryImpl.getInstance()
                .commonApi
                .getQuesitonControlData(subjectId, object : AbstractOnApiListener<QuestionControlData>() {
                    override fun onSuccess(data: QuestionControlData?) {
                        if (data == null) {
                            this@HistoryWrongQuestionModel.onError(null, "数据解析异常")
                            return
                        }
                        // A fresh map replaces the old one. A null shieldList is stored as an
                        // empty list, which initWrongQuestionBeans treats the same as a missing
                        // entry.
                        controlData = HashMap()
                        if (data.collectQuestionCheckDtoList != null) {
                            for (dto in data.collectQuestionCheckDtoList) {
                                controlData!![dto.questionId ?: ""] = dto.shieldList ?: ArrayList()
                            }
                        }
                        // Relies on callback having been set at the start of
                        // getHistoryWrongQuestions before this request began.
                        getHistoryWrongQuestions(pageIndex, selectionsBean, callback!!)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        this@HistoryWrongQuestionModel.onError(bean, null)
                    }
                })
    }

    /**
     * 初始化错题集 列表项
     *
     * @param data response中获取到的原始数据
     */
    private fun initWrongQuestionBeans(data: List<WrongQuestionBean>) {
        // A list, so duplicate ids and their order pass to the content request. The LinkedHashSet
        // below keeps one copy of each id for the micro-lecture check.
        val questionIdSet = ArrayList<String>()
        val needCheckMicroLectureIdSet = LinkedHashSet<String>()
        for (bean in data) {
            // A bean without an id gets no flags set here and is left out of both the content and
            // the micro-lecture request. It is still returned in the final list.
            if (bean.getQuestionId().isNullOrEmpty())
                continue
            questionIdSet.add(bean.getQuestionId())
            val collectQuestion = CollectionQuestionHelper.getCollectQuestion(subjectId, bean.getQuestionId())
            // Collected only when a stored record exists and its collect value is 1.
            bean.isCollected = collectQuestion != null && collectQuestion!!.getCollect() == 1
            val shieldList = controlData?.get(bean.getQuestionId())
            if (shieldList == null || shieldList!!.isEmpty()) {
                bean.isCloseAnswer = false
                needCheckMicroLectureIdSet.add(bean.getQuestionId())
                continue
            }
            // 不显示答案
            bean.isCloseAnswer = shieldList.contains(4) || shieldList.contains(2) || shieldList.contains(1)
            //不显示解析
            if (!shieldList.contains(3)) {
                needCheckMicroLectureIdSet.add(bean.getQuestionId())
                continue
            }
            //不需要判断微课.可以将此题目的微课设置为隐藏
            bean.hasMicroLecture = false
        }
        getMicroLectureQuestionIds(questionIdSet, needCheckMicroLectureIdSet, data)
    }

    /**
     * 获取有讲解的题目 id
     */
    private fun getMicroLectureQuestionIds(questionIdSet: List<String>, needCheckMicroLectureIdSet: Set<String>, list: List<WrongQuestionBean>) {
        // When no question needs checking, the network call is skipped and the chain goes straight
        // to loading content.
        if (needCheckMicroLectureIdSet.isEmpty()) {
            getQuestionContentAndKnowledgeNodes(questionIdSet, list)
            return
        }
        NetworkApiFactoryImpl.getInstance()
                .commonApi
                .getQuestionIdsOfMicroLecture(needCheckMicroLectureIdSet, object : AbstractOnApiListener<List<String>>() {
                    override fun onSuccess(data: List<String>?) {
                        if (data == null) {
                            this@HistoryWrongQuestionModel.onError(null, "数据解析失败")
                            return
                        }
                        // An empty reply leaves every hasMicroLecture as it was. A non-empty reply
                        // resets the flag on every bean by membership, including beans left out of
                        // the check, which end up false unless their id appears in the reply.
                        if (!data!!.isEmpty()) {
                            for (bean in list) {
                                // 与服务端返回的 id 对比，标记是否有讲解
                                bean.hasMicroLecture = data!!.contains(bean.getQuestionId())
                            }
                        }
                        getQuestionContentAndKnowledgeNodes(questionIdSet, list)
                    }

                    override fun onError(bean: RequestFailBean) {
                        this@HistoryWrongQuestionModel.onError(bean, null)
                    }
                })
    }

    private fun getQuestionContentAndKnowledgeNodes(questionIdSet: List<String>, list: List<WrongQuestionBean>) {
        // The beans are returned unchanged once content loading succeeds. That success carries no
        // data into this method.
        QuestionManager.instance.getQuestionContent(questionIdSet, object : QuestionManager.QuestionContentCallback {
            override fun onSuccess() {
                // The beans in list are the same objects flagged above, so the
                // caller receives them with those flags set.
                this@HistoryWrongQuestionModel.onSuccess(list)
            }

            override fun onError(failBean: RequestFailBean?, customError: String?) {
                this@HistoryWrongQuestionModel.onError(failBean, customError)
            }

        })
    }

    override fun getQtQuestionList(questionId: String, answerDtoBean: AnswerDtoBean, isYunZuoYe: Boolean): List<QTQuestion> {
        return HistoryQuestionUtils.buildQtQuestionList(questionId, answerDtoBean, isYunZuoYe)
    }

    /**
     * Returns null when the dictionary has no entry for the type.
     */
    override fun getUserTypeString(questionUserType: Int): String? {
        val dictionaryBean = DictionaryHelper.queryUserType(questionUserType)
        return if (dictionaryBean == null) null else dictionaryBean!!.getName()
    }

    override fun downloadListeningFile(listeningUrl: String?, listener: ResourceDownloadListener) {
        // A new manager is made for each download.
        val rdm = ResourceDownloadManager()
        rdm.downloadListenerFile(listeningUrl, listener)
    }

    override fun downloadAnswerFiles(dataList: List<WrongQuestionBean>, listener: ResourceDownloadListener) {
        // Runs on an IO thread. Each bean's answer content and answer type are wrapped in an
        // AnswerDtoBean so its file URLs can be pulled out, and all URLs go into one download
        // batch.
        RxBusinessHelper.runIo {
            val fileUrlList = ArrayList<String>()
            for (bean in dataList) {
                val answerDto = AnswerDtoBean()
                answerDto.setStudentAnswer(bean.answersContent)
                answerDto.setAnswerType(bean.answersContentType)
                fileUrlList.addAll(QuestionUtils.getAnswerUrlFromAnswerDto(answerDto))
            }
            ResourceDownloadManager()
                    .downloadAnswerFiles(fileUrlList, object : ResourceDownloadListener {
                        override fun onSuccess(path: String?) {
                            listener.onSuccess(path)
                        }

                        override fun onError(e: Throwable?) {
                            listener.onError(e)
                        }

                        override fun hideProgress() {
                            listener.hideProgress()
                        }

                        override fun showProgress(vararg msg: String) {
                            listener.showProgress(*msg)
                        }
                    })
        }

    }

    override fun updateCollectQuestionStatus(request: QuestionCollectRequest, listener: AbstractOnApiListener<Long>) {
        // Forwards the single-question request and listener unchanged to the home API.
        HomeApiImpl.getHomeApi().updateCollectQuestionStatus(request, listener)
    }

    override fun updateCollectQuestionStatusBatch(requests: List<QuestionCollectRequest>, listener: AbstractOnApiListener<Long>) {
        // The batch form is handed to AddReviewModel instead of the home API.
        AddReviewModel.updateCollectQuestionStatusBatch(requests, listener)
    }

    override fun getCollectQuestionByUpdateTime(listener: AbstractOnApiListener<List<CollectQuestion>>) {
        // The listener receives the stored collect records directly from CollectionQuestionHelper.
        CollectionQuestionHelper.getCollectQuestionByUpdateTime(listener)
    }

    override fun addReviewBatch(list: List<JoinRepeatLearnRequest>, success: () -> Unit) {
        val studentId = UserManager.getInstance().getUserId()
        // The current user id goes into the path of the batch review endpoint.
        val url = String.format(Locale.getDefault(), "/api/v1/repeat/learn/studentId/%s/batch", studentId)
        AddReviewModel.postRequest("SA101018", url, AddReviewBatchReq(list), object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                success.invoke()
                ToastUtils.showLong("批量加入复习计划成功！")
            }

            override fun onError(bean: RequestFailBean?) {
                // success is called on failure too, so the caller's follow-up work always runs.
                // The result shows only in the toast, which includes the error code and message.
                success.invoke()
                ToastUtils.showLong("批量加入复习计划失败！code:${bean?.getErrorCode()},msg:${bean?.getBusinessErrorMsg()}")
                Log.d("xhhyj", "批量加入复习计划失败！code:${bean?.getErrorCode()},msg:${bean?.getBusinessErrorMsg()}")
            }
        })
    }


    /**
     * Receives the final result of getHistoryWrongQuestions. customError holds a local message
     * when the failure has no RequestFailBean.
     */
    interface DataCallback {
        fun onSuccess(questionList: List<WrongQuestionBean>)

        fun onError(failBean: RequestFailBean?, customError: String?)
    }
}
