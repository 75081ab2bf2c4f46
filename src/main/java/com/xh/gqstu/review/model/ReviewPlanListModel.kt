/*
 * Builds GET requests to the current user's review-plan endpoint, putting the student id in the
 * path and sending the same request code from both methods.
 */
package com.xh.gqstu.review.model

import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.review.bean.ReviewListResBean
import java.util.HashMap
import java.util.Locale

/**
 * 复习计划列表相关逻辑
 */
class ReviewPlanListModel : BaseBrushApiImpl() {

    /**
     * 获取复习计划列表数据
     */
    fun getReviewListData(abstractOnApiListener: AbstractOnApiListener<ReviewListResBean>) {
        val userId = UserManager.getInstance().userId
        val apiPath = String.format(Locale.getDefault(), "/api/v1/repeat/learn/studentId/%s", userId)
        val dataMap = HashMap<String, String>()
        // Asks for current plans rather than history, and sends pageSize and pageNo as the literal
        // strings "0".
        dataMap["isHistory"] = "false"
        dataMap["pageSize"] = "0"
        dataMap["pageNo"] = "0"
        getRequest("SA101018", apiPath, dataMap, abstractOnApiListener)
    }

    /**
     * 获取复习计划列表数据
     */
    fun getReviewListDataByPage(pageIndex: Int, pageSize: Int,
                                abstractOnApiListener: AbstractOnApiListener<ReviewListResBean>) {
        val userId = UserManager.getInstance().userId
        val apiPath = String.format(Locale.getDefault(), "/api/v1/repeat/learn/studentId/%s", userId)
        val dataMap = HashMap<String, String>()
        // Asks for history with real paging. The numbers are passed through as given, so the
        // ViewModel's first page goes out as pageNo "1" with pageSize "20".
        dataMap["isHistory"] = "true"
        dataMap["pageSize"] = pageSize.toString()
        dataMap["pageNo"] = pageIndex.toString()
        getRequest("SA101018", apiPath, dataMap, abstractOnApiListener)
    }
}
