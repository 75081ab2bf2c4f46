/*
 * Supplies the network calls for the exported-records screen: exportList fetches one page of
 * export records through ExportApiImpl, and deleteRecord removes the given records with a PATCH
 * request to a path built from the current user's id. Results reach the caller only through the
 * listener passed in.
 */
package com.xh.gqstu.exported.model

import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.ExportApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.ExportListResponse
import com.xh.gqstu.exported.bean.DeleteRecordBean
import java.util.Locale

class ExportedOfflineModel : BaseBrushApiImpl() {
    fun exportList(pageIndex:Int,listener: AbstractOnApiListener<ExportListResponse>){
        ExportApiImpl.instance.exportList(pageIndex=pageIndex,
            listener = listener)
    }

    fun deleteRecord(list: List<String>, listener: AbstractOnApiListener<String>) {
        // If checkUserNotEmpty returns false, no request is made and the listener is never called.
        if (checkUserNotEmpty()) {
            // The user id fills the %s, so an id of 42 gives "/api/v1/export/users/42".
            val url = String.format(Locale.getDefault(), "/api/v1/export/users/%s", getUserId())
            patchRequest("SA101018",
                url,
                DeleteRecordBean(list),
                listener)
        }

    }
}
