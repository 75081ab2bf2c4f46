/*
 * Describes one page: sizes, original sizes, angle, ids and its subject list.
 */
package com.xh.imaging.help.recognize

data class Page(
    val angle: Int,
    val doc_index: Int,
    val height: Int,
    val orgHeight: Int,
    val orgWidth: Int,
    val page_id: Int,
    val subject_list: List<Subject>,
    val width: Int
)
