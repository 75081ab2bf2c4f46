/*
 * Presenter for the paged list of export records. onRefresh asks the model for a page and passes
 * the result to the view's refreshComplete, or a failure message to refreshError. deleteRecord
 * sends the deletion. On success it tells the activity which ids to update; on failure it only
 * logs.
 */
package com.xh.gqstu.exported.presenter

import android.util.Log
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.android.utils.Utils
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.ExportList
import com.xh.common.networkapi.response.ExportListResponse
import com.xh.gqstu.exported.ExportedOfflineActivity
import com.xh.gqstu.exported.model.ExportedOfflineModel

class ExportedOfflinePresenter :BaseRefreshListPresenter<BaseRefreshListView<ExportList>>(){
    var model = ExportedOfflineModel()

    val TAG:String = "ExportedOfflineP"

    override fun onRefresh(pageIndex: Int) {
        super.onRefresh(pageIndex)
        model.exportList(pageIndex,object : AbstractOnApiListener<ExportListResponse>(){
            override fun onSuccess(data: ExportListResponse?) {
                // A null response passes null to refreshComplete.
                mView?.refreshComplete(data?.exportList)
            }

            override fun onError(bean: RequestFailBean?) {
                // Utils.getHttpFailedMsg turns the failure bean into the Throwable's message.
                mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
            }

        })
    }

    fun deleteRecord(list: List<String>){
        model.deleteRecord(list,object : AbstractOnApiListener<String>(){
            override fun onSuccess(data: String?) {
                (mView as ExportedOfflineActivity?)?.updateItem(list)
                Log.d(TAG,"删除导出记录成功${list}")
            }

            override fun onError(bean: RequestFailBean?) {
                // The view is not told about the failure, so the list stays as it was.
                Log.e(TAG,"删除导出记录失败${list}")
            }

        })
    }
}
