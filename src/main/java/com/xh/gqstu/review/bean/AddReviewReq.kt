/*
 * Request body that adds a single question; questionId and offlineUrl are nullable.
 */
package com.xh.gqstu.review.bean

data class AddReviewReq(
        val offlineFlag: Int,
        val offlineUrl: String?,
        val questionId: String?,
        val subjectId: Int
)
