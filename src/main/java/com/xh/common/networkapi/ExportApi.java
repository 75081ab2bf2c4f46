/*
 * Declares the export calls: starting an export, sending mail and reading one page of the export
 * list. Each call answers once through an AbstractOnApiListener.
 */
package com.xh.common.networkapi;

import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.ExportInfoBean;
import com.xh.common.networkapi.request.SendMailRequest;
import com.xh.common.networkapi.response.ExportListResponse;
import com.xh.common.networkapi.response.ExportResponse;

/**
 * 错题导出的接口
 */
public interface ExportApi {

    /**
     * The bean's exportFormat decides between answers and per-question pictures, and its exportWay
     * sets the layout.
     */
    void doExport(ExportInfoBean exportInfoBean, AbstractOnApiListener<ExportResponse> listener);

    void sendMail(SendMailRequest request, AbstractOnApiListener<Boolean> listener);

    void exportList(int pageIndex, AbstractOnApiListener<ExportListResponse> listener);
}
