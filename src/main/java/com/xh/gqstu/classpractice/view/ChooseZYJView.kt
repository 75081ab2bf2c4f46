/*
 * Contract through which a presenter passes a work-catalog list, which may be null, or a whole
 * filter response to its view.
 */
package com.xh.gqstu.classpractice.view

import com.xh.android.base.BaseView
import com.xh.common.networkapi.response.WorkCatalog
import com.xh.common.networkapi.response.WorkFilterResponse

interface ChooseZYJView : BaseView{
    fun update(list:List<WorkCatalog>?)
    fun update(response: WorkFilterResponse)
}
