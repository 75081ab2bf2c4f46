/*
 * Gathers RxJava disposables in one CompositeDisposable that is built lazily on first use, so they
 * can be added, removed or disposed together.
 */
package com.xh.common.helper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class DisposableHelper {

    private val compositeDisposableLazy = lazy { CompositeDisposable() }
    private val compositeDisposable by compositeDisposableLazy


    fun addDisposable(disposable: Disposable?) {
        disposable?.let { compositeDisposable.add(it) }
    }

    fun removeDisposable(disposable: Disposable?) {
        disposable?.let { compositeDisposable.remove(it) }
    }

    fun removeAll() {
        // clear disposes every held item but leaves the container usable for later adds.
        compositeDisposable.clear()
    }
}
