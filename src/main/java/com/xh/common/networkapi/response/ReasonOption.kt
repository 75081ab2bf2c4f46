package com.xh.common.networkapi.response

/**
 * 推题原因选项
 */
data class ReasonOption(
    var option: Int = 0,
    var optionName: String? = null,
    var isSelected: Boolean = false
)
