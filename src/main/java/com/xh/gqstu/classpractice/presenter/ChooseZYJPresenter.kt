/*
 * Drives a screen that picks a homework catalog in two steps: requestWorkFilter fetches the filter
 * options and requestCatalogData fetches the catalog list for one subject, grade and textbook.
 * Each request shows progress before calling the model and hides it in both callbacks. A catalog
 * response also sets bookId, so it holds the textbook id of the latest catalog load.
 */
package com.xh.gqstu.classpractice.presenter

import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.WorkCatalogResponse
import com.xh.common.networkapi.response.WorkFilterResponse
import com.xh.gqstu.classpractice.model.ChooseZYJModel
import com.xh.gqstu.classpractice.view.ChooseZYJView

class ChooseZYJPresenter : BasePresenter<ChooseZYJView>() {
    val model = ChooseZYJModel()

    /**
     * 教材id，由Catalog请求结果设置<br/>
     * 刷新Catalog失败时清空该字段，并回调update方法传入空列表
     */
    var bookId: String? = null

    fun requestWorkFilter() {
        mView?.showProgress()
        model.getWorkConfig(object : AbstractOnApiListener<WorkFilterResponse>() {
            override fun onSuccess(data: WorkFilterResponse) {
                mView?.hideProgress()
                mView?.update(data)
            }

            override fun onError(bean: RequestFailBean) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }

    fun requestCatalogData(subjectId: Int?, grade: Int?, textBookId: Int?) {
        // Any missing argument ends with a toast and no request, so progress is not shown in that
        // case.
        if (subjectId == null || grade == null || textBookId == null) {
            mView?.showToast("参数错误")
            return
        }
        mView?.showProgress()
        model.getCatalogList(subjectId, grade, textBookId, object : AbstractOnApiListener<WorkCatalogResponse>() {
            override fun onSuccess(data: WorkCatalogResponse?) {
                mView?.hideProgress()
                // A null response clears bookId and passes null to update.
                bookId = data?.bookId
                mView?.update(data?.resultList)
            }

            override fun onError(bean: RequestFailBean) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
                bookId = null
                // A failure passes an empty list, unlike a null success response, which passes
                // null.
                mView?.update(ArrayList())
            }
        })
    }
}
