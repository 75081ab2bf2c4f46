/*
 * Holds one homework record: commit time, error count, id, name and work mode.
 */
package com.xh.common.networkapi.response

/**
 * Every field has a default, so it can be built with no arguments.
 */
data class CloudHomework(
    val commitTime: Long = 0,
    val errorCount: Int = 0,
    val homeworkId: String = "",
    val homeworkName: String = "",
    var monthTime: String = "",
    var isTitle: Boolean = false,
    var isChecked: Boolean = false,
    val workMode: Int =0
)
