/*
 * Pairs startTime and endTime as Long values, with no check between them.
 */
package com.xh.common.bean

data class TimeRange (val startTime:Long,val endTime:Long)
