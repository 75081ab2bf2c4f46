package com.xh.common.networkapi.response

/**
 * @param exportId id
 */
data class ExportResponse(var exportId: String? = null)
