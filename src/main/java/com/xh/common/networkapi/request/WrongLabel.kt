/*
 * Holds a mutable label paired with its Long update time.
 */
package com.xh.common.networkapi.request

data class WrongLabel(
    var label: String,
    var updateTime: Long
)
