/*
 * Holds mutable per-question display data: area and number, flags for revise and doing regions,
 * proof values, student and teacher content strings, ids, and a correction score with an optional
 * text form.
 */
package com.xh.gqstu.questiondetail.bean

/**
 * Every property has a default, so an instance can be built with no arguments and filled in later.
 */
class EmptyData(
        /*题目所在区域号*/
        var area: Int = 0,
        /*编号*/
        var num: Int = 0,
        /*是否存在订正区*/
        var existRevise: Boolean = false,
        /*是否存在做题区*/
        var existDoing: Boolean = false,
        /*校正区的教辅证明*/
        var teacherProof: Int = 0,
        /*做题处的教辅证明*/
        var studentProof: Int = 0,
        var stuDoing: String = "",
        var stuRevise: String = "",
        var tchCorrect: String = "",
        var tchRevise: String = "",
        var studentWorkId: String = "",
        var topicId: String = "",
        var showImage: Boolean = false,
        /*批改分*/
        var writeScore: Double? = null,
        /**
         * "  非答题填空题，不是纯文本类型"
         *
         *  比如解答题
         *  解答题、编程题、作文题
         */
        var writeScoreText: String? = null
)
