/*
 * Loads the weak knowledge points for one exam. Each refresh requests the list for examId, lets
 * every item run handleQns, and then hands the whole list to the view in one call. Failures give
 * the view an empty list before passing the error to the shared handler.
 */
package com.xh.gqstu.classpractice.presenter

import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.common.base1.IBaseRxPresenter
import com.xh.common.base1.RxPresenterImpl
import com.xh.gqstu.classpractice.contract.WeakKnowledgePointsContract
import com.xh.gqstu.classpractice.model.WeakKnowledgePointsModel

class WeakKnowledgePointsPresenter : BaseRefreshListPresenter<WeakKnowledgePointsContract.View>(), WeakKnowledgePointsContract.Presenter,
    IBaseRxPresenter by RxPresenterImpl() {

    /**
     * Should be set before a refresh, because a null value is sent as an empty string.
     */
    var examId: String? = null
    private val model: WeakKnowledgePointsContract.Model = WeakKnowledgePointsModel()

    override fun attach(mView: WeakKnowledgePointsContract.View) {
        super.attach(mView)
        setView(mView)
    }

    override fun onRefresh(pageIndex: Int) {
        super.onRefresh(pageIndex)
        autoRequestNoLoading(model.getList(examId ?: ""),{
            val ret = it.nodeAnalyzeInfo ?: mutableListOf()
            // Each item is processed here, before the view receives the list.
            ret.forEach {
                it.handleQns()
            }
            mView?.refreshComplete(ret)
        },{
            mView?.refreshComplete(mutableListOf())
            withError().accept(it)
        })
    }

    override fun detach() {
        super.detach()
        detachView()
    }

}
