/*
 * View contract the catalog presenter drives: close the screen, show a catalog list, react to a
 * cancelled link.
 */
package com.xh.gqstu.textbook.contract

import com.xh.android.base.BaseView
import com.xh.common.networkapi.response.WorkCatalog

interface IChooseCatalogView : BaseView {

    fun finishView()

    fun update(workCatalogList: List<WorkCatalog>?)

    fun updateCancelChecked()
}
