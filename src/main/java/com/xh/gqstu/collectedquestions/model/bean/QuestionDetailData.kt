/*
 * Serializable data carried with a question when opening practice: its id, flags and last review
 * time.
 */
package com.xh.gqstu.collectedquestions.model.bean

import java.io.Serializable

/**
 *     @desc:带上题目信息跳转练习
 * [hasMicroLecture] 是否有微课
 * [closeAnswer] 是否已关闭答案
 * [lastRepeatLearnTime] 上次巩固学习时间
 */
data class QuestionDetailData(
    val questionId: String,
    val hasMicroLecture: Boolean,
    val closeAnswer: Boolean,
    val lastRepeatLearnTime: Long,
) : Serializable {

    /** 当前题目的真实排序 */
    var realIndex: Int = 0
    /**
     * Declared in the body like realIndex, so it is left out of equals, hashCode, toString and
     * copy and must be set after construction.
     */
    var subjectId: Int = 0
}
