package com.xh.common.networkapi.response

/**
 * 成长记录详情: examineStatus 2 means the examination failed, with the reasons in
 * examineFailReason (first the reason, then an optional detail).
 */
data class IntegralDetail(
    var content: ContentDto? = null,
    var examineStatus: Int = 0,
    var examineUpdateTime: Long = 0L,
    var examineFailReason: List<String>? = null,
    var violation: Boolean = false
)
