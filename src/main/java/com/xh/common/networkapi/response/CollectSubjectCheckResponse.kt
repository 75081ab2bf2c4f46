/*
 * Reports whether a subject can be entered; canIn defaults to false.
 */
package com.xh.common.networkapi.response

data class CollectSubjectCheckResponse (
    //是否可进入
    var canIn: Boolean = false,
    //科目id
    var subjectId: Int?=null,
)
