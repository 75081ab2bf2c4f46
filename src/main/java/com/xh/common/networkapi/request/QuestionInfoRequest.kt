package com.xh.common.networkapi.request

/**
 * All three Boolean flags default to true; fields and questionIdList start null.
 */
data class QuestionInfoRequest(
    // 返回的字段
    var fields: String? = null,
    // 如果传过来的试题id为"" 默认寻找新的试题题干编号 数据类型 Boolen ture/false
    var needNewQuestionId: Boolean? = true,
    // 是否需要子题的标记 数值类型 Boolen ture/false，所有的小题都带着父题和子题，用字段区分这个子题是否是冗余的
    var needSonQuestion: Boolean? = true,
    // 是否需要返回原图和选项的图片的url, 数据类型Boolean, true/false
    var needUrl: Boolean? = true,
    // 题目ID List
    var questionIdList: List<QuestionContentReqBean>? = null,
)
