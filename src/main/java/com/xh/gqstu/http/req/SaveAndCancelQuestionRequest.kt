/*
 * Request body carrying a student's question ids for an exam, with a type code.
 */
package com.xh.gqstu.http.req

data class SaveAndCancelQuestionRequest(var studentId: Long, var type: Int, var examId: String, var questionList: List<String>)
