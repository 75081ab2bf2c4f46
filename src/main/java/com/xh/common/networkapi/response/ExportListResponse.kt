package com.xh.common.networkapi.response

//exportListResponse
data class ExportListResponse(var count: Int = 0, // <integer> 总个数 , <optional>
                              var exportList: List<ExportList>? = null)
