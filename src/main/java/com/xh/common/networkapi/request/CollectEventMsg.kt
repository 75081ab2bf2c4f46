package com.xh.common.networkapi.request

/**
 * Event data of EVENT_COLLECT_UPDATE: status 2 collected (into categoryId), 3 removed.
 */
data class CollectEventMsg(
    var categoryId: String?,
    var questionId: String?,
    var status: Int
)
