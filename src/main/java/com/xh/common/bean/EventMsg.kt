/*
 * Immutable message pairing an action string with untyped nullable data.
 */
package com.xh.common.bean

data class EventMsg(
        val action: String?,
        val data: Any?
)
