/*
 * Holds one date value with three separate review counts; nothing here keeps the counts
 * consistent.
 */
package com.xh.gqstu.review.bean

data class RepeatLearnStatisticsDto(
    val dateTime: Long,
    val needReviewCount: Int,
    val reviewCount: Int,
    val reviewedCount: Int
)
