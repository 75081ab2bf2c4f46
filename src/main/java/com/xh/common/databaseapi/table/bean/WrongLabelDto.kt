package com.xh.common.databaseapi.table.bean

/**
 * 错因标签
 */
data class WrongLabelDto(var label: String?)
