/*
 * Pairs an optional question id with an optional list of shield integers.
 */
package com.xh.common.networkapi.response

data class CollectQuestionCheckDto(
    val questionId: String? = null,
    val shieldList: List<Int>? = null,
)
