package com.xh.gqstu.addition.bean

import com.xh.common.bean.OfflineQuestionAnswer
import com.xh.common.bean.QuestionExperience

/**
 * questionId and subjectId are required; answer and experience may be null.
 */
data class AdditionReq(var offlineQuestionAnswer: OfflineQuestionAnswer?,
                       var questionExperience: QuestionExperience?,
                       var questionId: String,
                       var subjectId: Int)
