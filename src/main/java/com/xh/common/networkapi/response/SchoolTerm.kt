/*
 * Term id and name, both nullable and null by default.
 */
package com.xh.common.networkapi.response

data class SchoolTerm (
    val termId: Int? = null,
    val termName: String? = null
    )
