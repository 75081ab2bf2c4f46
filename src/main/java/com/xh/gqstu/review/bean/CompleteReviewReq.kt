/*
 * Request body that pairs a list of ids with one reviewed status value.
 */
package com.xh.gqstu.review.bean

data class CompleteReviewReq(
        var ids: List<String>,
        var reviewed: Int
)
