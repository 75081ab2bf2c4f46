/*
 * Wraps a list of OfflineQuestionSaveResponse entries in one field.
 */
package com.xh.gqstu.offline.bean

data class OffResBean(val offlineQuestionSaveResponseList: List<OfflineQuestionSaveResponse>)
