/*
 * Request body pairing a student and catalog with the question ids to add.
 */
package com.xh.gqstu.http.req

data class WorkRequest(var studentId: Long, var catalogId: String, var addQuestionList: List<String>)
