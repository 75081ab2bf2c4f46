/*
 * Each call yields a new ViewBinderHelper set so that only one swipe-reveal row can stay open at a
 * time.
 */
package com.xh.gqstu.offline.adapter

import com.chauthai.swipereveallayout.ViewBinderHelper

internal object ViewBinderHelperFactory : () -> ViewBinderHelper {
    override fun invoke(): ViewBinderHelper {
        return createHelper()
    }
    private fun createHelper(): ViewBinderHelper {
        val binderHelper = ViewBinderHelper()
        binderHelper.setOpenOnlyOne(true)
        return binderHelper
    }
}
