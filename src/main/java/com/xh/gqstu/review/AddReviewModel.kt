/*
 * Sends the current student's review and collection changes to the server as POST or PATCH
 * requests, using request helpers inherited from BaseBrushApiImpl. Each call reads the user id
 * from UserManager and formats it into the URL path. Results come back through
 * AbstractOnApiListener callbacks, either passed straight from the caller or wrapped here to add
 * side effects.
 */
package com.xh.gqstu.review

import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.EventMsg
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.gqstu.review.bean.AddReviewBatchReq
import com.xh.gqstu.review.bean.AddReviewReq
import com.xh.gqstu.review.bean.CompleteReviewReq
import com.xh.gqstu.review.bean.JoinRepeatLearnRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.util.Locale

object AddReviewModel : BaseBrushApiImpl() {

    /**
     * Wraps the list in AddReviewBatchReq and posts it to the batch path; the caller only ever
     * hears about success.
     */
    fun addReviewBatch(list: List<JoinRepeatLearnRequest>, success: () -> Unit) {
        val studentId = UserManager.getInstance().userId
        postRequest(
            "SA101018",
            String.format(Locale.getDefault(), "/api/v1/repeat/learn/studentId/%s/batch", studentId),
            AddReviewBatchReq(list), object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                success.invoke()
            }

            // Failures are ignored, so success never runs and the caller gets no signal that the
            // request failed.
            override fun onError(bean: RequestFailBean) {}
        })
    }

    /**
     * Posts one item to the same path without the batch suffix, passing the caller's listener
     * through unchanged.
     */
    fun addReview(bean: AddReviewReq, abstractOnApiListener: AbstractOnApiListener<String>) {
        val studentId = UserManager.getInstance().userId
        postRequest(
            "SA101018",
            String.format(Locale.getDefault(), "/api/v1/repeat/learn/studentId/%s", studentId),
            bean, abstractOnApiListener)
    }

    fun completeReview(
        ids: List<String>,
        reviewed: Int,
        callback: AbstractOnApiListener<String>
    ) {
        // When the user check fails, no request is sent and callback is never invoked.
        if (UserManager.getInstance().isNotEmpty) {
            val studentId = UserManager.getInstance().userId
            // Uses PATCH on the same path as addReview, sending the ids together with the reviewed
            // value.
            patchRequest(
                "SA101018",
                String.format(Locale.getDefault(), "/api/v1/repeat/learn/studentId/%s", studentId),
                CompleteReviewReq(ids, reviewed),
                callback
            )
        }
    }

    fun updateCollectQuestionStatusBatch(
        collectQuestions: List<QuestionCollectRequest>,
        listener: AbstractOnApiListener<Long>?
    ) {
        // Same guard as completeReview; if it fails, no request is sent and listener is never
        // called.
        if (UserManager.getInstance().isNotEmpty) {
            val studentId = UserManager.getInstance().userId
            postRequest(
                "SA101018",
                String.format(Locale.getDefault(), "/api/v1/collect/student/%s/question/batch", studentId),
                collectQuestions,
                object : AbstractOnApiListener<Long>() {
                    override fun onSuccess(data: Long) {
                        // Posts the event on an IO thread, then switches to Main, so the
                        // listener's success always comes after the event is posted.
                        GlobalScope.launch(Dispatchers.IO) {
                            EventBus.getDefault()
                                .post(
                                    EventMsg(
                                        "EVENT_COLLECT_UPDATE_BATCH",
                                        collectQuestions
                                    )
                                )
                            withContext(Dispatchers.Main) {
                                listener?.onSuccess(data)
                            }
                        }
                    }

                    // Errors go straight to the listener with no event posted.
                    override fun onError(bean: RequestFailBean) {
                        listener?.onError(bean)
                    }
                }
            )
        }
    }


}
