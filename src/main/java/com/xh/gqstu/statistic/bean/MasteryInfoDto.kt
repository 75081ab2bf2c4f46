/*
 * Pairs a count with a masteryId; PieChartBean holds lists of these.
 */
package com.xh.gqstu.statistic.bean

data class MasteryInfoDto(
    val count: Int,
    val masteryId: Int
)
