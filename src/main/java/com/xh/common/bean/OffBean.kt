package com.xh.common.bean

/**
 * 录入的离线错题: its id and the uploaded picture.
 */
data class OffBean(var offlineId: String? = null, var url: String? = null)
