package com.xh.common.networkapi.response

import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.questiontype.bean.QTQuestionAnswer

/**
 * 考试题目内容
 */
data class JudgeQuestion(
    var questionId: String? = null,
    var parentQuestionId: String? = null,
    var questionIndex: Int? = null,
    var questionSystemType: Int? = null,
    var questionUserType: Int? = null,
    var stemContent: String? = null,
    var stemContentType: Int? = null,
    var explainContent: String? = null,
    var explainContentType: Int? = null,
    var answerFiles: List<QTQuestionAnswer>? = null,
    var nodes: List<StudentTagBean>? = null
)
