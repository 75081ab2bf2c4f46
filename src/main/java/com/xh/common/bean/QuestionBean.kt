package com.xh.common.bean

import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionContent

/**
 * 显示用的题目: the question content plus its place in a list and how it is shown.
 */
open class QuestionBean : QTQuestionContent() {

    //题号，从1开始
    var index: Int = 0

    //小题所属大题的题号
    var parentIndex: Int = 0

    //题型标签
    var questionUserType: Int = 0

    //题型名称
    var questionUserTypeString: String? = null

    //更新后的新题id
    var newQuestionId: String? = null

    var sourceBookId: String? = null

    var difficulty: Int = 0

    var introduction: String? = null

    //布局类型，2为小题合并显示
    var layoutType: Int = 0

    //来源场景，1云作业 2题舟 3课堂
    var scene: Int? = null

    //答案是否被老师关闭
    var isCloseAnswer: Boolean = false

    var hasMicroLecture: Boolean = false

    //知识点标签
    var tagRelationBeans: List<StudentTagBean>? = null

    //渲染用的题目列表
    var qtQuestionList: List<QTQuestion>? = null
}
