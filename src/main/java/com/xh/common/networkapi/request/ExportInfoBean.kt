package com.xh.common.networkapi.request

import java.io.Serializable

/**
 * 导出请求: format "1" without answers, "2" with answers, "4" one picture per question; way 1 or
 * 2 is the layout chosen on the preview.
 */
data class ExportInfoBean(
    var exportFormat: String? = null,
    var exportWay: Int = 1,
    var subjectId: Int = 0,
    var subjectName: String? = null,
    var exportInfoList: List<ExportInfo>? = null
) : Serializable
