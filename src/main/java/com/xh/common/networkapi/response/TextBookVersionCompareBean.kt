/*
 * Grade and subject ids paired with a textbook version number, all changeable.
 */
package com.xh.common.networkapi.response

data class TextBookVersionCompareBean(
    var gradeId: Int,
    var subjectId: Int,
    var textBookVersion: Int
)
