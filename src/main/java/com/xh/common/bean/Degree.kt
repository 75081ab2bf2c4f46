/*
 * Immutable degree record with its powers, rule and optional url.
 */
package com.xh.common.bean

data class Degree(
        val degree: Int?,
        val name: String?,
        val powers: List<Power>?,
        val rule: Rule?,
        val url: String? = null
)
