/*
 * A dialog takes a new category name, refuses it if an entry in the supplied category list already
 * has exactly that name, and otherwise asks the home API to create the category under the set
 * subject id. The setters feed submit, so the list, subject id and optional question collect
 * request must be set before confirm is tapped. On success the listener gets the new category. If
 * a question collect request was set, it is then pointed at the new category's id and a second
 * request collects the question. The confirm button is enabled only while the trimmed input is not
 * empty.
 */
package com.xh.gqstu.main.view.condition.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.syrelix.R
import com.xh.android.base.BaseDialogFragment
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.networkapi.response.CollectCreateRequest
import com.xh.xhcore.common.http.strategy.LogUtils

class CreateSortDialogFragment : BaseDialogFragment() {
    private var contentText: EditText? = null
    private var confirmText: TextView? = null
    private var cancelText: TextView? = null
    /**
     * The listener type comes from UpdateSortDialogFragment. It is called with the created
     * category after a successful create. When it is null, nobody is notified.
     */
    private var onClassifyUpdateListener: UpdateSortDialogFragment.OnClassifyUpdateListener? = null
    fun getOnClassifyUpdateListener(): UpdateSortDialogFragment.OnClassifyUpdateListener? {
        return onClassifyUpdateListener
    }

    fun setOnClassifyUpdateListener(onClassifyUpdateListener: UpdateSortDialogFragment.OnClassifyUpdateListener?) {
        this.onClassifyUpdateListener = onClassifyUpdateListener
    }

    // 以下为收藏题目携带的参数
    private var questionCollectRequest: QuestionCollectRequest? = null
    private var collectPrimaryId: String? = null // 一级收藏分类id
    private var questionId: String? = null // 收藏的题目id
    /**
     * Sent as the subject id of the create request. It stays 0 if setSubjectId is never called.
     */
    private var subjectId = 0 // 收藏科目id
    private var isWrongList = false // 是否是错号本

    /**
     * Returns this so it can be chained. When it is non-null, a successful create is followed by
     * collecting the question into the new category.
     */
    fun setQuestionCollectRequest(questionCollectRequest: QuestionCollectRequest?): CreateSortDialogFragment {
        this.questionCollectRequest = questionCollectRequest
        return this
    }

    fun setCollectPrimaryId(collectPrimaryId: String?) {
        this.collectPrimaryId = collectPrimaryId
    }

    fun setQuestionId(questionId: String?) {
        this.questionId = questionId
    }

    fun setSubjectId(subjectId: Int) {
        this.subjectId = subjectId
    }

    fun setWrongList(wrongList: Boolean) {
        isWrongList = wrongList
    }

    //分类列表
    private var list: List<CollectCategoryBean>? = null

    /**
     * 分类列表
     */
    fun setList(list: List<CollectCategoryBean>?) {
        // Only read by checkNewName. A null list skips the duplicate check.
        this.list = list
    }

    //选中分类id
    private var selectedPrimaryId: String? = null

    fun setSelectedPrimaryId(selectedPrimaryId: String?): CreateSortDialogFragment {
        this.selectedPrimaryId = selectedPrimaryId
        return this
    }

    override fun getLayoutId(): Int {
        return com.xh.gqstu.R.layout.dialog_fragment_create_classify
    }

    override fun initView() {
        super.initView()
        contentText = rootView.findViewById(R.id.contentText)
        confirmText = rootView.findViewById(R.id.confirmText)
        cancelText = rootView.findViewById(R.id.cancelText)
    }

    override fun initListener() {
        super.initListener()
        // Back presses and outside taps cannot close the dialog. It closes only through the cancel
        // text or a successful request.
        isCancelable = false
        if (contentText != null) {
            contentText!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    LogUtils.d("beforeTextChanged")
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    LogUtils.d("onTextChanged")
                }

                override fun afterTextChanged(s: Editable) {
                    if (confirmText != null) {
                        val str = s.toString()
                        // Trimming drops every character up to and including space. For example, "
                        // " disables the button and " a " enables it.
                        confirmText!!.isEnabled = str.trim { it <= ' ' }.isNotEmpty()
                    }
                }
            })
        }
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
        // Uses the same trim as the watcher, so the name that is sent matches the one that enabled
        // the button. For example, " Math " is sent as "Math".
        val newName = contentText?.text.toString().trim { it <= ' ' }
        // The comparison is exact and case-sensitive. "math" passes even when "Math" exists.
        if (checkNewName(newName, list)) {
            ToastUtils.showToast("分类名称已存在")
            return
        }

        // 创建分类
        val collectCreateRequest = CollectCreateRequest()
        collectCreateRequest.subjectId = subjectId
        collectCreateRequest.typeName = newName
        // Each callback closes the loader, so none is left showing after either outcome.
        showLoader()
        HomeApiImpl.getHomeApi().createCategory(collectCreateRequest,
                object : AbstractOnApiListener<CollectCategoryBean>() {
                    override fun onSuccess(data: CollectCategoryBean) {
                        closeLoader()
                        // The dialog is dismissed and the listener notified before the optional
                        // collect request starts. A later failure of that request does not undo
                        // the created category.
                        dismissDialog()
                        val listener = onClassifyUpdateListener
                        listener?.onUpdate(data)

                        // 收藏题目
                        if (questionCollectRequest != null) {
                            val ids: MutableList<String> = ArrayList()
                            ids.add(data.id)
                            // The default-type flag is true only when custom is exactly true. Both
                            // false and null give false.
                            questionCollectRequest!!.setDefaultType(data.custom == true)
                            // The request's category list is replaced by a single entry, the new
                            // id. The same list is copied to answerDto when it exists.
                            questionCollectRequest!!.categoryIdList = ids
                            if (questionCollectRequest?.answerDto != null) {
                                questionCollectRequest?.answerDto?.categoryIdList = ids
                            }
                            // 收藏
                            showLoader()
                            // This second call is independent of the create. Its failure is only
                            // reported through Utils.httpFailed.
                            HomeApiImpl.getHomeApi().updateCollectQuestionStatus(questionCollectRequest, object : AbstractOnApiListener<Long>(){
                                override fun onSuccess(data: Long) {
                                    closeLoader()
                                    dismissDialog()
                                    ToastUtils.showToast("题目收藏成功")
                                }

                                override fun onError(bean: RequestFailBean) {
                                    closeLoader()
                                    Utils.httpFailed(activity, bean)
                                }

                            })
                        }
                    }

                    // On a create failure the loader closes but the dialog stays open, so the user
                    // can edit the name and retry.
                    override fun onError(bean: RequestFailBean) {
                        closeLoader()
                        (activity as? AppCompatActivity)?.let { Utils.httpFailed(it, bean) }
                    }
                })
    }

    /**
     * 检查新输入的名称是否存在
     */
    private fun checkNewName(newName: String, list: List<CollectCategoryBean>?): Boolean {
        // A null list counts as no duplicates. The scan returns true at the first category whose
        // name equals newName.
        if (list != null) {
            for (i in list.indices) {
                if (list[i].categoryName.equals(newName, ignoreCase = false)) {
                    return true
                }
            }
        }
        return false
    }
}
