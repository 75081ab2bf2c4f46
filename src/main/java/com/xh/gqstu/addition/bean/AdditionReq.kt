/*
 * Request data pairing an optional offline answer and question experience with a required question
 * id and subject id.
 */
package com.xh.gqstu.addition.bean

import com.xh.common.bean.OfflineQuestionAnswer
import com.xh.common.bean.QuestionExperience

/**
 * The two nullable fields default to null, so a caller need only pass questionId and subjectId.
 */
data class AdditionReq(var offlineQuestionAnswer: OfflineQuestionAnswer? = null,
                       var questionExperience: QuestionExperience? = null,
                       var questionId: String,
                       var subjectId: Int)
