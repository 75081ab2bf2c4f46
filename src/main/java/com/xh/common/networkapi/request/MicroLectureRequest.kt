package com.xh.common.networkapi.request

/**
 * 微课列表请求: type is the user type.
 */
data class MicroLectureRequest(
    var questionId: String? = null,
    var type: Int = 0
)
