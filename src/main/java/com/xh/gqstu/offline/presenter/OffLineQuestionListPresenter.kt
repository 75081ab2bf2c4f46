/*
 * Loads and edits one subject's offline question list. onRefresh asks OffLineModel for a page
 * using the stored selectionsBean filter, clears each item's checked flag and passes the page to
 * the view. The batch delete and recategorize calls turn the selected questions into ids, show
 * progress, call the model and report the result to the view. Filters take effect only after
 * updateSelectionBean stores a bean, because onRefresh reads that field. getUserDegree syncs a
 * stored user value before the view moves on to taking a photo.
 */
package com.xh.gqstu.offline.presenter

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.common.bean.EventMsg
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.offline.contract.OffLineContract
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.offline.model.OffLineModel
import org.greenrobot.eventbus.EventBus

class OffLineQuestionListPresenter(private val subject: Int) : BaseRefreshListPresenter<OffLineContract.View>() {
    /**
     * The model is scoped to the subject passed in when the presenter is built.
     */
    val model = OffLineModel(subject)
    /**
     * Stays null until updateSelectionBean gets a non-null bean, and onRefresh passes whatever is
     * stored, null included.
     */
    var selectionsBean: OffLineSelectionsBean? = null

    override fun onRefresh(pageIndex: Int) {
        super.onRefresh(pageIndex)
        model.getDataByPageNum(selectionsBean, pageIndex, object : OffLineModel.DataCallBack {
            override fun successData(dataList: List<OffLineQuestion>?) {
                // The title is updated only for the first page, so loading further pages does not
                // redo it.
                if (1 == pageIndex) {
                    // The hosting view also manages sorting and owns the title
                    (mView as CollectedWrongQuestionActivity.ISortManager).updateTitle()
                }
                // Clearing the checked flag means a newly loaded page starts with nothing
                // selected.
                dataList?.forEach {
                    it.isChecked = false
                }
                mView?.bindData(dataList)
            }
        })
    }

    fun getNumber(catalogId: String, tabSortType: TabSortEnum): Int {
        return model.queryNumber(catalogId, tabSortType)
    }

    fun init() {
        mView?.initFilter(subject)
    }

    /**批量删除收藏的错题*/
    fun deleteCollectQuestions(selectedQuestions: List<OffLineQuestion>) {
        // Ids keep the order of the selected list. An empty selection gives an empty id list, and
        // the request is still sent.
        val questions = ArrayList<String>(selectedQuestions.size).apply {
            selectedQuestions.indices.forEach { i -> add(selectedQuestions[i].questionId) }
        }
        mView?.showProgress()
        model.deleteCollectQuestions(questions, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String) {
                mView?.hideProgress()
                // Local rows are removed only after the server delete succeeds, so on error the
                // database is left as it was.
                model.deleteDbCollectQuestions(selectedQuestions)
                mView?.onDeleteCollectQuestionsSuccess()
            }

            override fun onError(bean: RequestFailBean) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }

    fun updateCategoryType(selectedQuestions: List<OffLineQuestion>, it: CacheTagBean) {
        val questions = ArrayList<String>(selectedQuestions.size).apply {
            selectedQuestions.indices.forEach { i -> add(selectedQuestions[i].questionId) }
        }
        mView?.showProgress()
        model.updateCategoryType(questions, it, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String) {
                mView?.hideProgress()
                mView?.onUpdateCategoryTypeSuccess()
            }

            override fun onError(bean: RequestFailBean) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }

    fun updateSelectionBean(selectionsBean: OffLineSelectionsBean?, sortBean: SortBean?) {
        // A null bean is ignored, which keeps the previous filter and leaves sortBean unapplied.
        selectionsBean?.let {
            this.selectionsBean = it
            // The subject is always set to this presenter's own, overriding any value the bean
            // carried.
            it.subjectId = this.subject
            this.selectionsBean?.setSortBean(sortBean)
        }
    }

    fun getUserDegree() {
        model.getUserDegree(object : AbstractOnApiListener<Int>() {
            override fun onSuccess(data: Int) {
                val userInfoBean = UserInfoHelper.getUserInfo()
                // Only a changed value is saved and broadcast, so an unchanged degree posts no
                // event.
                if (data != userInfoBean.sincerityDegree) {
                    userInfoBean.sincerityDegree = data
                    UserInfoHelper.insertOrUpdate(userInfoBean)
                    EventBus.getDefault().post(EventMsg("EVENT_OFFLINE_QUESTION", null))
                }
                // On success the view moves on to the photo step whether or not the value changed;
                // on error it does not.
                mView?.toTakePhoto()
            }

            override fun onError(bean: RequestFailBean) {
                mView?.httpFailed(bean)
            }
        })
    }
}
