/*
 * Loads a student's review plan for one day, groups its questions by subject and serves each
 * subject's question list to observers once its content is in the local database. getSubjects
 * fetches the plan and hands it to splitItems, which rebuilds itemsMap and posts the subjects that
 * have questions. The caller then picks a subject with setCurType, which checks the local tables,
 * downloads missing details through getQuestionDetails, copies mastery ids onto the beans and
 * posts them to items. completeReview and removeReview send PATCH updates for the same student,
 * and every request is skipped when UserManager reports empty.
 */
package com.xh.gqstu.review.model

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.base.BaseVM
import com.xh.common.consts.DictionaryParamEnum
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.table.DictionaryBean
import com.xh.common.manager.QuestionManager
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionContentReqBean
import com.xh.common.networkapi.request.QuestionInfoRequest
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.review.bean.CompleteReviewReq
import com.xh.gqstu.review.bean.QuestionDetailResBean
import com.xh.gqstu.review.bean.RemoveReviewReq
import com.xh.gqstu.review.bean.SubjectQuestionBean
import com.xh.gqstu.review.bean.SubjectQuestionResBean
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReviewDetailViewModel : BaseVM() {
    /**
     * Dictionary subjects that have at least one question in the current plan, in dictionary
     * order.
     */
    val subjects = MutableLiveData<List<DictionaryBean>>()
    /**
     * Question list of the selected subject, posted only after its content and mastery ids have
     * been looked up locally.
     */
    val items = MutableLiveData<List<SubjectQuestionBean>>()
    /**
     * Set to true when each plan request ends, on success or failure; grouping in splitItems runs
     * later in a coroutine, so subjects may arrive after this flag.
     */
    val refreshComplete = MutableLiveData<Boolean>()
    /**
     * Subject id to that subject's questions, rebuilt by each splitItems run and read by
     * setCurType.
     */
    private val itemsMap = hashMapOf<Int, List<SubjectQuestionBean>>()
    /**
     * Selected subject id; 0 until chosen, or until splitItems falls back to the first subject
     * with questions.
     */
    var curSubject: Int = 0
        private set

    /**
     * Day of the plan; getSubjects and removeReview both send TimeUtils.getStartOfDay of this
     * value.
     */
    var dateTime: Long = -1L

    /**
     * When UserManager reports empty, no request is made and refreshComplete is not posted.
     */
    fun getSubjects() {
        if (UserManager.getInstance().isNotEmpty()) {
            val pathId = UserManager.getInstance().userId
            val path = String.format(
                Locale.getDefault(),
                "/api/v1/repeat/learn/studentId/%s/questions?dateTime=%s",
                pathId,
                TimeUtils.getStartOfDay(dateTime)
            )
            getRequest(
                "SA101018", path, null,
                object : AbstractOnApiListener<SubjectQuestionResBean>() {
                    override fun onSuccess(data: SubjectQuestionResBean?) {
                        if (data == null) {
                            // A null body leaves subjects, itemsMap and curSubject as they were.
                            Log.d("xhhyj", "获取复习计划成功！服务端返回为空")
                        } else {
                            splitItems(data.repeatLearnQuestionList)
                        }
                        refreshComplete.postValue(true)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        ToastUtils.showLong("获取复习计划失败！code:${bean?.errorCode},msg:${bean?.customMsg}")
                        Log.d("xhhyj", "获取复习计划失败！code:${bean?.errorCode},msg:${bean?.customMsg}")
                        refreshComplete.postValue(true)
                    }
                })
        }
    }

    /**
     * A null list does nothing; otherwise the subject dictionary is read on IO and the grouping is
     * done on Main, where itemsMap and curSubject are changed.
     */
    private fun splitItems(items: List<SubjectQuestionBean>?) {
        items?.let {
            viewModelScope.launch {
                val subjects = withContext(Dispatchers.IO) {
                    val codes = ArrayList<String>()
                    codes.add(DictionaryParamEnum.SUBJECT.getText())
                    DictionaryHelper.getDictionaryList(codes)
                }
                withContext(Dispatchers.Main) {
                    // A null dictionary result skips the whole block, so the previous grouping and
                    // subjects stay in place.
                    subjects?.let { sub ->
                        itemsMap.clear()
                        val realSubjects = ArrayList<DictionaryBean>()
                        // Questions are bucketed per dictionary subject, and those whose subjectId
                        // matches no entry are dropped; e.g. subjects 1, 2, 3 and question
                        // subjectIds 2, 2, 1 give itemsMap {1: one item, 2: two items} and
                        // realSubjects [1, 2].
                        sub.forEach { subject ->
                            val curList = ArrayList<SubjectQuestionBean>()
                            it.forEach { item ->
                                if (subject.id == item.subjectId) {
                                    curList.add(item)
                                }
                            }
                            if (curList.size > 0) {
                                itemsMap[subject.id] = curList
                                realSubjects.add(subject)
                            }
                        }
                        // With no subject left, curSubject keeps its value and an empty list is
                        // posted.
                        if (realSubjects.isNotEmpty()) {
                            var isHaveCur = false
                            realSubjects.forEach {
                                if (it.id == curSubject) {
                                    isHaveCur = true
                                }
                            }
                            // The selection survives a refresh if its subject still has questions;
                            // in the example above, a curSubject of 3 becomes 1.
                            if (!isHaveCur) {
                                curSubject = realSubjects[0].id
                            }
                        }
                        // Only subjects are posted here; items changes only after setCurType is
                        // called.
                        this@ReviewDetailViewModel.subjects.postValue(realSubjects)
                    }
                }
            }
        }
    }

    /**
     * curSubject changes even when the subject has no entry in itemsMap, and in that case items is
     * not posted.
     */
    fun setCurType(subjectId: Int) {
        curSubject = subjectId
        itemsMap[subjectId]?.let {
            checkDbData(it)
        }
    }

    /**
     * Runs on IO and gathers the ids whose content is missing locally, so only those are
     * downloaded.
     */
    private fun checkDbData(subjectQuestionBeans: List<SubjectQuestionBean>) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val needFindQuestionIds = ArrayList<String>()
                subjectQuestionBeans.forEach { bean ->
                    if (bean.questionId == null) {
                        // Beans without a question id are neither checked nor fetched, but they
                        // stay in the list that is posted.
                        return@forEach
                    }
                    val questionId = bean.questionId
                    // Offline-flagged questions are looked up in the offline table, all others in
                    // the question content table; a row found means no download.
                    if (bean.offlineFlag != null && bean.offlineFlag == SubjectQuestionBean.OFFLINE_FLAG) {
                        OffLineQuestionHelper.getOffLineQuestion(questionId)?.let {
                            return@forEach
                        }
                        needFindQuestionIds.add(questionId!!)
                        Log.d("xhhyj", "需要请求线下数据 questionId:${bean.questionId}")
                    } else {
                        QuestionContentHelper.queryQuestionContentById(questionId)?.let {
                            return@forEach
                        }
                        needFindQuestionIds.add(questionId!!)
                        Log.d("xhhyj", "需要请求线上数据 questionId:${bean.questionId}")
                    }
                }

                // Both the success and the error path post the list, so a failed download still
                // shows what the local tables already hold.
                if (needFindQuestionIds.size > 0) {
                    getQuestionDetails(
                        needFindQuestionIds,
                        object : AbstractOnApiListener<String>() {
                            override fun onSuccess(data: String) {
                                setItemsData(subjectQuestionBeans)
                            }

                            override fun onError(bean: RequestFailBean?) {
                                ToastUtils.showLong("请求服务端数据失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
                                Log.d(
                                    "xhhyj",
                                    "请求服务端数据失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}"
                                )
                                setItemsData(subjectQuestionBeans)
                            }
                        })
                } else {
                    setItemsData(subjectQuestionBeans)
                }
            }
        }
    }

    private fun setItemsData(subjectQuestionBeans: List<SubjectQuestionBean>) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // setMasteryId changes the beans in place, and they are the same objects held in
                // itemsMap, so a later selection of this subject reuses the ids.
                setMasteryId(subjectQuestionBeans)
                withContext(Dispatchers.Main) {
                    items.postValue(subjectQuestionBeans)
                }
            }
        }
    }

    /**
     * The mastery id is taken from the offline table for offline-flagged questions and from the
     * collection table for the rest; if no row is found, masteryId keeps its old value.
     */
    private fun setMasteryId(subjectQuestionBeans: List<SubjectQuestionBean>?) {
        subjectQuestionBeans?.let {
            it.forEach { bean ->
                if (bean.offlineFlag != null && bean.offlineFlag == SubjectQuestionBean.OFFLINE_FLAG) {
                    OffLineQuestionHelper.getOffLineQuestion(bean.questionId)?.let { offLine ->
                        bean.masteryId = offLine.masteryId
                    }
                } else {
                    CollectionQuestionHelper.getCollectQuestion(bean.questionId)?.let { collect ->
                        bean.masteryId = collect.masteryId
                    }
                }
            }
        }
    }

    //获取题目详情
    private fun getQuestionDetails(
        questionIds: List<String>,
        callback: AbstractOnApiListener<String>
    ) {
        if (UserManager.getInstance().isNotEmpty()) {
            val pathId = UserManager.getInstance().userId
            val path =
                String.format(
                    Locale.getDefault(),
                    "/api/v1/repeat/learn/studentId/%s/question/detail",
                    pathId
                )
            // Local modify times let the server tell which questions are stale.
            val queryArray = QuestionManager.instance.queryQuestionModifyTime(questionIds)

            val questions = ArrayList<QuestionContentReqBean>()
            // An id with no local time is sent with 0L; e.g. ids a and b with only a known at 500
            // give (a, 500) and (b, 0).
            questionIds.forEach { id ->
                questions.add(QuestionContentReqBean(id, queryArray[id] ?: 0L))
            }
            val request = QuestionInfoRequest(questionIdList = questions)
            postRequest(
                "SA101018",
                path,
                request,
                object : AbstractOnApiListener<QuestionDetailResBean>() {
                    override fun onSuccess(data: QuestionDetailResBean?) {
                        viewModelScope.launch {
                            withContext(Dispatchers.IO) {
                                // Each detail may carry a collection record, question content and
                                // offline info, and each part present is written to its own table
                                // before the callback, so setMasteryId in setItemsData then reads
                                // the new rows.
                                data?.let {
                                    if (!it.repeatLearnQuestionDetailList.isNullOrEmpty()) {
                                        it.repeatLearnQuestionDetailList!!.forEach { detail ->
                                            detail.collectQuestionDto?.let { collect ->
                                                CollectionQuestionHelper.insertOrReplace(collect)
                                            }
                                            detail.questionInfoResponse?.let { question ->
                                                QuestionContentHelper.insertOrUpdateQuestionContents(
                                                    question
                                                )
                                            }
                                            detail.offLineInfoDto?.let { off ->
                                                OffLineQuestionHelper.insertOrUpdate(off)
                                            }
                                        }
                                    }
                                }
                                // Success is reported even when data is null or the detail list is
                                // empty.
                                withContext(Dispatchers.Main) {
                                    callback.onSuccess("")
                                }
                            }
                        }

                    }

                    // Failures reach the caller's listener unchanged.
                    override fun onError(bean: RequestFailBean?) {
                        callback.onError(bean)
                    }
                })
        }
    }

    /**
     * Sends the review ids with the reviewed value as a PATCH and passes the caller's listener
     * straight to the request; nothing is sent when UserManager reports empty.
     */
    fun completeReview(
        ids: List<String>,
        reviewed: Int,
        callback: AbstractOnApiListener<String>
    ) {
        if (UserManager.getInstance().isNotEmpty()) {
            val pathId = UserManager.getInstance().userId
            val url =
                String.format(Locale.getDefault(), "/api/v1/repeat/learn/studentId/%s", pathId)
            val request = CompleteReviewReq(ids, reviewed)
            patchRequest("SA101018", url, request, callback)
        }
    }

    /**
     * Sends a PATCH to the status endpoint carrying the start of day of dateTime, the deleteAll
     * flag, the ids and the subject id; nothing is sent when UserManager reports empty.
     */
    fun removeReview(
        deleteAll: Boolean,
        ids: List<String>,
        subjectId: Int,
        callback: AbstractOnApiListener<String>
    ) {
        if (UserManager.getInstance().isNotEmpty()) {
            val pathId = UserManager.getInstance().userId
            val url =
                String.format(
                    Locale.getDefault(),
                    "/api/v1/repeat/learn/studentId/%s/status",
                    pathId
                )
            val request =
                RemoveReviewReq(TimeUtils.getStartOfDay(dateTime), deleteAll, ids, subjectId)
            patchRequest("SA101018", url, request, callback)
        }
    }

}
