/*
 * Pages through integral records and puts a date header before each run of entries from the same
 * day. onRefresh clears the day marker for page 1, asks RecordMode for the page, then hands the
 * view the total integral and the list with headers. A null response or an error gives the view an
 * empty list. The marker carries over between pages, so a page that goes on with the previous
 * page's last day gets no second header.
 */
package com.xh.gqstu.main.presenter

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.IntegralInfoDto
import com.xh.common.networkapi.response.RecordListResponese
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.main.model.RecordMode
import com.xh.gqstu.main.ui.IRecordListView

class RecordListPresenter  : BaseRefreshListPresenter<IRecordListView>() {


    private val model: RecordMode = RecordMode()
    /**
     * The createTime of the last header added; 0 means no header yet in this load.
     */
    private var time = 0L
    override fun onRefresh(pageIndex: Int) {
        super.onRefresh(pageIndex)
        // Without this reset a fresh load would inherit the last day of the load before and could
        // lose its first header.
        if (1 == pageIndex) time = 0
        mView?.showProgress()
        model.getRecordList(pageIndex, object : AbstractOnApiListener<RecordListResponese>() {
            override fun onSuccess(data: RecordListResponese?) {
                mView?.hideProgress()
                if (data == null) {
                    // A null response leaves the shown total untouched.
                    mView?.refreshComplete(ArrayList())
                    return
                }
                mView?.notifyView(data.totalIntegral)
                mView?.refreshComplete(modify(data.integralInfoList))
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.refreshComplete(ArrayList())
                mView?.httpFailed(bean)
            }
        })
    }

    private fun modify(integralInfoList: List<IntegralInfoDto>): List<IntegralInfoDto> {
        val list = ArrayList<IntegralInfoDto>()
        for (dto in integralInfoList) {
            // For times on days D, D, D+1 with time at 0, the result is header(D), first, second,
            // header(D+1), third.
            if (TimeUtils.getStartOfDay(dto.createTime) != TimeUtils.getStartOfDay(time)) {
                // The header row is a blank entry whose only meaningful field is createTime.
                list.add(IntegralInfoDto("", "", 0, "", 0,0,false,"",dto.createTime,0L))
                time = dto.createTime
            }
            list.add(dto)
        }
        return list
    }
}
