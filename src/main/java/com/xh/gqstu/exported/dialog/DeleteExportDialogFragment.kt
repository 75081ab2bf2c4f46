/*
 * Shows a confirmation dialog with two buttons: cancel just closes it, while confirm runs the
 * caller-supplied callback and then closes it.
 */
package com.xh.gqstu.exported.dialog

import android.widget.TextView
import com.xh.android.base.BaseDialogFragment
import com.xh.gqstu.R
import com.xh.questiontype.ext.ViewExt.onClick

class DeleteExportDialogFragment : BaseDialogFragment() {

  /**
   * The host sets this before the user taps confirm; if it stays null, confirming only dismisses.
   */
  var confirm: (() -> Unit)? = null

  val tvCancel: TextView by lazy {
    rootView.findViewById<TextView>(com.syrelix.R.id.tv_cancel)
  }

  val tvConfirm: TextView by lazy {
    rootView.findViewById<TextView>(R.id.tv_confirm_delete)
  }

  override fun getLayoutId(): Int = R.layout.dialog_delete_export

  override fun initView() {
    tvCancel.onClick {
      dismiss()
    }

    tvConfirm.onClick {
      confirm?.invoke()
      dismiss()
    }
  }
}
