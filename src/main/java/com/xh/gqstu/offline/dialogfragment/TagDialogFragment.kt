/*
 * Shows a dialog for tagging an item with a subject, a mastery level, wrong reasons and a required
 * sort category, plus an "add to review plan" checkbox. Label data is read from MMKV and the local
 * dictionary, and the sort categories for the chosen subject are fetched asynchronously.
 * Selections are pre-filled from cacheTagBean, with masteryId, or else from the first label of a
 * section. The host sets the public flags and callbacks before the view is built. On confirm,
 * checkParams copies the selections into selectData, which is then passed to submitCallBack.
 */
package com.xh.gqstu.offline.dialogfragment

import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.xh.android.base.BaseDialogFragment
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.android.view.FontTextView
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.DictionaryBean
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.networkapi.response.LabelBean
import com.xh.common.networkapi.response.LabelInfoBean
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.fragment.CreateSortDialogFragment
import com.xh.gqstu.main.view.condition.fragment.UpdateSortDialogFragment
import com.xh.gqstu.offline.view.TagFlexLayout

class TagDialogFragment : BaseDialogFragment() {
    private lateinit var masteryLabelInfoBean: LabelInfoBean
    private lateinit var wrongReasonLabelInfo: LabelInfoBean
    private lateinit var subjectLabelInfoBean: LabelInfoBean
    private lateinit var sortLabelInfoBean: LabelInfoBean
    /**
     * Wrong-reason labels grouped by subject id, filled in initWrongReason and read again whenever
     * another subject is clicked.
     */
    private lateinit var wrongReasonList: Map<Int, List<LabelBean>>
    /**
     * Holds the list last passed to initSort, so a category created in the create dialog is
     * inserted into that same list.
     */
    private var sortDataList: MutableList<CollectCategoryBean>? = ArrayList()
    private var mSubjectId = 0
    var isShowSubject = true
    var masteryId: Int? = null
    /**
     * One instance is reused for every confirm, so a field that checkParams does not overwrite
     * keeps its earlier value.
     */
    private var selectData = CacheTagBean()
    /**
     * Earlier tags used only to pre-select subject, mastery, wrong reasons and sort; null means
     * the defaults are used.
     */
    var cacheTagBean: CacheTagBean? = null
    var showAddReview = true
    var hadJoinReview = false
    /**
     * When false, the mastery and wrong-reason sections are hidden.
     */
    var isShowNorRequired = true
    var submitCallBack: ((data: CacheTagBean) -> Unit)? = null
    var hideJoinReview: Boolean = false

    /**
     * Takes effect only if set before the view is built; with isShowSubject true and a non-empty
     * subject list, initSubject replaces it. Returns this so calls can be chained.
     */
    fun setSubjectId(subjectId: Int): TagDialogFragment {
        mSubjectId = subjectId
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_tag
    }

    override fun initView() {
        super.initView()
        initOption()
    }

    /**
     * 初始化
     */
    private fun initOption() {
        // Nothing is built or bound unless the mastery list has been stored.
        val masteryList = MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_MASTERY)
        if (masteryList != null) {
            // initSubject runs first because it sets mSubjectId, which initWrongReason and
            // initCategory read.
            initSubject()
            initMastery()
            initWrongReason()
            // The sort section is filled later, when the category request returns.
            initCategory(mSubjectId)
            bindSubject()
            bindMastery()
            bindWrongReason()
            if (!isShowNorRequired) {
                rootView.findViewById<TagFlexLayout>(R.id.layout_master).visibility = View.GONE
                rootView.findViewById<TagFlexLayout>(R.id.layout_wrong_reason).visibility = View.GONE
            }
            if (!showAddReview) {
                rootView.findViewById<RelativeLayout>(R.id.rl_add_review).visibility = View.GONE
            }
            if (hadJoinReview) {
                rootView.findViewById<CheckBox>(R.id.cb_add_review).setEnabled(false)
                rootView.findViewById<TextView>(R.id.tv_add_review)
                    .text = "已加入复习计划"
            }
            // After 500 ms the checkbox is set to hadJoinReview, which replaces whatever state it
            // had until then.
            rootView.findViewById<CheckBox>(R.id.cb_add_review).postDelayed({ rootView.findViewById<CheckBox>(R.id.cb_add_review).setChecked(hadJoinReview) }, 500)
            // This hides the same row as showAddReview, so either flag alone is enough to remove
            // it.
            if (hideJoinReview == true) {
                rootView.findViewById<RelativeLayout>(R.id.rl_add_review).visibility = View.GONE
            }
        }
    }

    private fun bindSubject() {
        if (isShowSubject) {
            rootView.findViewById<TagFlexLayout>(R.id.layout_subject).visibility = View.VISIBLE
            rootView.findViewById<TagFlexLayout>(R.id.layout_subject).updateData(subjectLabelInfoBean)
            // A click switches the current subject, fetches its categories again and swaps in that
            // subject's wrong reasons.
            rootView.findViewById<TagFlexLayout>(R.id.layout_subject).setOnChildViewClickListener { _, _, t ->
                if (t is LabelBean) {
                    // A label with id -1 is ignored, so the current subject and both dependent
                    // sections stay unchanged.
                    if (t.labelId.toInt() != "-1".toInt()) {
                        mSubjectId = t.labelId.toInt()
                        initCategory(mSubjectId)
                        val data = wrongReasonList[mSubjectId] ?: mutableListOf()
                        // A subject with no wrong reasons gets an empty list, which clears the
                        // previous list on screen.
                        if (data is MutableList<LabelBean>) {
                            wrongReasonLabelInfo.labelList = data
                            rootView.findViewById<TagFlexLayout>(R.id.layout_wrong_reason)
                                .updateData(wrongReasonLabelInfo)
                        }
                    }
                }

            }
        }
    }

    /**
     * Shows the mastery labels, then applies the masteryId preset if there is one.
     */
    private fun bindMastery() {
        rootView.findViewById<TagFlexLayout>(R.id.layout_master).updateData(masteryLabelInfoBean)
        masteryId?.let{
            for (bean in masteryLabelInfoBean.labelList) {
                // Ids are compared as strings, e.g. masteryId 3 matches labelId "3".
                if (bean.labelId.toString() == masteryId.toString()) {
                    rootView.findViewById<TagFlexLayout>(R.id.layout_master)
                        .updateSingle(bean)
                }
            }

        }
    }

    private fun bindWrongReason() {
        rootView.findViewById<TagFlexLayout>(R.id.layout_wrong_reason).updateData(wrongReasonLabelInfo)
    }

    private fun bindSort() {
        rootView.findViewById<TagFlexLayout>(R.id.layout_sort).updateData(sortLabelInfoBean)
    }

    /**
     * Prefixes the section number and pre-selects the cached mastery, or the first label if there
     * is no match.
     */
    private fun initMastery() {
        masteryLabelInfoBean = MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_MASTERY)
        // The numbering moves down by one when the subject section is hidden, e.g. "2." becomes
        // "1.".
        masteryLabelInfoBean.name = if (isShowSubject) "2." + masteryLabelInfoBean.name else "1." + masteryLabelInfoBean.name
        var isCheckLabelExist = false
        for (bean in masteryLabelInfoBean.labelList) {
            if (!isCheckLabelExist && cacheTagBean != null) {
                // A null cached mastery becomes the string "null", which matches no label, so the
                // first label is selected.
                if (cacheTagBean?.mastery.toString() == bean.labelId) {
                    bean.isSelected = true
                    isCheckLabelExist = true
                }
            }
        }
        if (!isCheckLabelExist) {
            if (masteryLabelInfoBean.labelList.isNotEmpty()) {
                masteryLabelInfoBean.labelList[0].isSelected = (true)
            }
        }
    }

    private fun initWrongReason() {
        wrongReasonLabelInfo = MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_WRONG_REASON)
        // Same numbering rule as initMastery: "3." when subjects are shown, "2." when they are
        // not.
        wrongReasonLabelInfo.name = if (isShowSubject) "3." + wrongReasonLabelInfo.name else "2." + wrongReasonLabelInfo.name
        val tempList = mutableListOf<LabelBean>()
        for (bean in wrongReasonLabelInfo.labelList) {
            // labelPid holds the subject ids a reason applies to. A reason without it is dropped.
            val labelPid = bean.labelPid ?: continue
            for (subject in labelPid) {
                // Each reason is copied once per subject, e.g. a reason with labelPid [1, 2]
                // becomes two labels, one with subjectId 1 and one with subjectId 2.
                tempList.add(LabelBean(bean.labelId, bean.labelName, mutableListOf(), subject))
            }
        }
        // LinkedHashMap keeps the subjects in the order they were first met.
        val allGroupMap = tempList.groupByTo(LinkedHashMap()) {
            it.subjectId
        }
        wrongReasonList = allGroupMap
        // Shows a copy of the current subject's reasons, or an empty list if that subject has
        // none.
        wrongReasonLabelInfo.labelList = wrongReasonList[mSubjectId]?.toMutableList() ?: mutableListOf()
        for (bean in wrongReasonLabelInfo.labelList) {
            if (cacheTagBean != null) {
                // Cached wrong reasons are matched by label name, not id, and several can be
                // selected.
                if (cacheTagBean?.wrongReasonList?.contains(bean.labelName) == true) {
                    bean.isSelected = true
                }
            }
        }
    }

    private fun initSubject() {
        if (isShowSubject) {
            // Subjects come from the local dictionary for the subject ids stored in MMKV.
            val subjectList: List<DictionaryBean> = DictionaryHelper.getDictionaryList(MmkvUtils.getSubjectIdList(), "subject")
            val labelList = mutableListOf<LabelBean>()
            var isCheckLabelExist = false
            for (bean in subjectList) {
                val labelBean = LabelBean(bean.id.toString(), bean.name)
                // Only the first label whose id matches the cached subject is selected, and that
                // id becomes mSubjectId.
                if (!isCheckLabelExist && cacheTagBean != null) {
                    if (cacheTagBean?.subjectId == bean.id) {
                        labelBean.isSelected = true
                        mSubjectId = bean.id
                        isCheckLabelExist = true
                    }
                }
                labelList.add(labelBean)
            }
            // With no cached match, the first subject is selected and becomes current. With an
            // empty list, mSubjectId keeps its value.
            if (!isCheckLabelExist) {
                if (labelList.isNotEmpty()) {
                    labelList[0].isSelected = true
                    mSubjectId = labelList[0].labelId.toInt()
                }
            }
            subjectLabelInfoBean = LabelInfoBean(1, 1, "1.学科（必选）", labelList)
        }
    }

    /**
     * Rebuilds the sort labels from a category list. isAdd is passed after a category has been
     * created at index 0.
     */
    private fun initSort(data: MutableList<CollectCategoryBean>?, isAdd: Boolean = false) {
        sortDataList = data
        // The sort number follows the same numbering shift as the other section titles.
        rootView.findViewById<FontTextView>(R.id.ft_sort_name).text =  if (isShowSubject) "4.分类（必选）" else "3.分类（必选）"
        val labelList = mutableListOf<LabelBean>()
        var isCheckLabelExist = false
        if (data != null) {
            for ((index, bean) in data.withIndex()) {
                val labelBean = LabelBean(bean.id, bean.categoryName ?: "")
                if (!isCheckLabelExist) {
                    // With isAdd, the new category at index 0 is selected, and once a label is
                    // selected the rest are skipped.
                    if (isAdd) {
                        if (index == 0) {
                            labelBean.isSelected = true
                            isCheckLabelExist = true
                        } else {
                            if (cacheTagBean != null && cacheTagBean?.sortId == bean.id) {
                                labelBean.isSelected = true
                                isCheckLabelExist = true
                            }
                        }
                    } else {
                        // Otherwise the category whose id equals the cached sortId is selected.
                        if (cacheTagBean != null && !isCheckLabelExist) {
                            if (cacheTagBean?.sortId == bean.id) {
                                labelBean.isSelected = true
                                isCheckLabelExist = true
                            }
                        }
                    }
                }
                labelList.add(labelBean)
            }
        }
        // If nothing matched, the first category is selected, so a non-empty list always has one
        // selection.
        if (!isCheckLabelExist) {
            if (labelList.isNotEmpty()) {
                labelList[0].isSelected = true
            }
        }
        sortLabelInfoBean = LabelInfoBean(1, 1, "", labelList)
    }

    override fun initListener() {
        super.initListener()
        rootView.findViewById<FontTextView>(R.id.ft_create).shakeClickNoMsg {
            // 新建归档
            showCreateCollectTypeDialog()
        }
        rootView.findViewById<FontTextView>(R.id.ft_cancel).shakeClickNoMsg { dismissDialog() }
        // Confirm passes selectData to the callback only when checkParams succeeds, reading the
        // checkbox state just before the call.
        rootView.findViewById<FontTextView>(R.id.ft_ok).shakeClickNoMsg {
            if (checkParams()) {
                selectData.isAddReview = rootView.findViewById<CheckBox>(R.id.cb_add_review).isChecked
                submitCallBack?.invoke(selectData)
            }
        }
    }

    /**
     * Copies the on-screen selections into selectData. Returns false and shows a toast if a
     * required subject or sort is missing.
     */
    private fun checkParams(): Boolean {
        if (isShowSubject) {
            val subjectList = rootView.findViewById<TagFlexLayout>(R.id.layout_subject).getSelectDataList()
            if (subjectList.isNullOrEmpty()) {
                ToastUtils.showShort("请选择科目")
                return false
            }
            // Only the first selected subject is used.
            selectData.subjectId = subjectList[0].labelId.toInt()
        } else {
            // With the subject section hidden, the subject is the one passed through setSubjectId.
            selectData.subjectId = mSubjectId
        }
        val masteryList = rootView.findViewById<TagFlexLayout>(R.id.layout_master).getSelectDataList()
        // Mastery is optional, and with no selection the value from an earlier confirm is kept.
        if (!masteryList.isNullOrEmpty()) {
            selectData.mastery = masteryList[0].labelId.toInt()
        }
        // The reasons are rebuilt from scratch on every confirm. If wrongReasonList is null, none
        // are recorded.
        selectData.wrongReasonList?.clear()
        for (data in rootView.findViewById<TagFlexLayout>(R.id.layout_wrong_reason).getSelectDataList()) {
            selectData.wrongReasonList?.add(data.labelName)
        }
        val sortList = rootView.findViewById<TagFlexLayout>(R.id.layout_sort).getSelectDataList()
        // A sort category is required, and only the first selected one is stored.
        if (sortList.isNullOrEmpty()) {
            ToastUtils.showShort("请选择分类")
            return false
        } else {
            selectData.sortId = sortList[0].labelId
        }
        return true
    }

    /**
     * 新建分类对话框
     */
    private fun showCreateCollectTypeDialog() {
        // Ids of 0 or less are rejected, so no category can be created before a valid subject is
        // set.
        if (mSubjectId <= 0) {
            ToastUtils.showShort("科目不合法")
            return
        }
        val classifyDialog = CreateSortDialogFragment()
        classifyDialog.setList(sortDataList)
        classifyDialog.setSubjectId(mSubjectId)

        classifyDialog.setOnClassifyUpdateListener(object : UpdateSortDialogFragment.OnClassifyUpdateListener {
            override fun onUpdate(response: CollectCategoryBean) {
                // The new category goes to the front. If sortDataList is null, nothing is added
                // and initSort builds an empty section.
                sortDataList?.add(0, response)
                // isAdd true makes the new category the selected one.
                initSort(sortDataList, true)
                bindSort()
            }
        })
        activity?.let { classifyDialog.show(it.supportFragmentManager) }
    }


    /**
     * 获取分类数据列表
     */
    private fun initCategory(subjectId: Int) {
        // The request is asynchronous and is sent again on every subject click; the sort section
        // is rebuilt when a response for the currently selected subject arrives.
        HomeApiImpl.getHomeApi().getCategoryList(subjectId, 1, object : AbstractOnApiListener<MutableList<CollectCategoryBean>>() {
            override fun onSuccess(data: MutableList<CollectCategoryBean>) {
                // Drops responses for a subject that is no longer current, e.g. clicking subject 1
                // and then 2 ignores a late reply for 1.
                if (subjectId != mSubjectId) return
                initSort(data)
                bindSort()
            }

            // On failure, the sort section is left as it was.
            override fun onError(bean: RequestFailBean) {
                Utils.httpFailed(activity, bean)
            }
        })
    }

    companion object {
        const val DEFAULT_SUBJECT = 0
    }
}
