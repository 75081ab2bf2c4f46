package com.xh.common.bean

/**
 * One supplement per requested photo, in the request's order.
 */
data class OfflineQuestionAutoSupplyResponse(val result: List<OfflineQuestionSupplement>?)
