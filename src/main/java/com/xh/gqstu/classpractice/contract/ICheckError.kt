/*
 * Pairs a refresh-list view of QuestionRelation items with an open presenter base. That view can
 * also show a name, redraw itself and report a successful save. The presenter's initBundle is an
 * empty hook for reading launch extras from an Intent.
 */
package com.xh.gqstu.classpractice.contract

import android.content.Intent

import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.gqstu.http.res.QuestionRelation

interface ICheckError {

    interface ICheckErrorDetailView : BaseRefreshListView<QuestionRelation> {
        fun showView(name: String)
        fun updateView()
        fun saveSuccess()
    }

    /**
     * TView is bounded only by BaseRefreshListView, so reaching showView or saveSuccess needs a
     * cast.
     */
    open class ICheckErrorDetailPresenter<TView : BaseRefreshListView<QuestionRelation>> : BaseRefreshListPresenter<TView>(){
        open fun initBundle(intent: Intent) {
            // Nothing to read by default; subclasses override.
        }
    }
}
