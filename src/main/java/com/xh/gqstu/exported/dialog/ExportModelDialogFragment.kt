/*
 * Lets the user pick one of two export formats, then packs the caller-set subject and export
 * settings into an ExportInfoBean and opens the export preview screen. The host fills the public
 * fields before showing the dialog, and they are read only when OK is tapped. The question list
 * reaches the preview through a static field on ExportPreviewActivity rather than the bean, so it
 * is assigned before routing.
 */
package com.xh.gqstu.exported.dialog

import android.widget.RadioButton
import android.widget.RelativeLayout
import com.xh.android.base.BaseDialogFragment
import com.xh.android.view.FontTextView
import com.xh.common.networkapi.request.ExportInfo
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.exported.ExportPreviewActivity
import com.xh.questiontype.bean.QTQuestion

/** @des 导出dialog  */
class ExportModelDialogFragment : BaseDialogFragment() {
  var onOkClickListener: OnOkClickListener? = null
  var subjectId = 0
  var subjectName: String? = null
  var exportInfoList:MutableList<ExportInfo> = arrayListOf()
  var qtQuestionList:MutableList<QTQuestion> = arrayListOf()
  /**
   * Defaults to "2", the value the first layout sets; tapping the layouts switches it between "2"
   * and "1".
   */
  var exportFormat: String = "2"
  var exportWay = 1
    set(exportWay) {
      field = exportWay
    }

  interface OnOkClickListener {
    fun onOkClick()
  }

  override fun getLayoutId(): Int {
    return R.layout.dialog_export_model
  }

  override fun initListener() {
    super.initListener()
    rootView?.findViewById<FontTextView>(R.id.cancelText)?.setOnClickListener { v ->
      dismissDialog()
    }
    rootView?.findViewById<FontTextView>(R.id.okText)?.setOnClickListener { v ->
      val exportInfoBean = ExportInfoBean()
      exportInfoBean.exportFormat = exportFormat
      exportInfoBean.exportWay = exportWay
      exportInfoBean.subjectName = subjectName
      exportInfoBean.subjectId = subjectId
      exportInfoBean.exportInfoList = exportInfoList
      ExportPreviewActivity.qtQuestionList = qtQuestionList
      AppRouter.nextExportPreview(context, exportInfoBean)

      // The host's listener is notified only after the preview route is requested, and then the
      // dialog closes.
      onOkClickListener?.onOkClick()
      dismissDialog()
    }

    rootView?.findViewById<RelativeLayout>(R.id.modelLayout)?.setOnClickListener { v ->
      rootView?.findViewById<RadioButton>(R.id.radioButton)?.isChecked = true
      rootView?.findViewById<RadioButton>(R.id.radioButton2)?.isChecked = false
      exportFormat = "2"
    }
    rootView?.findViewById<RelativeLayout>(R.id.modelLayout2)?.setOnClickListener { v ->
      rootView?.findViewById<RadioButton>(R.id.radioButton)?.isChecked = false
      rootView?.findViewById<RadioButton>(R.id.radioButton2)?.isChecked = true
      exportFormat = "1"
    }
  }
}
