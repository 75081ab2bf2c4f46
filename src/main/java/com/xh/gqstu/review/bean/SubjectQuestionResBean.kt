/*
 * Pairs a mutable question list with a mutable list of subject ids, both serializable together.
 */
package com.xh.gqstu.review.bean

import java.io.Serializable

data class SubjectQuestionResBean(
        var repeatLearnQuestionList: MutableList<SubjectQuestionBean>,
        var subjectIdList: MutableList<Int>
) : Serializable
