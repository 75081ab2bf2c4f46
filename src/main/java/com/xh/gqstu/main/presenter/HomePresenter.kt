/*
 * Feeds the home screen through IHomeView. onRefresh asks for the home statistics and then,
 * without waiting for them, the review statistics, so the two answers can reach the view in either
 * order. A failed statistics request reports the error and then falls back to cached statistics
 * when a cache exists. The review counts are reduced to one review state before they reach the
 * view. An isExit flag is raised by onPause and is lowered in onResume only when a lookup of
 * collected questions returns some. getUserDegree stores a changed sincerity degree and then moves
 * the view to photo taking.
 */
package com.xh.gqstu.main.presenter

import android.content.Intent
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.utils.Utils
import com.xh.common.bean.EventMsg
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.UserInfoBean
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.StudentStatisticsResponse
import com.xh.common.networkapi.response.SubjectCountDto
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.main.bean.ReviewStatisitcBean
import com.xh.gqstu.main.model.HomeModel
import com.xh.gqstu.main.ui.IHomeView
import com.xh.gqstu.review.viewmodel.ReviewPlanListViewModel

import org.greenrobot.eventbus.EventBus

class HomePresenter : BaseRefreshListPresenter<IHomeView?>() {
    val TAG: String = HomePresenter::class.java.simpleName
    private val homeModel = HomeModel()
    /**
     * Set on every pause; only a non-empty result in onResume clears it, so after an empty result
     * the next resume runs the lookup again.
     */
    var isExit = false

    fun onRefresh(getUserInfo: Boolean) {
        homeModel.getHomeData(getUserInfo, object : AbstractOnApiListener<StudentStatisticsResponse>() {
            override fun onSuccess(data: StudentStatisticsResponse?) {
                if (mView != null) {
                    mView?.updateData(data)
                }
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.httpFailed(bean)
                mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
                // Without a cache the screen keeps only the error from the two calls above.
                val statisticsCache = homeModel.getStatisticsCache() ?: return
                mView?.updateData(statisticsCache)
            }
        })
        getReviewData()
    }

    //获取错题复习的数据
    fun getReviewData() {
        homeModel.getReviewData(object : AbstractOnApiListener<ReviewStatisitcBean>() {
            override fun onSuccess(data: ReviewStatisitcBean?) {
                // A null response or null counts all become 0.
                val needReviewNum = data?.needReviewCount ?: 0
                val reviewedNum = data?.reviewedCount ?: 0
                val addNum = data?.addCount ?: 0
                var reviewState = ReviewPlanListViewModel.NO_REVIEW
                // Worked cases: need 0 and reviewed 0 give NO_REVIEW; need 0 and reviewed 5 give
                // FINISH_REVIEW; need 3 gives START_REVIEW; a negative need with a non-zero sum
                // keeps the initial NO_REVIEW.
                reviewState = if (needReviewNum + reviewedNum == 0) {
                    ReviewPlanListViewModel.NO_REVIEW
                } else if (needReviewNum == 0) {
                    ReviewPlanListViewModel.FINISH_REVIEW
                } else {
                    if (needReviewNum > 0) ReviewPlanListViewModel.START_REVIEW else reviewState
                }
                Log.d(TAG, "获取复习统计数据成功 " + data?.toString())
                if (mView != null) {
                    // The last argument is true only in the START_REVIEW state.
                    mView?.updateReviewData(needReviewNum, reviewedNum, addNum, reviewState, reviewState == ReviewPlanListViewModel.START_REVIEW)
                }
            }

            override fun onError(bean: RequestFailBean?) {
                // A failure is only logged, so the view keeps its earlier review figures.
                Log.d(TAG, "获取复习统计数据失败 code：" + bean?.errorCode + " msg:" + bean?.businessErrorMsg)
            }
        })
    }

    // 获取用户基本信息
    val userInfo: UserInfoBean?
        get() = homeModel.getUserInfo()

    //跳转到对应科目的错题本页面
    fun turnWrongBookPage(activity: FragmentActivity, mData: SubjectCountDto) {
        val intent = Intent(activity, CollectedWrongQuestionActivity::class.java)
        // The subject id goes to the wrong-question activity under the KEY_SUBJECT_ID extra.
        intent.putExtra("KEY_SUBJECT_ID", mData.subjectId)
        activity.startActivity(intent)
    }

    fun onPause() {
        isExit = true
    }

    fun onResume() {
        if (isExit) {
            CollectionQuestionHelper.getCollectQuestionByUpdateTime(object : AbstractOnApiListener<List<CollectQuestion?>?>() {
                override fun onSuccess(data: List<CollectQuestion?>?) {
                    if (data?.isNotEmpty() == true) {
                        isExit = false
                    }
                }

                override fun onError(bean: RequestFailBean?) {
                    mView?.httpFailed(bean)
                }
            })
        }
    }

    /**
     * 获取用户诚信度
     */
    fun getUserDegree() {
        homeModel.getUserDegree(object : AbstractOnApiListener<Int>() {
            override fun onSuccess(data: Int) {
                val userInfo = UserInfoHelper.getUserInfo()
                // Only a changed degree is written back and broadcast as EVENT_OFFLINE_QUESTION;
                // an unchanged one skips both.
                if (data != userInfo.sincerityDegree) {
                    userInfo.sincerityDegree = data
                    UserInfoHelper.insertOrUpdate(userInfo)
                    EventBus.getDefault().post(EventMsg("EVENT_OFFLINE_QUESTION",null))
                }
                // Runs on every success, whether or not the degree changed.
                if (mView != null) {
                    mView?.toTakePhoto()
                }
            }

            override fun onError(bean: RequestFailBean?) {
                // On failure the view is not moved to photo taking.
                mView?.httpFailed(bean)
            }
        })
    }
}
