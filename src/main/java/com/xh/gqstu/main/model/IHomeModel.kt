/*
 * Declares the home screen's data operations: statistics with an optional profile refresh first,
 * the stored user profile, a subject check, semester time by grade, and the sincerity degree. Each
 * asynchronous operation reports its result through a listener.
 */
package com.xh.gqstu.main.model

import com.xh.common.databaseapi.table.UserInfoBean
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectSubjectCheckResponse
import com.xh.common.networkapi.response.StudentStatisticsResponse

/**
 * 首页Model的接口
 */
interface IHomeModel {

    fun getHomeData(getUserInfo: Boolean, abstractOnApiListener: AbstractOnApiListener<StudentStatisticsResponse>)


    fun getUserInfo(): UserInfoBean

    fun subjectCheck(subjectId: Int, abstractOnApiListener: AbstractOnApiListener<CollectSubjectCheckResponse>)

    /**
     * 获取年级学期时间
     */
    fun getSemesterTime(gradeId: Int, listener: AbstractOnApiListener<String>)

    /**
     * 获取诚意度
     */
    fun getUserDegree(listener: AbstractOnApiListener<Int>)
}
