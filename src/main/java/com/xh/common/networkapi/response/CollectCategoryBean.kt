/*
 * Holds one category with its name, question counts and subject id.
 */
package com.xh.common.networkapi.response

/**
 * Nullable fields default to null rather than zero.
 */
data class CollectCategoryBean(
    var id: String = "",
    var categoryName: String? = null,
    var custom: Boolean? = null,
    var questionCount: Int = 0,
    var offlineWrongCount: Int = 0,
    var subjectId: Int? = null,
    var isChecked: Boolean = false
)
