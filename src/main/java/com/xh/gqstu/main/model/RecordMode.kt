/*
 * Implements the record operations by passing each request and its listener straight to the shared
 * RecordApiImpl instance. It adds no caching, threading or error handling of its own.
 */
package com.xh.gqstu.main.model

import com.xh.common.networkapi.RecordApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.IntegralDetail
import com.xh.common.networkapi.response.RecordListResponese

class RecordMode : IRecordMode {
    override fun getRecordList(page: Int, listener: AbstractOnApiListener<RecordListResponese>) {
        RecordApiImpl.instance.getRecordList(page, listener)
    }

    override fun getRecordDetail(examineId: String, listener: AbstractOnApiListener<IntegralDetail>) {
        RecordApiImpl.instance.getRecordDetail(examineId, listener)
    }


}
