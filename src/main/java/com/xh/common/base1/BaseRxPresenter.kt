package com.xh.common.base1

import com.xh.android.base.BasePresenter
import com.xh.android.base.BaseView

/**
 * Presenter with Rx requests (see IBaseRxPresenter), tied to its view from attach to detach.
 */
abstract class BaseRxPresenter<V : BaseView> : BasePresenter<V>(), IBaseRxPresenter by RxPresenterImpl() {

    override fun attach(view: V) {
        super.attach(view)
        setView(view)
    }

    override fun detach() {
        detachView()
        super.detach()
    }
}
