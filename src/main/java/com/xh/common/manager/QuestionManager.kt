/*
 * Brings locally stored question contents up to date with the server. getQuestionContent runs its
 * work inside RxBusinessHelper.runIo and returns before that work finishes. It reads each id's
 * stored modify time through queryQuestionModifyTime and sends one QuestionInfoRequest with an
 * id/time pair per requested id. The returned list is written through QuestionContentHelper before
 * the caller's QuestionContentCallback gets onSuccess. A failed request or a null body goes to
 * onError instead.
 */
package com.xh.common.manager

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.bean.RequestFailBean
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.table.QuestionContent
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionContentReqBean
import com.xh.common.networkapi.request.QuestionInfoRequest

/**
 * class desc:获取题目服务器
 */

class QuestionManager {

    companion object {

        /**
         * SYNCHRONIZED builds the manager at most once across threads.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppMethodBeat.i(69189)

            val groupMsgManager = QuestionManager()

            AppMethodBeat.o(69189)
            groupMsgManager
        }

        val instance: QuestionManager
            get() {
                AppMethodBeat.i(82504)

                val groupMsgManager = instanceLazy.value

                AppMethodBeat.o(82504)
                return groupMsgManager
            }
    }

    fun getQuestionContent(
        questionIds: List<String>,
        callback: QuestionContentCallback
    ) {
        AppMethodBeat.i(58789)

        RxBusinessHelper.runIo {
            AppMethodBeat.i(58799)

            // 封装请求数据
            val questionMap = queryQuestionModifyTime(questionIds)
            // There is one entry per id, in the order of questionIds, with duplicates kept. An id
            // with no stored row is sent with time 0, so ids [a, b] with only a stored at 5 give
            // [(a,5),(b,0)].
            var questionContentReqs = ArrayList<QuestionContentReqBean>()
            for (questionId in questionIds) {
                val modifyTime = questionMap[questionId] ?: 0L
                questionContentReqs.add(QuestionContentReqBean(questionId, modifyTime))
            }

            // 构造问题内容请求对象
            val request  = QuestionInfoRequest(questionIdList = questionContentReqs)
            // 请求问题内容更新接口
            NetworkApiFactoryImpl.getInstance().commonApi.getQuestionContent(request  , object: AbstractOnApiListener<List<QuestionContent>>() {
                override fun onSuccess(questionContents : List<QuestionContent>?) {
                    AppMethodBeat.i(79812)

                    // A null list counts as a parse failure: onError gets no fail bean but a
                    // custom message, and nothing is written.
                    if (questionContents == null) {
                        callback.onError(null, "接口数据解析异常")
                        AppMethodBeat.o(79812)
                        return
                    }
                    // 插入数据库
                    if (!questionContents.isEmpty()) {
                        QuestionContentHelper.insertOrUpdateQuestionContents(questionContents)
                    }
                    callback.onSuccess()

                    AppMethodBeat.o(79812)
                }

                override fun onError(failBean : RequestFailBean?) {
                    AppMethodBeat.i(79814)

                    // Server failures pass the fail bean with a null custom message, so callers
                    // can tell the two error kinds apart by which argument is set.
                    callback.onError(failBean, null)

                    AppMethodBeat.o(79814)
                }
            })

            AppMethodBeat.o(58799)
        }

        AppMethodBeat.o(58789)

    }

    /**
     * The map holds only ids that have stored rows. A stored null time becomes 0, and a question
     * id found in several rows keeps the time of the last one.
     */
    fun queryQuestionModifyTime(questionIds: List<String>): MutableMap<String, Long> {
        AppMethodBeat.i(58793)

        var queryQuestionContentByIds = QuestionContentHelper.queryQuestionContentByIds(questionIds)

        val questionMap = HashMap<String, Long>()
        for (questionContent in queryQuestionContentByIds) {
            questionMap[questionContent.questionId] = questionContent.modifyTime ?: 0L
        }

        AppMethodBeat.o(58793)
        return questionMap
    }

    /**
     * Each result of the network listener leads to exactly one call on this callback.
     */
    interface QuestionContentCallback {

        fun onSuccess()

        fun onError(failBean: RequestFailBean?, customError: String?)

    }
}
