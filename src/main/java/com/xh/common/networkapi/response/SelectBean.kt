/*
 * Selectable option with id and name; only isChecked can change after creation.
 */
package com.xh.common.networkapi.response

data class SelectBean(
    val selectId: Int? = null,
    val selectName: String? = null,
    var isChecked: Boolean = false
)
