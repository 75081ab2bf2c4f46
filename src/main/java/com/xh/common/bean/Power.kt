package com.xh.common.bean

/**
 * @param functionCode 功能编码
 * @param usableTimes 可用次数
 */
data class Power(val functionCode:String?,val usableTimes:Int?)
