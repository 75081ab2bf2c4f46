/*
 * Contract for requesting a question note; the resulting string reaches the listener.
 */
package com.xh.gqstu.historywrongquestions.model

import com.xh.common.networkapi.listener.AbstractOnApiListener

/**
 * 题目笔记模型定义
 */
interface IQuestionNoteModel {

    fun requestNote(noteUrl: String, path: String, listener: AbstractOnApiListener<String>)
}
