/*
 * Integer codes one through ten that name the actions on the question-answering screen, such as
 * draft, close, submit, font size change and feedback, each code distinct.
 */
package com.xh.gqstu.redoquestion.constant

/**
 * 做题相关常量
 *
 */
object DoQuestionConstant {

    /**
     * 草稿
     */
    const val DO_QUESTION_DRAFT = 1
    /**
     * 关闭
     */
    const val DO_QUESTION_CLOSE = 2
    /**
     * Code 3 sits between close and file download; keep every code unique when adding new ones.
     */
    const val DO_QUESTION_ONSAVE_GEOMETRY = 3
    /**
     * 下载文件
     */
    const val DO_QUESTION_DOWNLOAD_LISTENER_FILE = 4
    /**
     * 下载停止
     */
    const val DO_QUESTION_DOWNLOAD_LISTENER_STOP = 5
    /**
     * 转换
     */
    const val DO_QUESTION_TRANS = 6
    /**
     * 提交
     */
    const val DO_QUESTION_SUBMIT = 7
    /**
     * 字体大小变化
     */
    const val DO_QUESTION_FONT_SIZE = 8

    /**
     * 变化重绘
     */
    const val DO_QUESTION_CHANGE = 9
    /**
     * 反馈
     */
    const val DO_QUESTION_FEEDBACK = 10
}
