/*
 * Holds tag settings passed to updateCategoryType: subject, mastery, wrong reasons, sort id and
 * review flag.
 */
package com.xh.gqstu.offline.dialogfragment

data class CacheTagBean(var subjectId: Int = 0,
                        var mastery: Int = 0,
                        var wrongReasonList: MutableList<String>? = mutableListOf(),
                        var sortId: String = "",
                        var isAddReview: Boolean = false)
