package com.xh.common.networkapi.response

/**
 * 推题评价: questionList holds the chosen reason options of a negative rating.
 */
data class ReasonRequest(
    var exerciseId: Long,
    var questionList: List<Int>?,
    var questionId: String?
)
