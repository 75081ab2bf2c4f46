/*
 * Serializable catalog for one subject: a view mode whose named values are ONLINE_VIEW (2) and
 * OFFLINE_VIEW (1), plus its topic entries.
 */
package com.xh.gqstu.textbook.bean

import java.io.Serializable

/**
 * @Description 教辅习题库的目录 Bean
 * @serialVersionUID -36
 */
data class TextbookCatalogBean(
        val subjectId: Int,
        var questionTypeView: Int,  //线上 线下
        val topicCatalogList: List<TopicCatalogBean>
) : Serializable {
    companion object {
        private const val serialVersionUID = -36L
        const val ONLINE_VIEW = 2
        const val OFFLINE_VIEW = 1
    }
}
