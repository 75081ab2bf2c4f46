/*
 * Loads the questions of one catalog for an error-checking screen and saves the answered list
 * back. initBundle must run first: it reads the WorkSaveRequest from the Intent, and
 * getQuestionDetail and saveWork send nothing while that request is null. Fetched questions are
 * regrouped in loadQuestionList, which attaches sub-questions to their parent question and hands
 * the result to the view through refreshComplete. Both network calls report a failure to the view
 * twice: as the raw failure bean and as a Throwable carrying its message.
 */
package com.xh.gqstu.classpractice.presenter

import android.content.Intent
import android.text.TextUtils
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.Utils
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.classpractice.contract.ICheckError
import com.xh.gqstu.classpractice.model.ExamDetailModel
import com.xh.gqstu.http.req.WorkSaveRequest
import com.xh.gqstu.http.res.QuestionRelation
import com.xh.gqstu.http.res.WorkQuestionInfoResponse
import com.xh.gqstu.questiondetail.TopicHelper

class CheckErrorPresenter : ICheckError.ICheckErrorDetailPresenter<ICheckError.ICheckErrorDetailView>() {
    /**
     * Result list given to the view; it is cleared and refilled on every load, so the view gets
     * the same list instance each time.
     */
    private val tempBeanList = ArrayList<QuestionRelation>()
    /**
     * Maps a parent question id to the ids of its sub-questions, in the order first met; rebuilt
     * on each load.
     */
    private var map: MutableMap<String, ArrayList<String>> = mutableMapOf()
    private var bean: WorkSaveRequest? = null
    var questionResultList: List<QuestionRelation>? = null
    private var model: ExamDetailModel = ExamDetailModel()

    override fun initBundle(intent: Intent) {
        bean = intent.getSerializableExtra("KEY_BEAN") as WorkSaveRequest?
        mView?.updateView()
        mView?.showView(bean?.catalogName ?: "")
    }

    fun getQuestionDetail() {
        if (null != bean)
            model.getQuestionDetail(bean?.catalogId ?: "", bean?.bookId ?: "", object : AbstractOnApiListener<WorkQuestionInfoResponse>() {
                override fun onSuccess(data: WorkQuestionInfoResponse) {
                    loadQuestionList(data)
                }

                override fun onError(bean: RequestFailBean?) {
                    mView?.httpFailed(bean)
                    mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
                }
            })
    }

    fun saveWork(questionRelationList: List<QuestionRelation>) {
        // The list is stored on the request before sending, so the saved work carries exactly the
        // questions passed here.
        bean?.questionRelationList = questionRelationList
        bean?.let {
            model.saveWork(it, object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String) {
                    mView?.saveSuccess()
                }

                override fun onError(bean: RequestFailBean?) {
                    mView?.httpFailed(bean)
                    mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
                }
            })
        }
    }

    private fun loadQuestionList(data: WorkQuestionInfoResponse) {
        tempBeanList.clear()
        map.clear()
        questionResultList = data.questionRelationList
        // Null or empty data still ends with refreshComplete, passing the just-cleared empty list.
        if (questionResultList.isNullOrEmpty()) {
            mView?.hideProgress()
            mView?.refreshComplete(tempBeanList)
            return
        }
        val tempMap: HashMap<String?, QuestionRelation> = HashMap()
        val tempListData: ArrayList<QuestionRelation> = ArrayList()

        // First pass: sub-questions are indexed by id in tempMap and grouped under their parent
        // id, with a repeated id added only once; every other question keeps its original order in
        // tempListData.
        for (index in 0 until questionResultList!!.size) {
            val questionRelation = questionResultList!![index]
            if (isSonQuestion(questionRelation.parentQuestionId)) {
                tempMap[questionRelation.questionId] = questionRelation
                var array: ArrayList<String>? = map[questionRelation.parentQuestionId]
                if (array == null) array = ArrayList()
                if (-1 == array.indexOf(questionRelation.questionId)) {
                    array.add(questionRelation.questionId!!)
                    map[questionRelation.parentQuestionId!!] = array
                }
            } else tempListData.add(questionRelation)
        }

        // Second pass walks only top-level questions, so a sub-question appears only inside its
        // parent's entry.
        for (index in 0 until tempListData.size) {
            val bean = tempListData[index]
            if (map[bean.questionId] == null || map[bean.questionId]?.isEmpty() != false)
                tempBeanList.add(bean)
            else {
                // 存在小题
                val temp = map[bean.questionId]
                // The non-null assertion holds because every id in map was also put in tempMap
                // during the first pass.
                val list = temp!!.map { tempMap[it]!! }
                // Layout type 2 is replaced by the item TopicHelper builds from the parent and its
                // sub-questions sorted by questionIndex; any other layout keeps the parent and
                // stores the sorted sub-questions in sons.
                if (bean.layoutType == 2) {
                    tempBeanList.add(TopicHelper.getChildLayoutQuestion(bean, list.sortedBy { it.questionIndex }))
                } else {
                    bean.sons = list.sortedBy { it.questionIndex }
                    tempBeanList.add(bean)
                }
            }
        }
        mView?.refreshComplete(tempBeanList)
    }

    /**
     * For example null, "", "0" and any one-character id such as "5" count as no parent, while
     * "12" marks a sub-question.
     */
    fun isSonQuestion(parentQuestionId: String?): Boolean {
        return !TextUtils.isEmpty(parentQuestionId) && parentQuestionId != "0" && parentQuestionId?.length ?: 0 > 1//长度大于1的才做处理
    }
}
