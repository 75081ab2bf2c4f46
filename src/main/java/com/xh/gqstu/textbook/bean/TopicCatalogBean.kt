/*
 * Serializable key for one catalog topic, built from question, subject, grade, textbook version
 * and stage; stageId defaults to 2 when omitted.
 */
package com.xh.gqstu.textbook.bean

import java.io.Serializable

/**
 * @Description 知识目录
 * @serialVersionUID -118
 */
data class TopicCatalogBean(
        val questionId: String,
        val subjectId: Int,
        val grade: Int,
        val textBookVersion: Int,//教材版本
        val bookId: String?,
        val catalogId: String?,
        val stageId: Int = 2//阶段
) : Serializable {
    companion object {
        private const val serialVersionUID = -118L
    }
}
