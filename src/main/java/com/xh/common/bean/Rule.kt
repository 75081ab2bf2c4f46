/*
 * Pairs an optional maxIntegral and minIntegral; either value may be null.
 */
package com.xh.common.bean

data class Rule (val maxIntegral:Int?,val minIntegral:Int?)
