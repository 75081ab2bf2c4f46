package com.xh.imaging.help.recognize

/****************************
 * @Des: 智能整卷 data
 ***************************/
data class RecognizeEduPaperDataBean(
    val algo_version: String,
    val page_list: List<Page>,
    val requestId: String
)
