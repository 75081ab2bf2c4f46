/*
 * Holds target category, mastery, subject and wrong labels for a batch of question IDs.
 */
package com.xh.common.networkapi.request

data class CategoryUpdateRequest(
    val newCategoryId: String,
    val newMasteryId: Int,
    val newSubjectId: Int,
    val newWrongLabelList: List<String>? = ArrayList(),
    val questionIdList: List<String>,
    val subjectId: Int?,
    val type: Int
)
