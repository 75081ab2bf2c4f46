package com.xh.common.networkapi.request

/**
 * Asks which of the questions have a micro-lecture.
 */
data class MicroLecrureStatusReqBean(
    var questionIds: Set<String>?,
    var userType: Int,
    var userId: String?
)
