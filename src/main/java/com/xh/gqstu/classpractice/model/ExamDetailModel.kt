/*
 * Sends four user-scoped requests: exam question info, work question detail, saving an answer, and
 * saving or cancelling one question. Each method follows the same steps. It checks for a logged-in
 * user, puts the user id into the URL, and sends the request through the inherited getRequest or
 * postRequest with the same "SA101018" code. It then wraps the caller's listener: results go to
 * the caller's success method, and errors are logged as JSON before being forwarded. With no user,
 * onError is called at once with a null bean and nothing is sent, so callers must handle a null
 * RequestFailBean.
 */
package com.xh.gqstu.classpractice.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.ExamQuestionInfoEntity
import com.xh.gqstu.http.req.SaveAndCancelQuestionRequest
import com.xh.gqstu.http.req.WorkSaveRequest
import com.xh.gqstu.http.req.workQuestionInfoRequest
import com.xh.gqstu.http.res.WorkQuestionInfoResponse
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xh.xhcore.common.util.JsonUtil

class ExamDetailModel : BaseBrushApiImpl() {

    /**
     * 获取考试题目详情
     *
     * examId 考试id
     * dataSource 数据来源
     */
    fun getExamDetail(
        examId: String,
        dataSource: Int,
        callback: AbstractOnApiListener<ExamQuestionInfoEntity>
    ) {
        if (UserManager.getInstance().isNotEmpty) {
            val url = String.format(
                "/api/v1/train/users/%s/question/info",
                UserManager.getInstance().userId
            )
            // Both query values are sent as strings; for example, a dataSource of 2 becomes "2".
            val initMap = HashMap<String, String>().apply {
                put("examId", examId)
                put("dataSource", dataSource.toString())
            }
            getRequest("SA101018", url, initMap, object : AbstractOnApiListener<ExamQuestionInfoEntity>() {
                override fun onSuccess(data: ExamQuestionInfoEntity?) {
                    // Hands the result, which may be null, to the caller's success method rather
                    // than onSuccess.
                    callback?.success(data)
                }

                override fun onError(bean: RequestFailBean?) {
                    // The failure is serialized and logged before being forwarded, so its details
                    // reach the log even if the caller ignores them.
                    LogUtils.e(JsonUtil.toJsonString(bean))
                    callback?.onError(bean)
                }
            })

        } else {
            // No request is made here; the null bean marks the missing user.
            callback.onError(null)
        }
    }

    /**
     * 获取作业题目详情
     *
     * catalogId 目录ID 
     * bookId 教材ID 
     */
    fun getQuestionDetail(
            catalogId: String,
            bookId: String,
            callback: AbstractOnApiListener<WorkQuestionInfoResponse>
    ) {
        if (UserManager.getInstance().isNotEmpty) {
            val url = String.format(
                    "/api/v1/train/users/%s/work/question/detail",
                    UserManager.getInstance().userId
            )
            // The parameters go as a workQuestionInfoRequest built from catalogId and bookId, not
            // as a map as in getExamDetail.
            getRequest("SA101018", url, workQuestionInfoRequest(catalogId,bookId), object : AbstractOnApiListener<WorkQuestionInfoResponse>() {
                override fun onSuccess(data: WorkQuestionInfoResponse?) {
                    callback?.success(data)
                }

                override fun onError(bean: RequestFailBean?) {
                    LogUtils.e(JsonUtil.toJsonString(bean))
                    callback?.onError(bean)
                }
            })

        } else {
            callback.onError(null)
        }
    }

    /**
     * 保存作答情况
     *
     * @param bean   作答对象
     * @param callback 作答结果
     */
    fun saveWork(
            bean: WorkSaveRequest,
            callback: AbstractOnApiListener<String>
    ) {
        if (UserManager.getInstance().isNotEmpty) {
            val url = String.format(
                    "/api/v1/train/users/%s/work/save",
                    UserManager.getInstance().userId
            )
            // The answer object is posted as the request body, and the response is read as a
            // String.
            postRequest("SA101018", url, bean, object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) {
                    callback?.success(data)
                }

                override fun onError(bean: RequestFailBean?) {
                    LogUtils.e(JsonUtil.toJsonString(bean))
                    callback?.onError(bean)
                }
            })

        } else {
            // As in the other methods, a missing user gives onError with null and no network call.
            callback.onError( null)
        }
    }

    /**
     * 保存或取消题目
     */
    fun saveOrCancel(
            type: Int,
            examId: String,
            questionId: String,
            callback: AbstractOnApiListener<String>
    ) {
        if (UserManager.getInstance().isNotEmpty) {
            val url = String.format(
                    "/api/v1/train/users/%s/work/question/update/cancel",
                    UserManager.getInstance().userId
            )
            // The body holds the numeric user id, the type, examId and a one-element list with
            // questionId, so each call affects exactly one question.
            postRequest("SA101018", url,
                    SaveAndCancelQuestionRequest(UserManager.getInstance().longUserId,type,examId, arrayListOf(questionId)),
                    object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) {
                    callback?.success(data)
                }

                override fun onError(bean: RequestFailBean?) {
                    LogUtils.e(JsonUtil.toJsonString(bean))
                    // Errors are logged and forwarded here the same way as in the other three
                    // requests.
                    callback?.onError(bean)
                }
            })

        } else {
            // With no logged-in user, the caller gets onError with a null bean and no request is
            // sent.
            callback.onError(null)
        }
    }

}
