/*
 * Subject, term and textbook ids with their names, all mutable and null by default.
 */
package com.xh.common.networkapi.response

data class SelectItem(
    var subjectId: Int? = null,
    var subjectName: String? = null,
    var termId: Int? = null,
    var termName: String? = null,
    var textBookId: Int? = null,
    var textBookName: String? = null
)
