/*
 * Pairs a word string with the list of PoX points given for it.
 */
package com.xh.imaging.help.recognize

data class PrismWordsInfo(val pos: List<PoX>, val word: String)
