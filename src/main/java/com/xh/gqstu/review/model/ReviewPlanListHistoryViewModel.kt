/*
 * Pages through the student's review history: refreshData restarts at page 1, and getNextPage asks
 * for the page after curPageIndex until isLast is set. Both go through getReviewList, which calls
 * the model. Each successful page replaces reviewListLiveData with just that page's items instead
 * of adding to the previous value. An empty page posts null and a message on refreshFail.
 * curPageIndex and isLast change only inside the callback, so a getNextPage call made before the
 * previous reply arrives asks for the same page again.
 */
package com.xh.gqstu.review.model

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.xh.android.bean.RequestFailBean
import com.xh.common.base.BaseVM
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.review.bean.RepeatLearnStatisticsDto
import com.xh.gqstu.review.bean.ReviewListResBean

/**
 * 复习历史记录的ViewModel
 */
class ReviewPlanListHistoryViewModel : BaseVM() {

    val model = ReviewPlanListModel()

    /**
     * 复习计划列表数据
     */
    val reviewListLiveData = MutableLiveData<List<RepeatLearnStatisticsDto>>()

    /**
     * 刷新时的错误信息
     */
    val refreshFail = MutableLiveData<String>()

    /**
     * 当前页码
     */
    var curPageIndex = 1

    /**
     * 是否是到达最后一页了
     */
    var isLast = false

    /**
     * 首次获取复习计划列表
     */
    fun refreshData() {
        // Cleared first so that a refresh can page again after an earlier short or empty page
        // stopped paging; curPageIndex only changes once the reply succeeds.
        isLast = false
        getReviewList(1)
    }

    fun getNextPage() {
        if (!isLast) {
            getReviewList(curPageIndex + 1)
        }
    }

    /**
     * 根据页码，获取数据
     */
    private fun getReviewList(pageIndex: Int) {
        model.getReviewListDataByPage(pageIndex, PAGE_SIZE, object : AbstractOnApiListener<ReviewListResBean>() {
            override fun onSuccess(data: ReviewListResBean?) {
                Log.d("xhhyj", "获取复习列表数据成功 pageIndex:${pageIndex}")
                if (data != null && !data.repeatLearnStatisticsDtoList.isNullOrEmpty()) {
                    curPageIndex = pageIndex
                    // A short page marks the end. With PAGE_SIZE 20, a page of 7 items sets
                    // isLast, while exactly 20 items leave it false, so one more request follows
                    // and may come back empty.
                    if (data.repeatLearnStatisticsDtoList!!.size < PAGE_SIZE) {
                        isLast = true
                    }
                    reviewListLiveData.value = data?.repeatLearnStatisticsDtoList
                } else {
                    reviewListLiveData.value = null
                    refreshFail.value = "没有数据了"
                    isLast = true
                }
            }

            // On an error curPageIndex and isLast stay as they were, so the next getNextPage call
            // asks for the same page again.
            override fun onError(bean: RequestFailBean?) {
                refreshFail.value = bean?.businessErrorMsg
                Log.d("xhhyj", "获取复习列表数据失败 code：${bean?.errorCode} msg:${bean?.businessErrorMsg}")
            }
        })
    }

    /**
     * 测试方法，根据传入的数据类中，模拟伪数据
     */
    fun testData(dataList: List<RepeatLearnStatisticsDto>?): List<RepeatLearnStatisticsDto> {
        val testList = ArrayList<RepeatLearnStatisticsDto>()
        if (!dataList.isNullOrEmpty()) {
            val firstData = dataList[0]
            var index = 0
            // The range 0..20 is inclusive, so this builds 21 items, each dated i days (86,400,000
            // ms per day) before the first item's dateTime.
            for (i in 0..20) {
                index++
                val data = RepeatLearnStatisticsDto(firstData.dateTime - 86400000*i,
                    firstData.needReviewCount, i + 2, index)
                testList.add(data)
            }
        }
        return testList
    }

    companion object {
        /**
         * 一页多少个数据
         */
        val PAGE_SIZE = 20
    }
}
