/*
 * Declares the growth-record calls, a paged record list and one record's detail by examineId, each
 * answered through an AbstractOnApiListener.
 */
package com.xh.common.networkapi;

import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.response.IntegralDetail;
import com.xh.common.networkapi.response.RecordListResponese;

/**
 * 成长记录的接口
 */
public interface IRecordApi {

    void getRecordList(int page, AbstractOnApiListener<RecordListResponese> listener);

    void getRecordDetail(String examineId, AbstractOnApiListener<IntegralDetail> listener);
}
