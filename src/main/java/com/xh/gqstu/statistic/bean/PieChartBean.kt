/*
 * Holds MasteryInfoDto entries alongside a separate totalCount; neither is nullable.
 */
package com.xh.gqstu.statistic.bean

data class PieChartBean(
    val masteryInfoDtoList: List<MasteryInfoDto>,
    val totalCount: Int
)
