package com.xh.common.bean

/**
 * 用户权限: the student's standing when the config was fetched.
 *
 * @param degree 诚拍等级
 * @param integral 诚拍分
 * @param todayPhotoTimes 今日已线下拍照录题次数
 */
data class Purview(
        val degree: Int? = null,
        val integral: Int? = null,
        val todayPhotoTimes: Int? = null
)
