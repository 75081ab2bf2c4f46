/*
 * On click, closes whichever dialog the shared reference holds; a still-null reference does
 * nothing.
 */
package com.xh.gqstu.offline.adapter

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class DismissDialogClickListener(private val dialog: Ref.ObjectRef<Dialog>) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.element?.dismiss()
    }
}
