/*
 * Shows a dialog for naming a new collection category under a subject and asks the server to
 * create it. Callers set subjectId, list and afterCreate before the dialog is shown. Typing
 * enables or disables the confirm button, and confirm checks the name against list and sends a
 * create request. A successful response goes to afterCreate. A failure closes the loader and
 * passes the error to Utils.httpFailed when the host is an AppCompatActivity.
 */
package com.xh.gqstu.collectedquestions.view

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.networkapi.response.CollectCreateRequest
import com.xh.common.widget.SuperEditText
import com.xh.gqstu.R
import com.xh.xhcore.common.http.strategy.LogUtils

class CreateCollectTypeDialogFragment : com.xh.android.base.BaseDialogFragment() {
    init {
        AppMethodBeat.i(1074)
        AppMethodBeat.o(1074)
    }

    /**
     * Subject the new category is created under; it is copied into the request at submit time.
     */
    var subjectId = 0
    /**
     * Existing categories used for the duplicate-name check; when null, no name counts as a
     * duplicate.
     */
    var list: List<CollectCategoryBean>? = null
    /**
     * Receives the created category on success; if it is unset, the result is dropped.
     */
    var afterCreate: ((CollectCategoryBean) -> Unit)? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_create_classify
    }

    override fun initListener() {
        AppMethodBeat.i(1084)
        super.initListener()
        // Back presses and outside taps cannot close the dialog, so only the cancel button
        // dismisses it.
        isCancelable = false
        rootView.findViewById<SuperEditText>(R.id.contentText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                AppMethodBeat.i(1077)
                LogUtils.d("beforeTextChanged")
                AppMethodBeat.o(1077)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                AppMethodBeat.i(1079)
                LogUtils.d("onTextChanged")
                AppMethodBeat.o(1079)
            }

            override fun afterTextChanged(s: Editable) {
                AppMethodBeat.i(1085)
                val textView = TextView::class.java.cast(rootView.findViewById(R.id.confirmText))
                // Confirm is enabled only when the trimmed text is non-empty; for example, "  "
                // disables it and " A " enables it.
                textView!!.isEnabled = s.toString().trim().isNotEmpty()
                AppMethodBeat.o(1085)
            }

        })
        rootView.findViewById<TextView>(R.id.cancelText)
                .setOnClickListener {
                    this@CreateCollectTypeDialogFragment.dismissDialog()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
        rootView.findViewById<TextView>(R.id.confirmText).setOnClickListener {
            this@CreateCollectTypeDialogFragment.submit()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        AppMethodBeat.o(1084)
    }

    private fun submit() {
        AppMethodBeat.i(1087)
        // Trimmed the same way as the enable check, so the name sent never has leading or trailing
        // spaces.
        val newName = rootView.findViewById<SuperEditText>(R.id.contentText)?.text.toString().trim()
        // A duplicate name shows the exists toast and stops before any request or loader.
        if (checkNewName(newName, list)) {
            ToastUtils.showToast("分类名称已存在")
            AppMethodBeat.o(1087)
            return
        }
        val request = CollectCreateRequest()
        request.subjectId = this@CreateCollectTypeDialogFragment.subjectId
        request.typeName = newName
        // The loader is closed by onError; onSuccess only forwards the data.
        showLoader()
        HomeApiImpl.getHomeApi().createCategory(request, object : com.xh.common.networkapi.listener.AbstractOnApiListener<CollectCategoryBean>(){
            override fun onError(bean: RequestFailBean) {
                AppMethodBeat.i(1291)
                closeLoader()
                (activity as? AppCompatActivity)?.let { Utils.httpFailed(it, bean) }
                AppMethodBeat.o(1291)
            }

            override fun onSuccess(data: CollectCategoryBean) {
                AppMethodBeat.i(1289)
                afterCreate?.invoke(data)
                AppMethodBeat.o(1289)
            }

        })
        AppMethodBeat.o(1087)
    }

    /**
     * Walks list from index 0 and returns true at the first category whose name exactly equals
     * newName, which is case-sensitive; with ["Math"], "Math" gives true and "math" gives false.
     */
    private fun checkNewName(newName: String, list: List<CollectCategoryBean>?): Boolean {
        AppMethodBeat.i(1089)
        var index = 0
        while (list != null && index < list.size) {
            if (list[index].categoryName.equals(newName)) {
                // The exit mark repeats before the early return so each entry mark stays paired.
                AppMethodBeat.o(1089)
                return true
            }
            ++index
        }
        AppMethodBeat.o(1089)
        return false
    }

    override fun onDestroyView() {
        AppMethodBeat.i(1103)
        super.onDestroyView()
        AppMethodBeat.o(1103)
    }
}
