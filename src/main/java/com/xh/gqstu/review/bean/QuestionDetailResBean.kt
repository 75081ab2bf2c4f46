/*
 * Wraps one nullable list of question detail entries, so an absent list and an empty list stay
 * distinct.
 */
package com.xh.gqstu.review.bean

data class QuestionDetailResBean(
    var repeatLearnQuestionDetailList: List<RepeatLearnQuestionDetail>?
)
