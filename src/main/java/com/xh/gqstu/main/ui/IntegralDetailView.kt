/*
 * View contract the detail activity implements. update receives the loaded IntegralDetail.
 */
package com.xh.gqstu.main.ui

import com.xh.android.base.BaseView
import com.xh.common.networkapi.response.IntegralDetail

interface IntegralDetailView : BaseView {
    /**
     * 更新已加载的信息
     */
    fun update(data: IntegralDetail)
}
