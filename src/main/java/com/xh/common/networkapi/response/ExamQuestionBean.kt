package com.xh.common.networkapi.response

import com.xh.common.bean.QuestionBean
import com.xh.questiontype.bean.QTQuestion

/**
 * 考试中的一道题: the question with the student's result in the exam.
 */
class ExamQuestionBean : QuestionBean() {

    //题目在试卷中的序号
    var questionIndex: Int = 0

    var subjectId: Int = 0

    //满分
    var maxScore: Double = 0.0

    //得分
    var score: Double = 0.0

    //作答结果，1为正确
    var result: Int = 0

    //学生作答内容
    var answersContent: List<String>? = null

    var answersContentType: Int = 0

    //学生作答图片
    var answerUrlList: List<String>? = null

    var isCollected: Boolean = false

    //图片展开状态
    var pictureState: Int = 0

    //渲染用的题目
    var question: QTQuestion? = null

    //小题
    var sonQuestions: List<ExamQuestionBean>? = null
}
