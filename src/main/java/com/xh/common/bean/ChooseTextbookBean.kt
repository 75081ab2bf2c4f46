/*
 * Serializable record of a chosen subject, stage, grade and textbook, where the ids are required
 * and the names are optional.
 */
package com.xh.common.bean

import java.io.Serializable

data class ChooseTextbookBean(
        // 学科
        var subject: Int,
        // 学段Id
        var stageId: Int,
        // 学段name
        var stageName: String? = null,
        // 年级Id
        var gradeId: Int,
        // 年级name
        var gradeName: String? = null,
        // 教材Id
        var textbookId: Int,
        // 教材name
        var textbookName: String? = null,
        // 线类型
        var lineType: Int = 1
) : Serializable {
    companion object {
        /**
         * A fixed serial id lets serialized instances stay readable as long as it is unchanged.
         */
        private const val serialVersionUID = -22L
    }
}
