package com.xh.handwritingtool.weiget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.widget.PopupWindow

/**
 * Base of the tool bar popups
 *
 * Showing needs an attached anchor and a live activity, and dismissing a window whose activity is
 * already gone is ignored, so a popup never crashes a closing screen.
 */
open class BasePopupWindow : PopupWindow {

    constructor(context: Context) : super(context)

    constructor(contentView: View, width: Int, height: Int) : super(contentView, width, height)

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        if (!canShow(anchor)) return
        super.showAsDropDown(anchor, xoff, yoff)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        if (!canShow(anchor)) return
        super.showAsDropDown(anchor, xoff, yoff, gravity)
    }

    override fun dismiss() {
        runCatching { super.dismiss() }
    }

    private fun canShow(anchor: View): Boolean {
        if (anchor.windowToken == null) return false
        val activity = findActivity(anchor.context)
        return activity == null || !(activity.isFinishing || activity.isDestroyed)
    }

    private fun findActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
