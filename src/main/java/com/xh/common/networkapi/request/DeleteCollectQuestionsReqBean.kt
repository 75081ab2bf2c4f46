package com.xh.common.networkapi.request

/**
 * 删除收藏题
 */
data class DeleteCollectQuestionsReqBean(
    val subjectId: Int?,
    val questionIdList: List<String>?,
    val type: Int = 2,
)
