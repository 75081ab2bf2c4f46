package com.xh.gqstu.main.view.condition.bean

import com.xh.common.consts.TabSortEnum
import java.io.Serializable

/**
 * Description: 筛选排序
 */
class SortBean : Serializable{
    //id的String形式
    var id = "-1"

    /**
     * Starts as an empty list rather than null, so it can be iterated without a null check.
     */
    var ids: MutableList<String> = arrayListOf()

    //分类名称
    var categoryName: String? = "全部"

    //文本显示
    var text: String = ""

    //类型
    var tabSortType = TabSortEnum.TAB_SORT_CUSTOM

    //学段id
    var stageId = 0

    //年级id
    var gradeId = 0

    //教材id
    var textbookId = 0

    /**
     * Defaults to 0, like stageId, gradeId and textbookId.
     */
    var lineType = 0

    //学科id
    var subjectId = 0

    //离线错题数量
    var offLineQuestionCount = 0

    //在线错题数量
    var onLineQuestionCount = 0
}
