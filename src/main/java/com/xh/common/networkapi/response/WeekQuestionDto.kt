/*
 * Counts new questions for one weekly period, with weekStr derived from the start and end
 * timestamps.
 */
package com.xh.common.networkapi.response

import com.xh.common.utils.TimeUtils
import java.util.Date

class WeekQuestionDto {

    /**
     * 新增试题数量
     */
    var questionCount = 0

    /**
     * 周期-结束时间戳
     */
    var weekEndTime: Long = 0

    /**
     * 周期-开始时间戳
     */
    var weekStartTime: Long = 0

    /**
     * 周期
     */
    var weekStr = ""
    get() {
        // Formatting happens only while the stored string is empty, so an explicitly set label
        // wins.
        if (field.isEmpty()) {
            return TimeUtils.formatTimeToMonthDate(Date(weekStartTime)) + "-" + TimeUtils.formatTimeToMonthDate(Date(weekEndTime))
        }
        return field
    }

}
