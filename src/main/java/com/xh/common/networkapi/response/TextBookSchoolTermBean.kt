/*
 * A school term with its id, display name and stage number.
 */
package com.xh.common.networkapi.response

data class TextBookSchoolTermBean(
    var termId: Int,
    var termName: String,
    var stage: Int
)
