/*
 * A confirmation dialog deletes, by its id, the category passed to setResponse through the home
 * API. Cancel just dismisses it, and back presses and outside taps are disabled. On success the
 * delete callback receives the string returned by the server and the dialog closes. On failure the
 * error is reported and the dialog stays open for another try.
 */
package com.xh.gqstu.main.view.condition.fragment

import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.syrelix.R
import com.xh.android.base.BaseDialogFragment
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.Utils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectCategoryBean

class DeleteSortDialogFragment : BaseDialogFragment() {
    private var confirmText: TextView? = null
    var cancelText: TextView? = null
    private var response: CollectCategoryBean? = null

    fun setResponse(response: CollectCategoryBean?): DeleteSortDialogFragment {
        this.response = response
        return this
    }

    override fun getLayoutId(): Int {
        return com.xh.gqstu.R.layout.dialog_fragment_delete_classify
    }

    override fun initView() {
        super.initView()
        confirmText = rootView.findViewById(R.id.confirmText)
        cancelText = rootView.findViewById(R.id.cancelText)
    }

    override fun initListener() {
        super.initListener()
        isCancelable = false
        if (cancelText != null) {
            cancelText!!.setOnClickListener { dismissDialog() }
        }
        if (confirmText != null) {
            confirmText!!.setOnClickListener { submit() }
        }
    }

    /**
     * 提交
     */
    private fun submit() {
        // If no category was set, confirm does nothing and the dialog remains shown.
        if (response == null) {
            return
        }
        HomeApiImpl.getHomeApi().deleteCategory(response?.id, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String) {
                // The callback runs before dismissal. A null callback just skips the notification.
                mDeleteCallBack?.onSuccess(data)
                dismissDialog()
            }

            override fun onError(bean: RequestFailBean) {
                Utils.httpFailed(activity as AppCompatActivity?, bean)
            }
        })
    }
    private var mDeleteCallBack: DeleteCallBack?=null
    /**
     * Returns this so it can be chained with setResponse before the dialog is shown.
     */
    fun setDeleteCallBack(deleteCallBack: DeleteCallBack?):DeleteSortDialogFragment{
        mDeleteCallBack = deleteCallBack
        return this
    }
    /**
     * Receives the string returned by a successful delete request.
     */
    interface DeleteCallBack{
        fun onSuccess(data:String)
    }
}
