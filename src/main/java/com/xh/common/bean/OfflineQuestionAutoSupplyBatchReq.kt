package com.xh.common.bean

/**
 * 拍照错题自动补充: the uploaded photo of each question, in order.
 */
data class OfflineQuestionAutoSupplyBatchReq(val offlineUrlList: List<String>)
