/*
 * Shows a non-cancelable dialog that loads a subject's collect categories, lets the user check
 * one, and sends the question's collect request with that category through
 * updateCollectQuestionStatus. Callers configure it with the chained setters before showing it,
 * because initView reads collectPrimaryId for its labels and initData reads the request's
 * subjectId and selectedPrimaryId when loading. The isChecked flags of the beans in listAdapter
 * are the only record of the choice; getSelectedPrimaryId reads them back and also sets
 * defaultType, which onOkClick copies into the request. The footer passes the same state on to
 * CreateSortDialogFragment.
 */
package com.xh.gqstu.main.view.condition.fragment

import android.text.TextUtils
import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.android.base.BaseDialogFragment
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.android.view.FontTextView
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.widget.MaxHeightListView
import com.xh.gqstu.R
import com.xh.gqstu.main.view.CollectFooterView
import com.xh.gqstu.main.view.condition.adapter.CollectListAdapter

class CollectListDialogFragment : BaseDialogFragment() {
    private var questionCollectRequest: QuestionCollectRequest? = null
    private var selectedPrimaryId: String? = null
    /**
     * A non-empty value switches the title and buttons to their edit-mode labels and makes the
     * cancel button call the server instead of only closing.
     */
    private var collectPrimaryId: String? = null
    private var subjectId = 0
    private var isWrongList = false
    private var questionId: String? = null
    /**
     * Set only as a side effect of getSelectedPrimaryId, from the checked bean's custom flag, with
     * null counting as false.
     */
    private var defaultType = false
    lateinit var listAdapter: CollectListAdapter
    var footerView: CollectFooterView? = null

    fun setQuestionCollectRequest(questionCollectRequest: QuestionCollectRequest?): CollectListDialogFragment {
        this.questionCollectRequest = questionCollectRequest
        return this
    }

    fun setWrongList(wrongList: Boolean): CollectListDialogFragment {
        isWrongList = wrongList
        return this
    }

    fun setSelectedPrimaryId(selectedPrimaryId: String?): CollectListDialogFragment {
        this.selectedPrimaryId = selectedPrimaryId
        return this
    }

    fun setCollectPrimaryId(collectPrimaryId: String?): CollectListDialogFragment {
        this.collectPrimaryId = collectPrimaryId
        // Also sets selectedPrimaryId so the current category starts checked and is moved to the
        // top of the list. A later setSelectedPrimaryId call overrides this.
        selectedPrimaryId = collectPrimaryId
        return this
    }

    // Returns the id of the checked category and remembers whether it is a custom one
    fun getSelectedPrimaryId(): String? {
        // An empty string, not null, means no selection both when the list is missing or empty and
        // when nothing is checked. onOkClick treats both the same way. When several beans are
        // checked, only the first one counts.
        val list = listAdapter.list
        if (list.isNullOrEmpty()) {
            return ""
        }
        var bean: CollectCategoryBean
        for (bean1 in list) {
            bean = bean1
            if (bean.isChecked) {
                val categoryId = bean.id
                val custom:Boolean?=bean.custom
                defaultType=custom ?: false
                return categoryId
            }
        }
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_collect_list
    }

    override fun initView() {
        super.initView()
        // The back key and outside touches do not close the dialog, so it closes only through the
        // buttons, the footer or a failed load.
        isCancelable = false
        // listAdapter is lateinit and is assigned only here, so initListener and
        // getSelectedPrimaryId fail if they run before initView.
        listAdapter = CollectListAdapter(context)
        rootView.findViewById<MaxHeightListView>(R.id.listView).adapter = listAdapter
        footerView = CollectFooterView(context)
        rootView.findViewById<MaxHeightListView>(R.id.listView).addFooterView(footerView)
        // Without an existing collection, or when isWrongList is set, the cancel button only
        // closes the dialog, and its label says so.
        if (isWrongList || TextUtils.isEmpty(collectPrimaryId)) {
            rootView.findViewById<FontTextView>(R.id.cancelText).text = "取消"
        } else {
            rootView.findViewById<FontTextView>(R.id.cancelText).text = "取消收藏"
        }
        if (TextUtils.isEmpty(collectPrimaryId)) {
            rootView.findViewById<FontTextView>(R.id.dialogTitle).text = "选择收藏分类"
            rootView.findViewById<FontTextView>(R.id.okText).text = "确定"
        } else {
            rootView.findViewById<FontTextView>(R.id.dialogTitle).text = "修改收藏分类"
            rootView.findViewById<FontTextView>(R.id.okText).text = "确定修改"
        }
    }

    override fun initListener() {
        super.initListener()
        // Every flag is cleared first, so the negation reads false and the tapped row always ends
        // up checked. Tapping a row that is already checked leaves it checked, and exactly one row
        // stays checked.
        listAdapter.setOnItemChildViewClickListener { view, position, viewId, item ->
            val size: Int = listAdapter.list.size
            for (i in 0 until size) {
                listAdapter.getItem(i).isChecked = false
            }
            listAdapter.getItem(position).isChecked = !listAdapter.getItem(position).isChecked
            listAdapter.notifyDataSetChanged()
        }
        if (footerView != null) {
            // This dialog closes before the category-creation dialog opens. The checked id is read
            // from the adapter, which dismissDialog does not clear.
            footerView!!.setOnChildViewClickListener { view, viewId, obj ->
                dismissDialog()
                val fragment = CreateSortDialogFragment()
                fragment.setList(listAdapter.list)
                fragment.setSelectedPrimaryId(getSelectedPrimaryId())
                fragment.setCollectPrimaryId(collectPrimaryId)
                fragment.setQuestionId(questionCollectRequest?.questionId)
                fragment.setSubjectId(questionCollectRequest?.subjectId ?: 0)
                fragment.setQuestionCollectRequest(questionCollectRequest)
                fragment.setWrongList(isWrongList)
                fragment.show(fragmentManager)
            }
        }
        rootView.findViewById<FontTextView>(R.id.okText).setOnClickListener { view: View ->
            onOkClick(view)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        rootView.findViewById<FontTextView>(R.id.cancelText).setOnClickListener { view: View ->
            onCancelClick(view)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    override fun initData() {
        super.initData()
        showLoader()
        // If the request is null, subject 0 is used.
        HomeApiImpl.getHomeApi().getCategoryList(
                questionCollectRequest?.subjectId ?: 0,
                1,
                object : AbstractOnApiListener<List<CollectCategoryBean>>() {
                    override fun onSuccess(data: List<CollectCategoryBean>?) {
                        closeLoader()
                        var list: List<CollectCategoryBean>? = data
                        // Without a preselected id, the server order and flags are kept, and a
                        // null result goes to the adapter unchanged.
                        if (!TextUtils.isEmpty(selectedPrimaryId)) {
                            if (list == null) {
                                list = ArrayList()
                            }
                            list = sortList(list)
                        }
                        listAdapter.setList(list)
                        listAdapter.notifyDataSetChanged()
                    }

                    override fun onError(bean: RequestFailBean?) {
                        closeLoader()
                        // A failed load closes the dialog, because an empty list would leave
                        // nothing to choose.
                        dismissDialog()
                        Utils.httpFailed(activity, bean)
                    }
                })
    }

    // Moves the selected category to the top and marks it as checked
    private fun sortList(list: List<CollectCategoryBean>): List<CollectCategoryBean> {
        // Example: ids [a, b, c] with c selected become [c, a, b], with c checked. Several matches
        // are each inserted at index 0, so the last match ends up first.
        val result: MutableList<CollectCategoryBean> = ArrayList()
        var bean: CollectCategoryBean
        for (bean1 in list) {
            bean = bean1
            if (selectedPrimaryId == bean.id) {
                bean.isChecked = true
                result.add(0, bean)
            } else {
                result.add(bean)
            }
        }
        return result
    }

    private fun onCancelClick(view: View) {
        // Only the edit-mode case reaches the server. It sends the request exactly as the caller
        // configured it, without changing its category.
        if (isWrongList || TextUtils.isEmpty(collectPrimaryId)) {
            dismissDialog()
            return
        }
        showLoader()
        HomeApiImpl.getHomeApi().updateCollectQuestionStatus(questionCollectRequest, object : AbstractOnApiListener<Long?>() {
            override fun onSuccess(data: Long?) {
                closeLoader()
                dismissDialog()
                ToastUtils.showToast("取消收藏成功")
            }

            // On failure the dialog stays open so the user can retry or close it.
            override fun onError(bean: RequestFailBean?) {
                closeLoader()
                Utils.httpFailed(activity, bean)
            }
        })
    }

    private fun onOkClick(view: View) {
        // This call must come before defaultType is read below, because the call is what sets it.
        val result = getSelectedPrimaryId()
        if (result.isNullOrEmpty()) {
            ToastUtils.showToast("请选择要收藏的分类")
            return
        }
        // A new collection and a changed category both send the request with the chosen category.
        // The request always carries exactly one category id.
        val list: MutableList<String?> = ArrayList()
        list.add(result)
        questionCollectRequest?.setDefaultType(defaultType)
        questionCollectRequest?.setCategoryIdList(list)
        // When the request has an answerDto, it gets the same single-id list, so both carry the
        // chosen category.
        if (questionCollectRequest?.answerDto != null) {
            questionCollectRequest?.answerDto?.setCategoryIdList(list)
        }

        showLoader()
        HomeApiImpl.getHomeApi().updateCollectQuestionStatus(questionCollectRequest, object : AbstractOnApiListener<Long?>() {
            override fun onSuccess(data: Long?) {
                closeLoader()
                dismissDialog()
                ToastUtils.showToast("题目收藏成功")
            }

            // The request keeps the category list it was given, so a retry sends the current
            // checked category again.
            override fun onError(bean: RequestFailBean?) {
                closeLoader()
                Utils.httpFailed(activity, bean)
            }
        })
    }

}
