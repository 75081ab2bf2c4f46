package com.xh.gqstu.exported.bean

/**
 *描述：试题导出信息
 *
 */
data class ExportInfo(
    /**
     * 图片的url列表
     *
     */
    val imgUrlList: List<String>,
    /**
     * 试题id
     */
    val questionId: String,
    /**
     * 试题来源,有可能为null
     */
    val questionSource: String?,
    /**
     * 试题标题
     */
    val questionTitle: String,
)
