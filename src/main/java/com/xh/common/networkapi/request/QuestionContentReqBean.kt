package com.xh.common.networkapi.request

/**
 * One question to fetch, with the modify time of the copy held locally (0 for none).
 */
data class QuestionContentReqBean(
    var questionId: String?,
    var modifyTime: Long
)
