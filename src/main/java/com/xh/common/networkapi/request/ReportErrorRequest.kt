package com.xh.common.networkapi.request

/**
 * 题目报错
 */
data class ReportErrorRequest(
    var questionId: String? = null,
    var type: Int = 0,
    var tagCode: String? = null,
    var errorReasonType: String? = null,
    var errorDescription: String? = null,
    var packageName: String? = null,
    var userType: Int = 0
)
