/*
 * Holds three non-null question counts with no defaults, so callers supply each.
 */
package com.xh.gqstu.statistic.bean

data class WeekStatisticBean(
        val addRepeatLearnQuestionNum: Int,
        val collectQuestionNum: Int,
        val reviewedQuestionNum: Int
)
