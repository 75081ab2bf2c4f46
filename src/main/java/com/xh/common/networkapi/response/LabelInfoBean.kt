/*
 * A named label group with selectMin and selectMax bounds; labelList must be supplied.
 */
package com.xh.common.networkapi.response

data class LabelInfoBean(
    var selectMin: Int = 0,
    var selectMax: Int = 0,
    var name: String = "",
    var labelList: MutableList<LabelBean>
)
