/*
 * Holds a nullable dateTime and questionCount, defaulting to 0 and -1 when omitted.
 */
package com.xh.gqstu.statistic.bean

data class Question(
        val dateTime: Long? = 0,
        val questionCount: Int? = -1
)
