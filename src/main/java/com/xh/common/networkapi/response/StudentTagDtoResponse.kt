package com.xh.common.networkapi.response

/**
 * 推题标签
 */
data class StudentTagDtoResponse(
    var tagType: Int = 0,
    var tagName: String? = null
)
