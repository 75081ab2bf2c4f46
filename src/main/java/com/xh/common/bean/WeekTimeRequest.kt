package com.xh.common.bean

/**
 * 使用时长: milliseconds used (useTime) as of uploadTime.
 */
data class WeekTimeRequest(var uploadTime: Long = 0L, var useTime: Long = 0L)
