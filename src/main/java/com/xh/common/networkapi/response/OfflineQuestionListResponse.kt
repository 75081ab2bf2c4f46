/*
 * Wraps a list of offline questions, empty by default but still nullable.
 */
package com.xh.common.networkapi.response

import com.xh.common.databaseapi.table.OffLineQuestion

data class OfflineQuestionListResponse (
    var offLineInfoDto : List<OffLineQuestion>? = ArrayList(),
)
