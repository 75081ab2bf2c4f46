package com.xh.gqstu.exported.bean

import com.xh.questiontype.bean.QTQuestion

/**
 *描述：习题导出详情的返回bean
 *
 */
data class ExportDetailResBean(
    /**
     * 创建时间戳
     */
    val createTime: Long,
    /**
     * 导出格式类型
     */
    val exportFormat: Int,
    /**
     * 导出记录id
     */
    val exportId: String,
    /**
     * 试题导出信息
     */
    val exportInfoList: List<ExportInfo>,
    /**
     * 试题列表，可为空
     */
    var qtQuestionList: List<QTQuestion>?,
    /**
     * 导出方式
     */
    val exportWay: Int,
    /**
     * 导出文件名
     */
    val fileName: String,
    /**
     * 用户id
     */
    val userId: Int
)
