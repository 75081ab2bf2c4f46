package com.xh.gqstu.main.ui

import com.xh.android.refresh.view.BaseRefreshListView
import com.xh.common.networkapi.response.StudentStatisticsResponse
import com.xh.common.networkapi.response.SubjectCountDto

/**
 * <pre>
 *     desc : 首界面的view层
 * </pre>
 */

interface IHomeView : BaseRefreshListView<SubjectCountDto> {
    /**
     * The list rows are SubjectCountDto items, while this call delivers the separate
     * StudentStatisticsResponse.
     */
    fun updateData(data : StudentStatisticsResponse?)

    fun toTakePhoto()

    /**
     * 更新题目检查组件状态
     * @param waitReview 待批复题目数量
     * @param reviewed 已批复题目数量
     * @param addCount 周期内新增待点评作业数量
     * @param type 类型
     * @param btnEnable 点评按钮是否可用
     */
    fun updateReviewData(waitReview: Int, reviewed: Int, addCount: Int, type: Int, btnEnable : Boolean)
}
