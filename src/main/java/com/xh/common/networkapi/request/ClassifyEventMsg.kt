package com.xh.common.networkapi.request

/**
 * Event data of EVENT_CLASSIFY_UPDATE: a category changed; status 3 means it was deleted.
 */
data class ClassifyEventMsg(
    var categoryId: String?,
    var questionId: String?,
    var status: Int
)
