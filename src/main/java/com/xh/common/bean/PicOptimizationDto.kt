package com.xh.common.bean

/**
 * @param enable 用于标识是否开启
 */
data class PicOptimizationDto(
    val count: Int,
    val enable: Boolean,
    val type: Int
)
