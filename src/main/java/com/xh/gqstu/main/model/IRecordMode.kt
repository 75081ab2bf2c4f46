/*
 * Declares the record operations: one page of the record list and the points detail for one
 * examine id, both delivered through listeners.
 */
package com.xh.gqstu.main.model

import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.IntegralDetail
import com.xh.common.networkapi.response.RecordListResponese

interface IRecordMode {
    /*获取记录列表*/
    fun getRecordList(page: Int, listener: AbstractOnApiListener<RecordListResponese>)

    /*获取积分详情*/
    fun getRecordDetail(examineId: String, listener: AbstractOnApiListener<IntegralDetail>)

}
