/*
 * Loads the review statistics and the review plan list for one screen and publishes each through
 * its own LiveData, while failures from either request go to the shared refreshFail stream.
 * refresh starts both requests one after the other without waiting on the first, so their results
 * can arrive in either order and observers should treat each stream on its own.
 */
package com.xh.gqstu.review.viewmodel

import android.util.Log
import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import com.xh.android.bean.RequestFailBean
import com.xh.common.base.BaseVM
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.main.bean.ReviewStatisitcBean
import com.xh.gqstu.main.model.HomeModel
import com.xh.gqstu.review.bean.RepeatLearnStatisticsDto
import com.xh.gqstu.review.bean.ReviewListResBean
import com.xh.gqstu.review.model.ReviewPlanListModel

class ReviewPlanListViewModel : BaseVM() {
    private val homeModel = HomeModel()
    /**
     * Nullable because onSuccess publishes whatever data arrives, including null.
     */
    val reviewStatisticLiveData = MutableLiveData<ReviewStatisitcBean?>()
    val reviewListLiveData = MutableLiveData<List<RepeatLearnStatisticsDto>?>()

    /**
     * Shared by both requests, so if both fail the later message replaces the earlier value. It
     * receives null when the fail bean is null.
     */
    val refreshFail = MutableLiveData<String?>()
    val model = ReviewPlanListModel()
    fun refresh() {
        getReviewData()
        getReviewListData()
    }


    fun getReviewData() {
        homeModel.getReviewData(object : AbstractOnApiListener<ReviewStatisitcBean>() {
            override fun onSuccess(data: ReviewStatisitcBean?) {
                reviewStatisticLiveData.value = data
                Log.d(TAG, "获取复习统计数据成功 ${data.toString()}")
            }

            override fun onError(bean: RequestFailBean?) {
                refreshFail.value = bean?.businessErrorMsg
                Log.d(TAG, "获取复习统计数据失败 code：${bean?.errorCode} msg:${bean?.businessErrorMsg}")
            }
        })
    }

    fun getReviewListData() {
        model.getReviewListData(object : AbstractOnApiListener<ReviewListResBean>() {
            override fun onSuccess(data: ReviewListResBean?) {
                // Only the inner list is published. A null response publishes null, not an empty
                // list.
                reviewListLiveData.value = data?.repeatLearnStatisticsDtoList
                Log.d(TAG, "获取复习列表数据成功 ${data.toString()}")
            }

            override fun onError(bean: RequestFailBean?) {
                refreshFail.value = bean?.businessErrorMsg
                Log.d(TAG, "获取复习列表数据失败 code：${bean?.errorCode} msg:${bean?.businessErrorMsg}")
            }
        })
    }

    companion object {
        val TAG = ReviewPlanListViewModel::class.java.simpleName
        val NO_REVIEW = 1 //没有复习题
        val FINISH_REVIEW = 2//已经完成今天的所有复习
        val START_REVIEW = 3 //开始复习

        /**
         * Maps the three state codes 1 to 3 to their display text. SparseArray.get returns null
         * for any other key.
         */
        val map =
            SparseArray<String>().apply {
                put(NO_REVIEW, "今天没有复习题目")
                put(FINISH_REVIEW, "已完成今天复习")
                put(START_REVIEW, "开始复习")
            }
    }
}
