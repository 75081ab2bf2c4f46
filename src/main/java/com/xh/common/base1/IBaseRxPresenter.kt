package com.xh.common.base1

import com.xh.android.base.BaseView
import io.reactivex.Single
import io.reactivex.functions.Consumer

/**
 * Runs a presenter's Rx requests: each one on an IO thread with its result delivered on the main
 * thread, kept until detachView disposes all of them. Failures are reported on the view set with
 * setView.
 */
interface IBaseRxPresenter {

    fun setView(view: BaseView?)

    /**
     * Shows the view's progress while the request runs. Without onError a failure goes to
     * withError().
     */
    fun <T : Any> autoRequest(single: Single<T>, onSuccess: (T) -> Unit, onError: ((Throwable) -> Unit)? = null)

    /**
     * Like autoRequest, without progress.
     */
    fun <T : Any> autoRequestNoLoading(single: Single<T>, onSuccess: (T) -> Unit, onError: ((Throwable) -> Unit)? = null)

    /**
     * Reports a failure on the view: a request failure through httpFailed, anything else as a
     * toast of its message.
     */
    fun withError(): Consumer<Throwable>

    /**
     * Disposes every request still running and forgets the view.
     */
    fun detachView()
}
