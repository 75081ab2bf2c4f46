/*
 * Shows two non-cancelable dialogs on the transparent style. Each one shows an empty AlertDialog,
 * swaps in a custom layout and then wires its buttons. One dialog displays a supplied message, and
 * the other can also open the record list.
 */
package com.xh.gqstu.main.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import com.xh.android.view.FontAdjustTextView
import com.xh.common.ext.shakeClickNoMsg
import com.xh.gqstu.R
import com.xh.gqstu.main.ui.RecordListActivity

object DialogHelp {
    /**
     *  [R.layout.dialog_take_photo_hint]  content [R.id.tv_message]
     * */
    fun showTakePhotoHintDialog(context: Context,content:String){
        val builder = AlertDialog.Builder(context, R.style.TransparentDialog).apply {
            // Back presses and outside touches do not close the dialog, so only the buttons wired
            // below can dismiss it.
            this.setCancelable(false)
        }
        val dialog = builder.show()
        // The layout is set after show() and before the findViewById calls, because those lookups
        // search this content.
        dialog.setContentView(R.layout.dialog_take_photo_hint)
        dialog.findViewById<FontAdjustTextView>(R.id.tv_message).text = content
        dialog.findViewById<FontAdjustTextView>(R.id.tv_confirm).shakeClickNoMsg {
            dialog.dismiss()
        }
    }

    /**
     *  [R.layout.dialog_description]
     * */
    fun showDescription(context: Context){
        val builder = AlertDialog.Builder(context, R.style.TransparentDialog).apply {
            this.setCancelable(false)
        }
        val dialog = builder.show()
        dialog.setContentView(R.layout.dialog_description)
        dialog.findViewById<FontAdjustTextView>(R.id.tv_confirm).shakeClickNoMsg {
            dialog.dismiss()
        }
        dialog.findViewById<FontAdjustTextView>(R.id.tv_records).shakeClickNoMsg {
            dialog.dismiss()
            context.startActivity(Intent(context,RecordListActivity::class.java))
        }
    }
}
