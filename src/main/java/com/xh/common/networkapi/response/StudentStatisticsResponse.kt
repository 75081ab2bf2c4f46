/*
 * Holds one student's question counts: this week's total, per-subject counts and per-week counts.
 */
package com.xh.common.networkapi.response

import java.util.ArrayList

class StudentStatisticsResponse {
    // 学生id
    var studentId : Long = 0

    // 本周提问量
    var thisWeekQuestionCount = 0

    // 分科本周提问量
    var subjectCountDtoList: List<SubjectCountDto> = ArrayList()
        set(value) {
            // Plain store; the list starts empty, not null.
            field = value
        }

    // 自然周提问量
    var weekQuestionDtoList: List<WeekQuestionDto> = ArrayList()
        set(value) {
            field = value
        }

}
