/*
 * Request body that sends several join requests together as one batch.
 */
package com.xh.gqstu.review.bean

data class AddReviewBatchReq(
    val joinRepeatLearnRequestList: List<JoinRepeatLearnRequest>
)
