/*
 * Wraps the list of per-date statistics; unlike the question detail response, this list is
 * non-null.
 */
package com.xh.gqstu.review.bean

data class ReviewListResBean(val repeatLearnStatisticsDtoList: List<RepeatLearnStatisticsDto>)
