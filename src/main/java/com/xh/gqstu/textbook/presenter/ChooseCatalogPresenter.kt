/*
 * Holds the state for choosing a textbook catalog and turns view actions into model calls. A
 * TextbookCatalogBean seeds the subject, question-type view and a preselected catalog id. Loading
 * a catalog list stores the response's bookId and pushes its list to the view. Linking or
 * unlinking clears the preselection and posts a ChooseTextbookEvent on success. Progress is shown
 * before each network call and hidden again in both its success and error callbacks.
 */
package com.xh.gqstu.textbook.presenter

import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.TextbookCatalogReq
import com.xh.common.networkapi.response.TextbookCatalogResponse
import com.xh.common.networkapi.response.WorkCatalog
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.contract.IChooseCatalogView
import com.xh.gqstu.textbook.model.ChooseTextbookCatalogModel
import org.greenrobot.eventbus.EventBus

class ChooseCatalogPresenter : BasePresenter<IChooseCatalogView>() {
    private var subjectId: Int = 0
    /**
     * Defaults to 2, both here and when the bean or its questionTypeView is null.
     */
    private var questionTypeView: Int = 2
    /**
     * Null until a catalog list request succeeds, then the response's bookId, which may itself be
     * null.
     */
    private var bookId: String? = null
    private var mPreSelectedCatalogId: String? = null
    private var mTopicDataBean: TextbookCatalogBean? = null

    /**
     * Created on first use, so no model exists until a request is made.
     */
    private val model by lazy {
        ChooseTextbookCatalogModel()
    }

    fun getMTopicDataBean() = mTopicDataBean

    fun getMPreSelectedCatalogId() = mPreSelectedCatalogId

    fun getSubjectId() = subjectId

    fun getQuestionTypeView() = questionTypeView

    fun getBookId() = bookId

    /**
     * A null bean resets subjectId to 0, questionTypeView to 2 and the preselection to null.
     * Example: topics with catalogIds null, "" and "c7" preselect "c7".
     */
    fun initTextbookCatalogBean(bean: TextbookCatalogBean?) {
        mTopicDataBean = bean
        subjectId = bean?.subjectId ?: 0
        questionTypeView = bean?.questionTypeView ?: 2
        // Preselect the first topic that already has a catalog assigned
        mPreSelectedCatalogId = bean?.topicCatalogList?.firstOrNull { !it.catalogId.isNullOrEmpty() }?.catalogId
    }

    fun clearPreSelectedCatalogIds() {
        mPreSelectedCatalogId = null
    }

    /**
     * Any null argument stops here with a toast before showProgress, so this path needs no
     * hideProgress.
     */
    fun requestCatalogData(subjectId: Int?, grade: Int?, textBookId: Int?) {
        if (subjectId == null || grade == null || textBookId == null) {
            mView?.showToast("参数错误")
            return
        }
        mView?.showProgress()
        model.getCatalogList(subjectId, grade, textBookId,
                object : AbstractOnApiListener<TextbookCatalogResponse>() {
                    override fun onSuccess(data: TextbookCatalogResponse?) {
                        bookId = data?.bookId

                        mView?.hideProgress()
                        // resultList may be null and is passed on as is.
                        mView?.update(data?.resultList)
                    }

                    override fun onError(bean: RequestFailBean) {
                        mView?.hideProgress()
                        mView?.httpFailed(bean)
                        // Unlike success, which may pass null, failure always hands the view an
                        // empty list.
                        mView?.update(ArrayList<WorkCatalog>())
                    }
                })
    }

    /**
     * isCancelLink picks the endpoint; the same request object goes to either one.
     */
    fun addOrCancelTextbookCatalog(isCancelLink: Boolean, request: TextbookCatalogReq) {
        mView?.showProgress()
        if (isCancelLink) {
            model.cancelTextbookCatalog(request, object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) {
                    clearPreSelectedCatalogIds()
                    // true marks a cancel and false (below) an add for EventBus subscribers.
                    EventBus.getDefault().post(ChooseTextbookEvent(true))
                    mView?.hideProgress()
                    // After a cancel the screen stays open and resets its checked state; after an
                    // add it closes.
                    mView?.updateCancelChecked()
                    mView?.showToast("取消关联成功")
                }

                // A failure leaves the preselection and the view's selection unchanged.
                override fun onError(bean: RequestFailBean) {
                    mView?.hideProgress()
                    mView?.httpFailed(bean)
                }
            })
        } else {
            model.addTextbookCatalog(request, object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) {
                    clearPreSelectedCatalogIds()
                    EventBus.getDefault().post(ChooseTextbookEvent(false))
                    mView?.hideProgress()
                    mView?.showToast("题目关联成功")
                    mView?.finishView()
                }

                override fun onError(bean: RequestFailBean) {
                    mView?.hideProgress()
                    mView?.httpFailed(bean)
                }
            })
        }
    }
}
