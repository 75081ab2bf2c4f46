package com.xh.common.networkapi.response

//imgList
data class ImgList(var img: String? = null, // <string> 图片 , <optional>
                   var order: Int? = 0) // <integer> 顺序 , <optional>
