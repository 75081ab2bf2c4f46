/*
 * Queries a user's historical wrong questions and the homework lists they belong to, using
 * getRequest tagged "SA101018". Both methods check UserManager.getInstance().isNotEmpty directly.
 * When it is false they do nothing and never call the listener.
 */
package com.xh.common.networkapi

import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CloudHomework
import com.xh.common.networkapi.response.HistoryWrongQuestionsResponse
import java.util.Locale

/**
 * 错题相关接口
 */
class HistoryWrongQuestionApiImpl : BaseBrushApiImpl(), HistoryWrongQuestionApi {
    /**
     * 获取历史错题数据
     */

    override fun getHistoryWrongQuestionList(params: Map<String, String>, listener: AbstractOnApiListener<HistoryWrongQuestionsResponse>) {
        if (UserManager.getInstance().isNotEmpty) {
            // The caller's params map goes through unchanged as the query, with an extra false
            // argument to this getRequest overload.
            getRequest("SA101018", String.format(Locale.getDefault(), "/api/v1/wrong/question/user/%s/infos",
                    UserManager.getInstance().userId), params, false, listener)
        }
    }

    /**
     * 获取错题历史作业列表
     */
    override fun getHistoryQuestionsHomeworks(subjectId: Int, timeInterval: LongArray, pageIndex: Int, pageSize: Int, listener: AbstractOnApiListener<List<CloudHomework>>) {
        if (UserManager.getInstance().isNotEmpty) {
            // The user id is used both in the path and as the studentId query entry.
            val studentId = UserManager.getInstance().userId
            getRequest("SA101018", String.format(Locale.getDefault(), "/api/v1/wrong/question/user/%s/homework/list",
                    studentId), hashMapOf<String, String>().apply {
                put("studentId", studentId)
                put("subjectId", subjectId.toString())
                // timeInterval needs at least two values, start at index 0 and end at index 1. For
                // example, [1000, 2000] gives startTime "1000" and endTime "2000". A shorter array
                // throws ArrayIndexOutOfBoundsException.
                put("startTime", timeInterval[0].toString())
                put("endTime", timeInterval[1].toString())
                put("pageNo", pageIndex.toString())
                put("pageSize", pageSize.toString())
            }, listener)
        }
    }


}
