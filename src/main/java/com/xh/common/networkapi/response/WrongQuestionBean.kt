/*
 * Wrong-question record that adds answer content, result, collection flag, modify time, conquer
 * and correct status, a note and a nullable selection flag to the fields inherited from
 * QuestionBean.
 */
package com.xh.common.networkapi.response

import com.xh.common.bean.QuestionBean

data class WrongQuestionBean(
    var bookId: String? = null,
    var result: Int = 0,
    val packageName: String? = null,
    var answersContent: String? = null,
    var answersContentType: Int = 0,
    var isCollected: Boolean = false,
    var modifyTime: Long = 0L,
    var existOldVersion: Int = 0,
    var isExistLesson: Boolean = false,

    val code:String? = null,
    val conquerStatus:Int? = null,
    val correctStatus:Int? = null,
    val note:String? = null,

    var isSelect: Boolean? = false
) : QuestionBean()
