/*
 * Describes one question entry that serves as a multi-type list item and can be serialized, with
 * its item type taken from the offline flag.
 */
package com.xh.gqstu.review.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class SubjectQuestionBean : MultiItemEntity, Serializable {
    companion object {
        val OFFLINE_FLAG = 1
        val ONLINE_FLAG = 0
    }

    var checked = false
    var id: String? = null
    var offlineFlag: Int? = 0
    var offlineUrl: String? = null
    var subjectId: Int? = -1
    var createTime: Long? = -1
    var collectCreateTime: Long? = 0
    var masteryId: Int = 0
    var questionId: String? = null
    var scene: Int? = -1
    var dateTime: Long? = -1
    var reviewed: Int? = 0
    override val itemType: Int get() {
        // A null offlineFlag counts as ONLINE_FLAG (0). Any other value, such as 1 for offline, is
        // returned unchanged.
        return if (offlineFlag == null) ONLINE_FLAG else offlineFlag!!
    }
}
