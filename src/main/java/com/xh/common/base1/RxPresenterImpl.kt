/*
 * Every request goes through request, which subscribes on an IO thread, delivers on the main
 * thread and adds its subscription to one CompositeDisposable. That lets detachView cancel all of
 * them at once. autoRequest wraps both callbacks so progress is hidden before the caller's
 * callback runs. fail passes an error to the caller's onError when one is given, otherwise to
 * withError. The view is nullable and read when a callback runs, so after detachView no view is
 * touched.
 */
package com.xh.common.base1

import com.xh.android.base.BaseView
import com.xh.common.exception.UserEmptyException
import com.xh.common.networkapi.NetworkException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * The IBaseRxPresenter that presenters delegate to.
 */
class RxPresenterImpl : IBaseRxPresenter {
    /**
     * detachView calls clear, not dispose, so this same object accepts new requests after the
     * presenter is attached again.
     */
    private val disposables = CompositeDisposable()
    private var view: BaseView? = null

    override fun setView(view: BaseView?) {
        this.view = view
    }

    override fun <T : Any> autoRequest(single: Single<T>, onSuccess: (T) -> Unit, onError: ((Throwable) -> Unit)?) {
        view?.showProgress()
        request(single, { view?.hideProgress(); onSuccess(it) }, { view?.hideProgress(); fail(it, onError) })
    }

    override fun <T : Any> autoRequestNoLoading(single: Single<T>, onSuccess: (T) -> Unit, onError: ((Throwable) -> Unit)?) {
        request(single, onSuccess, { fail(it, onError) })
    }

    private fun <T : Any> request(single: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        disposables.add(single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) }))
    }

    private fun fail(throwable: Throwable, onError: ((Throwable) -> Unit)?) {
        if (onError != null) onError(throwable) else withError().accept(throwable)
    }

    override fun withError(): Consumer<Throwable> = Consumer { throwable ->
        when (throwable) {
            // No student signed in: nothing was sent and there is nothing to tell.
            is UserEmptyException -> Unit
            is NetworkException -> view?.httpFailed(throwable.requestFailBean)
            else -> view?.showToast(throwable.message ?: "请求失败，请稍后再试")
        }
    }

    override fun detachView() {
        disposables.clear()
        view = null
    }
}
