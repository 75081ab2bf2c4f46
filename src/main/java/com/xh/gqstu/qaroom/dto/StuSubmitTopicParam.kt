/*
 * Payload for one submitted question; UpLoadModel fills code and questionId identically.
 */
package com.xh.gqstu.qaroom.dto

data class StuSubmitTopicParam(
        val code: String,
        val questionId: String,
        val sourceType: Int,
        val topicUrl: String
)
