package com.xh.common.networkapi.response

/**
 * One uploaded file of a zip upload.
 */
data class ZipUploadFilesRes(
    var url: String? = null,
    var md5: String? = null
)
