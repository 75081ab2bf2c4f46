package com.xh.common.networkapi.response

/**
 * All fields default (0, null, false), so a no-argument constructor exists.
 */
data class IndexDto(var index: Int = 0, // <integer> 序号 , <optional>
                    var notes: String? = null, // <string> 备注 , <optional>
                    var isSelected:Boolean=false)
