package com.xh.common.networkapi.response

/**
 * 学生修改上传结果: one result per question; a result without errorMessage was saved.
 */
data class UploadUpdateBackBean(
    var questionUpdateResultDtoList: List<QuestionUpdateResultDto> = arrayListOf()
) {
    data class QuestionUpdateResultDto(
        var questionId: String = "",
        var updateTime: Long? = null,
        var errorMessage: String? = null
    )
}
