/*
 * Declares the handwriting view and presenter interfaces: the presenter uploads a list of ids, and
 * the view receives ids, handwriting data and URL maps.
 */
package com.xh.gqstu.addition.contract

import com.xh.android.base.BaseView

interface HandWriteContract {
    interface View : BaseView {
        fun notifyId(id: String)
        fun loadData(handwritings: String)
        /**
         * The map may be null, so implementations must handle that case.
         */
        fun notifyView(urlMap: Map<String, String>?)
    }

    interface Presenter {
        fun upLoad(ids: MutableList<String>)
    }
}
