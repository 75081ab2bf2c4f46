package com.xh.common.networkapi.response

/**
 * 答疑室已上交的题目
 */
data class ResTopics(var code: String? = null)
