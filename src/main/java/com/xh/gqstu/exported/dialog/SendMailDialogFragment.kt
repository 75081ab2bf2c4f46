/*
 * Shows a dialog that collects an email address and asks the export API to send an export to it.
 * The caller sets the export id, the success listener and optionally a previous address. initView
 * prefills that address, ties the confirm button's enabled state to the input text, and shows the
 * dropdown icon only when MmkvUtils holds stored addresses. Confirm validates the trimmed text,
 * stores it through MmkvUtils, then calls ExportApiImpl.sendMail while a loader is shown. Picking
 * an entry from MailPopupWindow fills the input.
 */
package com.xh.gqstu.exported.dialog

import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.base.BaseDialogFragment
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.ExportApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.SendMailRequest
import com.xh.common.utils.JavaUtils
import com.xh.common.widget.SuperEditText
import com.xh.common.wrong.SimpleTextWatcher
import com.xh.gqstu.R
import com.xh.gqstu.exported.popupwindow.MailPopupWindow
import com.xh.view.util.DisplayUtil

class SendMailDialogFragment :
    BaseDialogFragment() {

    /**
     * Read only when confirm is tapped, so it can be set any time before then; null stops the
     * request with a toast.
     */
    private var exportId: String? = null
    private var onSendSuccessListener: OnSendSuccessListener? = null
    /**
     * Read only in initView, so it must be set before the view is built to prefill the input.
     */
    private var lastMail: String? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_send_mail
    }

    override fun initView() {
        super.initView()
        rootView?.findViewById<SuperEditText>(R.id.contentText)?.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                rootView?.findViewById<TextView>(R.id.confirmText)?.apply {
                    isEnabled = s.toString().trim { it <= ' ' }.isNotEmpty()
                }
            }
        })

        if (lastMail != null) {
            rootView?.findViewById<SuperEditText>(R.id.contentText)?.apply {
                setText(lastMail)
            }
            // Moves the cursor to the end of the prefilled text, for example index 12 for a
            // 12-character address.
            lastMail?.length?.let {
                rootView?.findViewById<SuperEditText>(R.id.contentText)?.apply {
                    setSelection(it)
                }
            }
        }

        // The dropdown icon is visible only when this list has at least one entry.
        val sendMailList = MmkvUtils.getSendMailList()
        rootView?.findViewById<ImageView>(R.id.dropList)?.apply {
            visibility =
                if (sendMailList.size > 0)
                    View.VISIBLE
                else
                    View.GONE
        }
    }

    fun getLastMail(): String? {
        return lastMail
    }

    fun setLastMail(mail: String?) {
        lastMail = mail
    }

    override fun initListener() {
        super.initListener()
        rootView.apply {
            findViewById<TextView>(R.id.cancelText).setOnClickListener {
                dismissDialog()
            }
            findViewById<TextView>(R.id.confirmText).setOnClickListener {
                // 这里进行发送邮箱的处理
                val mail =
                    findViewById<SuperEditText>(R.id.contentText).text.toString().trim()

                // Each check runs on the trimmed text, and a failing check returns before anything
                // is saved or sent.
                if (!JavaUtils.isEmail(mail)) {
                    ToastUtils.showToast("请输入正确的邮箱地址")
                    return@setOnClickListener
                }

                if (JavaUtils.isChinese(mail)) {
                    ToastUtils.showToast("邮箱地址不能包含中文")
                    return@setOnClickListener
                }

                // This runs before the exportId check, so the address is stored even when no
                // request follows.
                MmkvUtils.saveSendMail(mail)

                if (exportId == null) {
                    ToastUtils.showToast("导出ID为空，无法导出")
                    return@setOnClickListener
                }

                // Both callbacks close the loader. onSuccess does not look at the Boolean it
                // receives.
                showLoader()
                ExportApiImpl.instance.sendMail(SendMailRequest(exportId!!, mail),
                    object : AbstractOnApiListener<Boolean>() {
                        override fun onSuccess(data: Boolean?) {
                            closeLoader()
                            ToastUtils.showToast("邮件已发送")
                            dismissDialog()
                            // Runs after the dialog is dismissed, and is skipped when no listener
                            // is set.
                            onSendSuccessListener?.onSendSuccess()
                        }

                        override fun onError(bean: RequestFailBean?) {
                            closeLoader()
                            // On failure the dialog stays open, so the user can retry with the
                            // same text.
                            Utils.httpFailed(activity, bean)
                        }

                    })
            }

            findViewById<ImageView>(R.id.dropList).setOnClickListener {
                // A new popup is built on each tap. Its selectedItem callback replaces the input
                // and puts the cursor at the end, and the text watcher then updates the confirm
                // state.
                val window = MailPopupWindow(context)
                window.selectedItem = {
                    findViewById<SuperEditText>(R.id.contentText).setText(it)
                    findViewById<SuperEditText>(R.id.contentText).setSelection(it.length)
                }
                // Anchored below inputLayout, with a 10dp vertical offset converted to pixels.
                window.showAsDropDown(
                    findViewById<RelativeLayout>(R.id.inputLayout), 0,
                    DisplayUtil.dp2px(context, 10f)
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun getOnSendSuccessListener(): OnSendSuccessListener? {
        return onSendSuccessListener
    }

    fun setOnSendSuccessListener(listener: OnSendSuccessListener?) {
        onSendSuccessListener = listener
    }

    fun getExportId(): String? {
        return exportId
    }

    fun setExportId(id: String?) {
        exportId = id
    }

    /**
     * The owner implements this to react only after a send succeeds.
     */
    interface OnSendSuccessListener {
        fun onSendSuccess()
    }
}
