/*
 * Generic reply envelope whose success flag defaults to false and whose code, data and message
 * default to null.
 */
package com.xh.common.networkapi.response

data class ResponseBean<T> (
    var isSuccess: Boolean = false,
    var code: Int? = null,
    var data: T? = null,
    var msg: String? = null
)
