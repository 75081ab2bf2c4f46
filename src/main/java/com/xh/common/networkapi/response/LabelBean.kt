/*
 * A selectable label: every field has a default, and isSelected is mutable.
 */
package com.xh.common.networkapi.response

data class LabelBean(
    var labelId: String = "",
    var labelName: String= "",
    var labelPid: List<Int>? = ArrayList(),
    var subjectId: Int = 0,
    var isSelected: Boolean = false
)
