/*
 * Mutable holder of a path with flags, level, type and optional draft id; path, isBack and level
 * have no defaults.
 */
package com.xh.gqstu.addition.bean

class Bean(var path: String, var isBlack: Boolean = false, var isBack: Boolean, var level: Int, var type: Int = 0, var draftId: String? = null)
