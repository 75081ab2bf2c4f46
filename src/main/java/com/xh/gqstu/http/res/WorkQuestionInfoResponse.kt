/*
 * Pairs a required catalogId with an optional list of QuestionRelation entries.
 */
package com.xh.gqstu.http.res

data class WorkQuestionInfoResponse(
        var catalogId: String,
        var questionRelationList: List<QuestionRelation>? = null
) {
}
