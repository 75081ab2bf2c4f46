package com.xh.gqstu.main.view.condition.bean

import java.io.Serializable

/**
 * Description: 筛选 错题本参数
 */
class SelectionsBean : Serializable {
    //时间选择类型
    var selectTimeType: Int = SelectionsConstant.TimeConst.NOT_SELECT_TIME

    //时间区间，毫秒级时间戳；为空或不足两个值时不按时间筛选
    var timeInterval: LongArray? = null

    //应用场景 0:全部
    var appFrom: Int = SelectionsConstant.GAME_TYPE_ALL

    //题目类型 0:全部
    var questionTypeList: List<Int> = arrayListOf()

    //系统标签
    var tagList: List<Int> = arrayListOf()

    //掌握程度
    var masteryIdList: List<Int> = arrayListOf()

    //错因
    var wrongLabelIdList: List<String> = arrayListOf()

    //学科id
    var subjectId: Int? = null

    //分类
    var sortBean: SortBean? = null
}
