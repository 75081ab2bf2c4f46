/*
 * Shows a dialog for renaming an existing category. initView binds the views, and initListener
 * fills the edit box from response.categoryName. It also keeps the confirm button enabled only
 * while the trimmed text is non-empty, and routes confirm to submit. submit rejects any name
 * already in the list given through setList. Otherwise it sends an update built from response's id
 * and subjectId, and on success writes the new name back into response, notifies
 * onClassifyUpdateListener and dismisses. Because initListener reads response, response must be
 * assigned before the view is initialized.
 */
package com.xh.gqstu.main.view.condition.fragment

import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.syrelix.R
import com.xh.android.base.BaseDialogFragment
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.networkapi.response.CollectCreateRequest
import com.xh.xhcore.common.http.strategy.LogUtils

/**
 * 更新类型对话弹窗
 */
class UpdateSortDialogFragment : BaseDialogFragment() {
    var contentText: EditText? = null
    var confirmText: TextView? = null
    var cancelText: TextView? = null
    var titleText: TextView? = null

    // 保存当前分类的数据信息
    var response: CollectCategoryBean = CollectCategoryBean()
        set(value) { field = value }

    // 已有分类列表(判断名称是否存在)
    private var list: MutableList<CollectCategoryBean>? = null

    var onClassifyUpdateListener: OnClassifyUpdateListener? = null

    override fun getLayoutId(): Int = com.xh.gqstu.R.layout.dialog_fragment_create_classify

    override fun initView() {
        super.initView()
        contentText = rootView.findViewById(R.id.contentText)
        confirmText = rootView.findViewById(R.id.confirmText)
        cancelText = rootView.findViewById(R.id.cancelText)
        titleText = rootView.findViewById(com.xh.gqstu.R.id.titleText)
    }

    override fun initListener() {
        super.initListener()
        isCancelable = false
        // 重置标题内容
        titleText?.text = "修改分类名称"

        // 初始化时判断是否可点击确认按钮
        confirmText?.run {
            // A null name counts as length 0, so a null, empty or all-whitespace starting name
            // leaves confirm disabled until the user types.
            isEnabled = (response.categoryName?.trim()?.length ?: 0) > 0
        }
        // 自定义编辑框初始名称
        contentText?.setText(response.categoryName)
        // Falls back to an empty string when the view is absent. An EditText's text is an
        // Editable, which is Spannable, so the cursor is placed after the prefilled name.
        val text: CharSequence = contentText?.text ?: ""
        if (text is Spannable) {
            // 将光标移至最后
            Selection.setSelection(text, text.length)
        }
        contentText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                LogUtils.d("beforeTextChanged")
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                LogUtils.d("onTextChanged")
            }

            override fun afterTextChanged(s: Editable) {
                // 文本发生变化时
                // 1、是否可以输入确认按钮(忽略所有字符小于`空格`的字符)
                confirmText?.run {
                    // Trimming every character up to ' ' strips spaces and control characters at
                    // both ends, the same rule submit uses. So "   " disables confirm while " a "
                    // enables it.
                    isEnabled = s.toString().trim { it <= ' ' }.isNotEmpty()
                }
            }
        })
        cancelText?.setOnClickListener {
            dismissDialog()
        }
        confirmText?.setOnClickListener {
            submit()
        }
    }

    /**
     * 修改分类名称
     */
    private fun submit() {
        // Trims the same way as the watcher, so " math " is checked and sent as "math".
        val newName = contentText?.text.toString().trim { it <= ' ' }
        // 分类标签名称已存在
        if (checkNewName(newName, list)) {
            ToastUtils.showShort("分类名称已存在")
            return
        }
        // 名称不重复才执行修改
        val request = CollectCreateRequest()
        request.typeName = newName
        // primaryId tells the server which category to rename, and subjectId is carried over
        // unchanged from the current category.
        request.primaryId = response.id
        request.subjectId = response.subjectId
        HomeApiImpl.getHomeApi().updateCategory(request,object: AbstractOnApiListener<CollectCategoryBean>(){
            override fun onSuccess(data: CollectCategoryBean?) {
                ToastUtils.showShort("修改分类成功")
                // 修改成功之后更新当前分类名称
                response.categoryName = newName
                // 通知上一页，更新了数据信息
                onClassifyUpdateListener?.onUpdate(response)
                dismissDialog()
            }

            override fun onError(bean: RequestFailBean?) {
                LogUtils.d(bean?.businessErrorMsg)
                // Failure handling is delegated to Utils.httpFailed, and the dialog stays open, so
                // the user can edit and confirm again.
                Utils.httpFailed(activity,bean)
            }

        })
    }

    /**
     * Matches exact, case-sensitive names via equals on a nullable String. A null list means no
     * duplicate check, so the rename is always attempted.
     */
    private fun checkNewName(newName: String?, list: MutableList<CollectCategoryBean>?): Boolean {
        if (list != null) {
            for (i in 0 until list.size) {
                if (list[i].categoryName.equals(newName)) {
                    return true
                }
            }
        }
        return false
    }

    fun setList(list: MutableList<CollectCategoryBean>?) {
        // Stores the caller's list reference, so later changes to that list affect the duplicate
        // check.
        this.list = list
    }

    interface OnClassifyUpdateListener {
        fun onUpdate(response: CollectCategoryBean)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
