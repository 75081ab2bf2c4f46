package com.xh.imaging.help

/**
 * 点击处理类
 */
object ViewClickHelper {
}
