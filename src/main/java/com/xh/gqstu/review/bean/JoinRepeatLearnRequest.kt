/*
 * One entry of a batch join; here, unlike AddReviewReq, questionId must be non-null.
 */
package com.xh.gqstu.review.bean

data class JoinRepeatLearnRequest(
        val offlineFlag: Int,
        val offlineUrl: String?,
        val questionId: String,
        val subjectId: Int
)
