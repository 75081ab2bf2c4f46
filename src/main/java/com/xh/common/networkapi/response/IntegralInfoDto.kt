/*
 * Holds one integral record's text, amount, status codes, month and timestamps as mutable
 * properties, without data-class equality.
 */
package com.xh.common.networkapi.response

class IntegralInfoDto(
    var title: String,
    var content: String,
    var integer: Int,
    var ascriptionId: String,
    var examineStatus: Int,
    var type: Int,
    var violation: Boolean,
    var month: String,
    var createTime: Long,
    var updateTime: Long) {
}
