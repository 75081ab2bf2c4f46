/*
 * Holds two non-null lists of Question: collectDayQuestionList and repeatLearnQuestionList.
 */
package com.xh.gqstu.statistic.bean

data class QuestionList(
        val collectDayQuestionList: List<Question>,
        val repeatLearnQuestionList: List<Question>
)
