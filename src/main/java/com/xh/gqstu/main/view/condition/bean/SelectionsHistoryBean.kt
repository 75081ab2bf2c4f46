package com.xh.gqstu.main.view.condition.bean

import java.io.Serializable

/**
 * Description: 筛选 测评历史参数
 */
data class SelectionsHistoryBean(
        //时间选择类型
        var selectTimeType: Int = SelectionsConstant.TimeConst.NOT_SELECT_TIME
        //时间区间，毫秒级时间戳
        , var timeInterval: LongArray? = longArrayOf(0, System.currentTimeMillis())
        //测评来源 0:全部
        , var appFrom: Int = SelectionsConstant.HISTORY_GAME_TYPE_ALL
        //应用场景
        , var doScene: MutableList<Int> = arrayListOf()
        //题目类型
        , var questionTypeList: List<Int> = arrayListOf()
        //分类id
        , var subjectId: Int? = null
        //作业id
        , var homeworkIds: List<String> = arrayListOf()
) : Serializable
