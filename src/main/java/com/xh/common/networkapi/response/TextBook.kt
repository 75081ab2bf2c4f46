/*
 * Textbook id and name, both nullable and null by default.
 */
package com.xh.common.networkapi.response

data class TextBook(
    val textBookId: Int? = null,
    val textBookName: String? = null
)
