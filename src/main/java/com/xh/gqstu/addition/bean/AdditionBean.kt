/*
 * Mutable data class holding one entry's text and three image URLs, all nullable, and
 * Java-serializable.
 */
package com.xh.gqstu.addition.bean

import java.io.Serializable

data class AdditionBean(var content: String?,
                        var imgUrl:String?,
                        var thumbnailUrl:String?,
                        var handwritingUrl:String?) : Serializable
