package com.xh.common.networkapi.response

/**
 * 历史错题的list
 */
data class HistoryWrongQuestionsResponse(val wrongQuestionResponseList:  MutableList<WrongQuestionBean>? = null)
