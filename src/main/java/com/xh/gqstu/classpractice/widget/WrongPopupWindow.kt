/*
 * Drop-down popup with two options, "wrong" and "all", reported to onItemClickListener as WRONG or
 * ALL. The option shown as selected at first follows showAll. Picking an option calls dismiss()
 * first, so the listener gets DISMISS and then the chosen code. Any other dismissal, such as an
 * outside touch, reports only DISMISS.
 */
package com.xh.gqstu.classpractice.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.xh.android.view.FontAdjustTextView
import com.xh.common.ext.shakeClickNoMsg
import com.xh.gqstu.R

class WrongPopupWindow(context: Context, var showAll: Boolean = true) : PopupWindow(context) {
    companion object {
        val WRONG = 0
        val ALL = 1
        val DISMISS = 2
    }

    init {
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Passing a throwaway parent with attachToRoot false lets the root's layout params resolve
        // without attaching it anywhere.
        val v =
            LayoutInflater.from(context).inflate(R.layout.wrong_popup, LinearLayout(context), false)
        contentView = v
        val wrong = v.findViewById<FontAdjustTextView>(R.id.wrong)
        val all = v.findViewById<FontAdjustTextView>(R.id.all)
        if (showAll) all.isSelected = true else wrong.isSelected = true
        wrong.shakeClickNoMsg {
            dismiss()
            wrong.isSelected = true
            all.isSelected = false
            onItemClickListener?.invoke(WRONG)
        }
        all.shakeClickNoMsg {
            dismiss()
            wrong.isSelected = false
            all.isSelected = true
            onItemClickListener?.invoke(ALL)

        }
    }

    var onItemClickListener: ((Int) -> Unit)? = null

    /**
     * Every dismissal goes through here, so each WRONG or ALL callback comes right after a DISMISS
     * callback.
     */
    override fun dismiss() {
        super.dismiss()
        onItemClickListener?.invoke(DISMISS)
    }

    /**
     * Posting waits until the anchor has been laid out, so its width is known. The x offset places
     * the popup's left edge dp_190 left of the anchor's right edge, with no vertical offset.
     */
    fun show(view: View) {
        view.post {
            showAsDropDown(
                view,
                view.width - view.context.resources.getDimensionPixelOffset(R.dimen.dp_190),
                0
            )
        }
    }
}
