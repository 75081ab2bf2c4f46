/*
 * Exam or training record; every field is optional except type, which defaults to 1.
 */
package com.xh.common.networkapi.response

data class Train(
    val examId: String? = null,
    val examName: String? = null,
    val examTime: Long? = null,
    val score: Double? = null,
    val type: Int = 1,
    val typeName: String? = null,
    val subjectId: Int? = null,
    var subjectName: String? = null,
    val dataSource: Int? = null,
    var sourceName: String? = null
)
