/*
 * Serializable request describing a catalog within a book and its grade and subject; the question
 * relation list is optional and defaults to null.
 */
package com.xh.gqstu.http.req

import com.xh.gqstu.http.res.QuestionRelation
import java.io.Serializable

data class WorkSaveRequest(var bookId: String, var catalogId: String, var catalogName: String, var grade: Int, var subjectId: Int, var questionRelationList: List<QuestionRelation>? = null) : Serializable
