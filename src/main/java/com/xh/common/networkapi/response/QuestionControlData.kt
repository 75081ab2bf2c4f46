/*
 * Pairs a nullable check list with student and subject ids that default to 0.
 */
package com.xh.common.networkapi.response

data class QuestionControlData(
    val collectQuestionCheckDtoList: List<CollectQuestionCheckDto>?,
    val studentId: Int = 0,
    val subjectId: Int = 0
    )
