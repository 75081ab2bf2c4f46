/*
 * An integer x/y coordinate pair, held in PrismWordsInfo's position list.
 */
package com.xh.imaging.help.recognize

data class PoX(val x: Int, val y: Int)
