/*
 * Drives a paged list of class practice items. Each refresh builds a request from currentSelect,
 * sets the page number, and then either shows an empty list at once or fetches the page through
 * the model and hands it to the view. Filter options are fetched once, cached, and passed with the
 * current selection to the caller's callback. attach registers the view with both the list base
 * class and the delegated Rx helper, and detach releases both.
 */
package com.xh.gqstu.classpractice.presenter

import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.common.base1.IBaseRxPresenter
import com.xh.common.base1.RxPresenterImpl
import com.xh.common.networkapi.request.ClassPracticeListReq
import com.xh.common.networkapi.response.ClassTrainFilterRes
import com.xh.gqstu.classpractice.contract.ClassPracticeContract
import com.xh.gqstu.classpractice.model.ClassPracticeModel
import com.xh.gqstu.classpractice.view.ClassPracticeSelector.ClassPracticeSelection

class ClassPracticePresenter : BaseRefreshListPresenter<ClassPracticeContract.View>(), ClassPracticeContract.Presenter,
    IBaseRxPresenter by RxPresenterImpl() {

    private val model: ClassPracticeContract.Model = ClassPracticeModel()
    private var classTrainFilterRes: ClassTrainFilterRes? = null
    /**
     * Read on every refresh and on every getFilter callback, so replacing it changes what the next
     * refresh requests.
     */
    var currentSelect = ClassPracticeSelection()

    override fun attach(mView: ClassPracticeContract.View) {
        super.attach(mView)
        setView(mView)
    }

    override fun onRefresh(pageIndex: Int) {
        super.onRefresh(pageIndex)
        val req = createClassPracticeListReq()
        // Set after toParam, so the page index always overrides whatever the selection put into
        // the request.
        req.pageNo = pageIndex
        // The current selection needs no request: show an empty list
        if (!currentSelect.isSendReq){
            mView?.refreshComplete(mutableListOf())
            return
        }
        autoRequestNoLoading(model.getList(req),{
            val list = it.trainList ?: mutableListOf()
            mView?.refreshComplete(list)
            // A page shorter than 20 items is treated as the last one. For example, 12 items turns
            // load-more off, while exactly 20 leaves it on.
            if (list.size < 20) mView?.setLoadMoreFalse()
        },{
            // The view still gets an empty list so the refresh ends, and then the error goes to
            // the shared handler.
            mView?.refreshComplete(mutableListOf())
            withError().accept(it)
        })
    }

    override fun detach() {
        super.detach()
        detachView()
    }

    private fun createClassPracticeListReq(): ClassPracticeListReq {

        val req = currentSelect.toParam()

        return req
    }

    override fun getFilter(block: (ClassTrainFilterRes, ClassPracticeSelection) -> Unit) {
        val current = classTrainFilterRes
        // Once a response is cached, later calls reuse it without a request. The block runs only
        // after a successful fetch.
        if (current != null) {
            block(current, currentSelect)
        } else {
            autoRequest(model.getFilter(), {
                classTrainFilterRes = it
                block(it, currentSelect)
            })
        }
    }

}
