/*
 * One subject's question counts, this week and overall; only the name can be changed.
 */
package com.xh.common.networkapi.response

data class SubjectCountDto(
    val subjectId: Int,
    val thisWeekQuestionCount: Int,
    var subjectName: String,
    val totalQuestionCount: Int
)
