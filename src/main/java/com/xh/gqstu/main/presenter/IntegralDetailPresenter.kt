/*
 * Loads one integral record's detail by id through RecordMode and passes it to IntegralDetailView,
 * hiding the progress indicator before it shows either the detail or the failure.
 */
package com.xh.gqstu.main.presenter

import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.IntegralDetail
import com.xh.gqstu.main.model.RecordMode
import com.xh.gqstu.main.ui.IntegralDetailView

class IntegralDetailPresenter : BasePresenter<IntegralDetailView>() {

    var model: RecordMode = RecordMode()
    /**
     * Each callback calls hideProgress first, so either outcome closes the indicator.
     */
    fun request(id: String) {
        model.getRecordDetail(id, object : AbstractOnApiListener<IntegralDetail>() {
            override fun onSuccess(data: IntegralDetail) {
                mView?.hideProgress()
                mView?.update(data)
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }
}
