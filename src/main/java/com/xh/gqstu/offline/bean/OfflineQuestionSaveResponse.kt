/*
 * One save result with nullable time and offline id and a reassignable url.
 */
package com.xh.gqstu.offline.bean

data class OfflineQuestionSaveResponse(val nowTime: Long?, val offlineId: String?, var url: String?)
