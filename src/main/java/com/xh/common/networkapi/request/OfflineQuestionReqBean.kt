package com.xh.common.networkapi.request

/**
 * 录入一道拍照错题
 */
data class OfflineQuestionReqBean(
    var tagSortId: List<String>?,      //分类id
    var mastery: Int,                  //掌握程度
    var enhancedUrl: String?,          //处理后的图片地址
    var subjectId: Int,
    var sourceUrl: String?,            //原图地址
    var wrongReasons: List<String>?    //错因
)
