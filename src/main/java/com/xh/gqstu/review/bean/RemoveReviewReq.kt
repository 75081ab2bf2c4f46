/*
 * Carries a removal request made of a date value, a subject id, question ids and an
 * all-or-selected flag.
 */
package com.xh.gqstu.review.bean

data class RemoveReviewReq(
    var dateTime: Long,
    var deleteAll: Boolean,
    var questionIds: List<String>,
    var subjectId: Int
)
