package com.xh.common.networkapi.request

/**
 * 教材同步目录
 */
data class TextbookCatalogReq(
    var bookId: String?,
    var catalogId: String?,
    var stage: Int,
    var grade: Int,
    var subjectId: Int,
    var textBookVersion: Int,
    var questionType : Int,
    var questionId: List<String>?
)
