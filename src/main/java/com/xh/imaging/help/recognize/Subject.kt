/*
 * Data holder pairing an item's text with its content info, word info, ids and multipage flag.
 */
package com.xh.imaging.help.recognize

data class Subject(
    val content_list_info: List<ContentInfo>,
    val ids: List<Any>,
    val is_multipage: Boolean,
    val prism_wordsInfo: List<PrismWordsInfo>,
    val text: String
)
