/*
 * Pairs a document index with a list of integer x/y Po points.
 */
package com.xh.imaging.help.recognize

data class ContentInfo(val doc_index: Int, val pos: List<Po>)
