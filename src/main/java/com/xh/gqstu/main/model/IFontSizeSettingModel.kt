package com.xh.gqstu.main.model

import android.app.Activity
import com.xh.questiontype.bean.QTQuestion

/**
 * Supplies questions for previewing the text size, and reads and stores the chosen size type as an
 * Int.
 */
interface IFontSizeSettingModel {

    /**
     * 通过id获取一个具体的题目
     *
     * @param questionId 题目id
     * @return 返回获取到的题目
     */
    fun getQtQuestion(questionId: String?): QTQuestion?

    /**
     * 获取当前设置的问题文字的显示大小
     *
     * @return 获得缓存的大小
     */
    fun getCachedQuestionViewTextSizeType(): Int

    /**
     * 保存设置的问题文字显示大小
     *
     * @param currentTextSizeType 大小
     */
    fun saveQuestionViewTextSize(currentTextSizeType: Int)

    /**
     * 获取一个样例题目
     *
     * @return 返回样例题目
     */
    fun getSampleQuestion(activity: Activity): QTQuestion?
}
