/*
 * Carries a subject id and the list of node ids selected for it.
 */
package com.xh.gqstu.review.bean

data class SelectNodeReqBean(
        val selectedNodeList: List<Int>,
        val subjectId: Int
)
