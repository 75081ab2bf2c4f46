/*
 * Refreshable list view over IntegralInfoDto items that also receives a total through notifyView.
 */
package com.xh.gqstu.main.ui

import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.networkapi.response.IntegralInfoDto

interface IRecordListView : BaseRefreshListView<IntegralInfoDto> {
     fun notifyView(total: Int)
}
