/*
 * An integer x/y coordinate pair, held in ContentInfo's point list.
 */
package com.xh.imaging.help.recognize

data class Po(val x: Int, val y: Int)
