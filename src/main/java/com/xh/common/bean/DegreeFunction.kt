/*
 * Immutable record of a nullable code and name.
 */
package com.xh.common.bean

data class DegreeFunction(
        val code: String?,
        val name: String?
)
