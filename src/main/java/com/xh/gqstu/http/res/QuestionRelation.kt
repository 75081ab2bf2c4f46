/*
 * Models a question as a tree node: sons nests child QuestionRelation entries, and nodes carries
 * StudentTagBean tags.
 */
package com.xh.gqstu.http.res

import com.xh.common.databaseapi.table.bean.StudentTagBean
import java.io.Serializable

/**
 * Every field has a default, so the class can be built with no arguments.
 */
data class QuestionRelation(
        var right: Int = 0,
        var layoutType: Int = 0,
        var nodes: List<StudentTagBean>? = null,
        var parentQuestionId: String? = null,
        var questionId: String = "",
        var questionIndex: Int = 0,
        var questionNumber: Int = 0,
        var questionUserType: Int = 0,
        var questionSystemType: Int = 0,
        var stemContent: String? = null,
        var totalScores: Int = 0,
        var sons: List<QuestionRelation>? = null
) : Serializable {
}
