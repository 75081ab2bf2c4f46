/*
 * Upload outcome: success flag plus optional code and message.
 */
package com.xh.common.networkapi.response

data class UploadResBean(
    var isSuccess: Boolean = false,
    var code: Int? = null,
    var msg: String? = null
)
