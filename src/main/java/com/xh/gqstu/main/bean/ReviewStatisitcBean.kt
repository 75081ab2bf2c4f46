package com.xh.gqstu.main.bean

/**
 *@description 审核统计数据
 */
data class ReviewStatisitcBean constructor(val addCount: Int, val needReviewCount: Int, val reviewedCount: Int)
