package com.xh.imaging.help.recognize

/****************************
 * @Des: 智能整卷返回的内容
 ***************************/
data class RecognizeEduPaperBean(
    /**状态码，200为正常*/
    var code: Int,
    /**版面识别信息，失败时为错误信息*/
    var data: String,
    /**请求ID*/
    var requestId: String
)
