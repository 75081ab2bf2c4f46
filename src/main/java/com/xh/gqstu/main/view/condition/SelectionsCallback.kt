/*
 * A selection-flow callback covering loading state, cancel, a pre-finish save, and finish.
 */
package com.xh.gqstu.main.view.condition

interface SelectionsCallback<T> {
    fun onLoading(isLoading: Boolean)
    fun onCancel()
    fun onSaveBeforeFinish(selectionsBean: T)
    fun onFinish(selectionsBean: T)
}
