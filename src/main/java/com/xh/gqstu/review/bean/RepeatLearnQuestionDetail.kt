/*
 * Groups three nullable table records that together describe one question for repeated learning.
 */
package com.xh.gqstu.review.bean

import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.databaseapi.table.QuestionContent

/**
 * Every field is nullable, so readers must check each record before use, since any part may be
 * missing.
 */
data class RepeatLearnQuestionDetail (
    var collectQuestionDto: CollectQuestion?,
    var questionInfoResponse: QuestionContent?,
    var offLineInfoDto: OffLineQuestion?
)
