/*
 * Describes one question update; annotationUrl and tagList sit in the body, so equals, hashCode
 * and copy ignore them.
 */
package com.xh.common.networkapi.request

data class UpdateModifyBean(val questionId: String, val subjectId: Int) {
    var annotationUrl: String? = null
    var tagList: List<Int>? = null
}
