/*
 * Shows the offline wrong-question list as paged OffLineQuestion rows, with a filter drawer,
 * sorting taken from the host activity, a bulk-manage mode and photo capture. The refresh
 * controller asks for a page through onRefreshData, which passes the current filter and sort to
 * the presenter; the presenter answers through the OffLineContract.View callbacks such as bindData
 * and the success methods. The adapter rows' isChecked flags are the shared selection state:
 * updateSelectAll reads them to drive the bottom manage bar, and the bulk actions read them to
 * build their payloads. EventBus handlers and the needRefresh flag reload the list when questions
 * change elsewhere.
 */
package com.xh.gqstu.offline.ui

import android.animation.ObjectAnimator
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chu.adapter.IListAdapter
import com.xh.android.refresh.BaseRefreshRecyclerListFragment
import com.xh.android.utils.PermissionHelper
import com.xh.android.view.FontAdjustTextView
import com.xh.android.view.FontTextView
import com.xh.common.bean.EventMsg
import com.xh.common.consts.TabSortEnum
import com.xh.common.consts.TabSortEnum.TAB_SORT_TEXTBOOK
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.ext.toast
import com.xh.common.manager.UserDegreeManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.request.ClassifyEventMsg
import com.xh.common.networkapi.request.ExportInfo
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.common.utils.CommonUtils
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.CollectedEmptyView
import com.xh.common.widget.CommonDialog
import com.xh.common.widget.DialogCallback
import com.xh.common.widget.PressEffectImageView
import com.xh.gqstu.AppRouter
import com.xh.gqstu.PhotoRouter
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.adapter.CollectedQuestionStaggerAdapter
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.main.view.DialogHelp
import com.xh.gqstu.main.view.PhotoDragHelper
import com.xh.gqstu.main.view.condition.SelectionsCallback
import com.xh.gqstu.main.view.condition.WrongBookOffLineSelector
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.offline.adapter.OffLineQuestionAdapter
import com.xh.gqstu.offline.bean.UpdateOfflineQesReviewState
import com.xh.gqstu.offline.contract.OffLineContract
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.offline.dialogfragment.TagDialogFragment
import com.xh.gqstu.offline.presenter.OffLineQuestionListPresenter
import com.xh.gqstu.sendquestion.SendQuestionDialogFragment
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.bean.TopicCatalogBean
import com.xh.study_helper.R as AppR

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment that is the presenter's view, lets the host activity start a sort-driven reload
 * (ISortManager), and acts as the click listener for the toolbar and the bottom manage bar.
 */
class OffLineQuestionListFragment : BaseRefreshRecyclerListFragment<OffLineQuestion, OffLineQuestionListPresenter>(), OffLineContract.View,
    CollectedWrongQuestionActivity.ISortManager,
    View.OnClickListener {

    /**
     * Created in initFilter. Its selectionsBean is sent to the presenter on every page request and
     * is replaced with a fresh OffLineSelectionsBean when the sort changes.
     */
    private var wrongBookSelector: WrongBookOffLineSelector? = null
    /**
     * Set once in createAdapter. Most list and selection logic reads rows through it, and each of
     * those reads becomes a no-op while it is null.
     */
    private var mAdapter: OffLineQuestionAdapter? = null
    /**
     * The bar mode shown last, where true is export and false is edit. switchListManage compares
     * against it to decide between switching modes and toggling manage mode off.
     */
    private var lastModel = false
    /**
     * Raised before the camera flow and after a textbook is chosen. onResume uses it to reload the
     * list once and then clears it.
     */
    private var needRefresh = false
    /**
     * Subject filter, read from the "KEY_SUBJECT_ID" argument, or 0 when it is missing. It is used
     * for the presenter, the tag dialog, the export and the directory link.
     */
    private var subjectId = 0
    /**
     * Read in initView before checkState runs. When true, checkState hides the txt_num label.
     */
    private var isCustomer = false
    /**
     * Created lazily and then reused; each open reconfigures it with the current selection.
     */
    private var tagDialogFragment: TagDialogFragment? = null

    companion object {
        /**
         * True only when the user's degree includes the "watch_first" function. The row click
         * handler uses it to decide whether a question with examineStatus 0 may be opened.
         */
        fun canLookReview(): Boolean {
            return UserDegreeManager.get().hasFunction("watch_first")
        }
    }

    /**
     * Keeps its own reference to the adapter so selection and manage-mode code can reach the
     * concrete adapter type.
     */
    override fun createAdapter(): IListAdapter<OffLineQuestion> {
        return OffLineQuestionAdapter(context).also {
            mAdapter = it
        }
    }

    /**
     * subjectId has to be read here because the presenter is built with it. Later users such as
     * initFilter and the export also rely on this value.
     */
    override fun initPresenter(): OffLineQuestionListPresenter {
        subjectId = arguments?.getInt("KEY_SUBJECT_ID") ?: 0
        return OffLineQuestionListPresenter(subjectId)
    }

    override fun initView() {
        super.initView()
        // Must be read before the checkState call at the end of initView, which decides whether to
        // hide the count label.
        isCustomer = MmkvUtils.getCustomer()
        presenter?.init()
        rootView?.findViewById<TextView>(R.id.tv_change_collect_type)?.text = "批量修改标签"

        val emptyView = CollectedEmptyView(activity)
        emptyView.updateEmptyText("暂时还没有错题~")
        rootView?.findViewById<RecyclerView>(R.id.contentView)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Closes any opened row as soon as the user starts dragging the list, so at most a
                // stale row is never left open during scrolling.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                        mAdapter?.closeAll()
                    }
                }
            })
        refreshController?.setEmptyView(emptyView)
        // Registers load-more paging for this adapter. Later pages arrive through the same page
        // listener with higher indexes.
        refreshController.registerAdapterLoadMore(OffLineQuestionAdapter::class.java, true)
        refreshController?.contentView?.layoutManager = LinearLayoutManager(activity)
        // Runs once at start so the photo button's count label matches the stored subject list
        // before any manage mode is shown.
        checkState()
    }

    override fun initListener() {
        super.initListener()
        // Every page request from the refresh controller, including the first page and load-more,
        // goes through onRefreshData.
        setOnRefreshPageListener { pageIndex ->
            onRefreshData(pageIndex)
        }

        // The bulk buttons start disabled. Only updateSelectAll enables them, once at least one
        // row is checked.
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_move_to)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_move_to)?.setOnClickListener(this)
        rootView?.findViewById<CardView>(R.id.cvLinkToDirectory)?.let {
            it.isEnabled = false
            // Link-to-directory uses the throttled click helper rather than onClick.
            it.shakeClickNoMsg {
                showLinkToDirectory()
            }
        }

        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_filter)?.setOnClickListener(this)
        rootView?.findViewById<FontTextView>(R.id.tv_offline_wrong)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_dao_chu)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_edit)?.setOnClickListener(this)
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.setOnClickListener(this)
        // Tapping the draggable photo container runs the same subscription and quota checks as the
        // take-photo button.
        PhotoDragHelper().bindDragView(rootView.findViewById(AppR.id.fl_photo)) {
            takePhoto()
        }
        // Keeps the select-all label in step with its checked state whenever it changes, whether
        // the user or updateSelectAll changed it.
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)
            ?.setOnCheckedChangeListener { _, isChecked ->
                rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.text =
                    if (isChecked) getString(R.string.cancel_selected_all) else getString(
                        R.string.selected_all
                    )
            }

        rootView?.findViewById<CardView>(R.id.layout_manage_export)?.setOnClickListener(this)

        // Row child clicks arrive with a type code. Type 5 deletes one question after
        // confirmation, 9 means a row checkbox changed so the bar is recomputed, 6 opens the send
        // dialog, and 1 opens the detail page. Other codes do nothing.
        mAdapter?.setOnItemChildViewClickListener { view: View?, position: Int, type: Int, _: Any? ->
            val item = mAdapter?.getItem(position) ?: return@setOnItemChildViewClickListener
            when (type) {
                5 -> {
                    //删除点击
                    activity?.apply {
                        CommonDialog.showDeleteStyleDialog(
                            this,
                            "题目删除",
                            "确认删除此道题目吗？",
                            object : DialogCallback() {
                                override fun onConfirm() {
                                    presenter.deleteCollectQuestions(
                                        arrayListOf(
                                            item
                                        )
                                    )
                                }
                            })
                    }

                }
                9 -> {
                    updateSelectAll()
                }
                6 -> SendQuestionDialogFragment.newInstance(
                    item
                ).show(requireActivity().supportFragmentManager)
                1 -> {
                    // examineStatus 1 always opens the detail. Status 0 opens it only when
                    // canLookReview is true, and any other status opens nothing.
                    if (item.examineStatus == 1) {
                        AppRouter.nextOfflineQuestionDetail(this@OffLineQuestionListFragment.context,item.questionId)
                    } else if (item.examineStatus == 0) {
                        if(canLookReview())AppRouter.nextOfflineQuestionDetail(this@OffLineQuestionListFragment.context,item.questionId)
                    }
                }
            }
        }
    }

    /**
     * Builds the query for one page. The sort bean comes from the host's sort selector, using
     * sortBeanWithTextbook on the textbook tab and sortBean otherwise. The filter and sort are
     * pushed to the presenter before onRefresh so the page is loaded with them. With no activity,
     * no request is made.
     */
    private fun onRefreshData(pageIndex: Int) {
        val activity = activity ?: return
        val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
        val sortBean: SortBean? =
            if (TAB_SORT_TEXTBOOK == sortManagerSelector?.mCurrentTabSortEnum) sortManagerSelector.sortBeanWithTextbook else sortManagerSelector?.sortBean
        presenter.updateSelectionBean(wrongBookSelector?.selectionsBean, sortBean)
        presenter.onRefresh(pageIndex)
    }

    /**
     * Builds the filter drawer for the subject. Pressing finish only closes the drawer and starts
     * a refresh, because onRefreshData reads the selector's selectionsBean itself.
     */
    override fun initFilter(subjectId: Int) {
        val activity = this.activity ?: return
        wrongBookSelector = WrongBookOffLineSelector(
            subjectId, activity,
            rootView.findViewById<LinearLayout>(R.id.layout_drawer_content_filter),
            object : SelectionsCallback<OffLineSelectionsBean> {
                override fun onLoading(isLoading: Boolean) {}
                override fun onSaveBeforeFinish(selectionsBean: OffLineSelectionsBean) {}
                override fun onCancel() {
                    rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawers()
                }

                override fun onFinish(selectionsBean: OffLineSelectionsBean) {
                    getRefreshController().refreshBegin()
                    rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawers()
                }
            })
        // Locking the drawer closed stops it from being opened by a swipe. It opens only through
        // the iv_filter click, which calls openDrawer.
        rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)
            ?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * After a delete, this leaves manage mode, reloads the list and asks the host activity to
     * reload either the textbook catalog or the category list, depending on the active tab, so the
     * side counts match.
     */
    override fun onDeleteCollectQuestionsSuccess() {
        showToast("删除成功")
        resetBottomManageLayout()
        getRefreshController().refreshBegin()
        val activity = activity
        if (activity is CollectedWrongQuestionActivity) {
            val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(
                activity
            )
            val mCurrentTabSortEnum = sortManagerSelector?.mCurrentTabSortEnum
            if (TAB_SORT_TEXTBOOK == mCurrentTabSortEnum) {
                activity.updateTextbookCatalogList()
            } else {
                activity.updateCategoryList()
            }
        }
    }

    /**
     * Resets the bar first, then clears isChecked on every selectable row currently loaded. The
     * adapter is not notified here; callers either reload the list or navigate away.
     */
    private fun clearManageCheckStatus() {
        resetBottomManageLayout()
        getCanSelectList().onEach {
            it.isChecked = false
        }
    }

    /**
     * Same follow-up as after a delete. The check flags are also cleared because the rows stay in
     * memory until the reload completes.
     */
    override fun onUpdateCategoryTypeSuccess() {
        clearManageCheckStatus()
        getRefreshController().refreshBegin()
        val activity = activity
        if (activity is CollectedWrongQuestionActivity) {
            val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(
                activity
            )
            val mCurrentTabSortEnum = sortManagerSelector?.mCurrentTabSortEnum
            if (TAB_SORT_TEXTBOOK == mCurrentTabSortEnum) {
                activity.updateTextbookCatalogList()
            } else {
                activity.updateCategoryList()
            }
        }
    }

    override fun toTakePhoto() {
        val activity = this.activity ?: return
        // The camera opens only from the granted callback; without permission nothing else happens
        // here.
        PermissionHelper.checkCameraPermission(activity, object : PermissionHelper.IPermissionCallBack {
            override fun onGranted() {
                PhotoRouter.openTake(activity)
            }
        })
    }

    /**
     * Closes opened rows before handing the page to the refresh controller. updateSelectAll then
     * recomputes the bar, since the set of selectable rows may have changed.
     */
    override fun bindData(offLineList: List<OffLineQuestion?>?) {
        mAdapter?.closeAll()
        refreshController?.refreshComplete(offLineList)
        updateSelectAll()
    }

    /**
     * A sort change resets the drawer filter to an empty selection, then updates the title and
     * reloads from the first page.
     */
    override fun refreshDataListBySort() {
        updateTitle()
        wrongBookSelector?.selectionsBean = OffLineSelectionsBean()
        getRefreshController().refreshBegin()
    }

    /**
     * The title count comes from presenter.getNumber, called with the active sort bean's id and
     * tab type. When there is no sort bean, the call becomes getNumber("-1", TAB_SORT_CUSTOM), and
     * the result is shown inside the title's brackets.
     */
    override fun updateTitle() {
        val activity = activity ?: return
        val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
        val sortBean: SortBean? =
            if (TAB_SORT_TEXTBOOK == sortManagerSelector?.mCurrentTabSortEnum) sortManagerSelector.sortBeanWithTextbook else sortManagerSelector?.sortBean
        var tabSortEnum = sortBean?.tabSortType
        if (tabSortEnum == null) {
            tabSortEnum = TabSortEnum.TAB_SORT_CUSTOM
        }
        val title = "线下错题（" + presenter.getNumber(
            sortBean?.id ?: "-1", tabSortEnum
        ) + "）"
        val tvOffLineWrong = rootView?.findViewById<FontTextView>(R.id.tv_offline_wrong)
        tvOffLineWrong?.text = title
    }

    /**
     * Applies the select-all checkbox state to every selectable row. With no selectable rows, a
     * toast is shown only when the user tried to select; updateSelectAll still runs so the
     * checkbox falls back to unchecked.
     */
    private fun selectAllQuestions(isAllChecked: Boolean) {
        val canSelectList = getCanSelectList()
        if (canSelectList.isEmpty()) {
            if (isAllChecked) {
                toast("暂无可选的题目")
            }
            updateSelectAll()
            return
        }
        canSelectList.onEach {
            it.isChecked = isAllChecked
        }
        mAdapter?.notifyDataSetChanged()
        updateSelectAll()
    }

    /**
     * Only rows with isCanChecked take part in selection. A null adapter list gives an empty
     * result.
     */
    private fun getCanSelectList(): List<OffLineQuestion> {
        val list = mAdapter?.list ?: ArrayList()
        return list.filter { it.isCanChecked }
    }

    private fun getSelectList(): List<OffLineQuestion> {
        return getCanSelectList().filter { it.isChecked }
    }

    /**
     * Derives the whole bar from the selection. For example, with 3 selectable rows and 2 checked,
     * the checkbox is unchecked, every action is enabled, the count shows "2" and the label is
     * blank. With 3 of 3 checked, the checkbox is checked with the cancel text. With 0 checked,
     * everything is disabled.
     */
    private fun updateSelectAll() {
        val listAll = getCanSelectList()
        val selectSize = listAll.count { it.isChecked }
        // True as soon as one selectable row is checked, not merely when rows exist.
        val haveCanSelect = selectSize > 0
        //所有选择框
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked =
            haveCanSelect && selectSize == listAll.size
        //导出
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = haveCanSelect
        //移动到
        rootView?.findViewById<CardView>(R.id.layout_move_to)?.isEnabled = haveCanSelect
        //批量标签
        rootView?.findViewById<TextView>(R.id.tv_change_collect_type)?.isEnabled = haveCanSelect
        //关联目录
        rootView?.findViewById<CardView>(R.id.cvLinkToDirectory)?.isEnabled = haveCanSelect
        rootView?.findViewById<TextView>(R.id.tvLinkToDirectory)?.isEnabled = haveCanSelect
        //删除
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = haveCanSelect
        rootView?.findViewById<TextView>(R.id.tv_delete)?.isEnabled = haveCanSelect

        rootView?.findViewById<FontTextView>(R.id.tv_question_selected_count)?.text =
            selectSize.toString()
        // Partial selection blanks the checkbox label and uses the prefix and suffix without
        // brackets, then returns early.
        if (haveCanSelect) {
            val isAll =
                rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked ?: false
            if (!isAll) {
                rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.text = ""
                rootView?.findViewById<TextView>(R.id.tv_selected_count_prefix)?.text = ("已选")
                rootView?.findViewById<TextView>(R.id.tv_selected_count_suffix)?.text = ("题")
                return
            }
        }
        // Reached when no rows or all rows are checked. The label reflects the checkbox, and the
        // bracketed prefix and suffix are used.
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.let {
            it.text = if (it.isChecked) getString(R.string.cancel_selected_all) else getString(
                R.string.selected_all
            )
        }
        rootView?.findViewById<TextView>(R.id.tv_selected_count_prefix)?.text = ("（已选")
        rootView?.findViewById<TextView>(R.id.tv_selected_count_suffix)?.text = ("题）")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            AppR.id.tv_offline_wrong -> {
                (activity as CollectedWrongQuestionActivity).showChooseModeDialog(v, 1)
            }
            AppR.id.iv_filter -> rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)
                ?.openDrawer(GravityCompat.END)
            // Export mode opens only for subscribed users; the check shows its own toast
            // otherwise.
            AppR.id.iv_dao_chu -> {
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    switchListManage(true)
                }
            }
            AppR.id.iv_edit -> {
                switchListManage(false)
            }
            AppR.id.cb_select_all_status -> {
                // A click listener runs after the checkbox has toggled, so isChecked is already
                // the state the user asked for.
                val isSelectAll =
                    rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked ?: false
                selectAllQuestions(isSelectAll)
            }
            AppR.id.layout_move_to -> {
                showUpdateCollectTypeDialog()
            }
            AppR.id.layout_manage_delete -> {
                showDeleteDialog()
            }
            AppR.id.iv_take_photo -> {
                takePhoto()
            }
            AppR.id.layout_manage_export -> {
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    layoutManagerExport()
                }
            }
        }

    }

    /**
     * needRefresh is set before any check, so the next onResume reloads even if the flow stops at
     * a dialog. If the user is subscribed, a null todayPhoto shows the restriction dialog and 0
     * shows the used-up dialog. Any other value asks the presenter for the user's degree.
     */
    private fun takePhoto() {
        needRefresh = true
        val activity = activity ?: return
        val todayPhoto = UserDegreeManager.get().todayPhoto
        if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowDialog(activity)) {
            if (todayPhoto == null) {
                DialogHelp.showTakePhotoHintDialog(activity, "诚拍分过低，已被限制线下拍照功能使用，请联系学校运营老师解禁。")
            } else if (todayPhoto == 0) {
                DialogHelp.showTakePhotoHintDialog(activity, "今日次数已用完，合理规范使用线下录题功能可增加次数。")
            } else {
                presenter?.getUserDegree()
            }
        }
    }

    /**
     * Consumes needRefresh so returning from the camera or the textbook chooser reloads the list
     * only once.
     */
    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            getRefreshController().refreshBegin()
            needRefresh = false
        }
    }

    /**
     * Turns each selected row into one ExportInfo holding its updateOfflineUrl as the only
     * picture, its id and a mastery label. It then opens the export preview for the fragment's
     * subject and clears the selection. If nothing is selected, only a toast is shown.
     */
    private fun layoutManagerExport() {
        val exportInfoList: MutableList<ExportInfo> = ArrayList()
        val selectList = getSelectList()
        for (question in selectList) {
            val exportTypes = "掌握程度-" + CommonUtils.formatMastery(question.masteryId)
            val questionId = question.questionId
            val pics: MutableList<String?> =
                arrayListOf(question.updateOfflineUrl)
            val exportInfo = ExportInfo(
                pics, questionId,
                null,
                exportTypes
            )
            exportInfoList.add(exportInfo)
        }
        if (exportInfoList.isEmpty()) {
            showToast("请选择要导出的题目")
            return
        }
        val exportInfoBean = ExportInfoBean()
        exportInfoBean.exportFormat = "4"
        exportInfoBean.exportWay = 1
        exportInfoBean.subjectName = DictionaryHelper.querySubjectById(
            subjectId
        ).name
        exportInfoBean.subjectId = subjectId
        exportInfoBean.exportInfoList = exportInfoList
        AppRouter.nextExportPreview(context, exportInfoBean)
        clearManageCheckStatus()
    }

    /**
     * Collects the textbook position fields of every checked row in the adapter list and opens the
     * textbook chooser for this subject with them.
     */
    private fun showLinkToDirectory() {
        val activity = activity ?: return
        val listAll = mAdapter?.list ?: return
        val topicCatalogList = ArrayList<TopicCatalogBean>()
        listAll.filter { it.isChecked }.forEach {
            topicCatalogList.add(
                TopicCatalogBean(
                    it.questionId,
                    it.subjectId,
                    it.grade,
                    it.textBookVersion,
                    it.bookId,
                    it.catalogId
                )
            )
        }
        TextbookCatalogHelper.toChooseTextbookView(
            activity,
            TextbookCatalogBean(subjectId, 1, topicCatalogList)
        )
    }

    /**
     * Opens the shared tag dialog, preset from the checked rows, with the subject picker shown and
     * the review option hidden. Nothing happens when no row is checked.
     */
    private fun showUpdateCollectTypeDialog() {
        val activity = activity ?: return
        val list = mAdapter?.list ?: return
        val selectedQuestions = list.filter { it.isChecked }
        if (selectedQuestions.isEmpty()) return

        val cacheTagBean = createCacheTagBean(selectedQuestions)
        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }

        tagDialogFragment?.isShowSubject = true
        tagDialogFragment?.cacheTagBean = cacheTagBean
        tagDialogFragment?.showAddReview = false
        // The callback captures the selection as it was when the dialog opened, and sends those
        // rows with the chosen tags to the presenter.
        tagDialogFragment?.submitCallBack = {
            tagDialogFragment?.dismiss()
            presenter?.updateCategoryType(
                selectedQuestions, it
            )
        }

        tagDialogFragment?.setSubjectId(subjectId)
            ?.show(activity.supportFragmentManager)
    }

    /**
     * Requires a non-empty list, since the subject, mastery and wrong reasons are taken from the
     * first question. Rows are grouped by their first category id, and null or empty ids are
     * dropped. sortId is preset only when exactly one category remains: ids A, A and none give A,
     * while A and B give no preset.
     */
    private fun createCacheTagBean(selectedQuestions: List<OffLineQuestion>): CacheTagBean {
        val cacheTagBean = CacheTagBean()
        cacheTagBean.subjectId = selectedQuestions[0].subjectId
        var categoryIds: MutableMap<String?, MutableList<OffLineQuestion>> =
            LinkedHashMap()

        val it1 = selectedQuestions.iterator()
        while (it1.hasNext()) {
            val question = it1.next()
            val categoryId: String? = question.categoryIdList?.getOrNull(0)
            var list = categoryIds[categoryId]
            if (list == null) {
                list = ArrayList()
                categoryIds[categoryId] = list
            }
            list.add(question)
        }
        categoryIds = categoryIds.filter { it.key.isNullOrEmpty().not() }.toMutableMap()
        if (categoryIds.keys.size == 1) {
            // the only category shared by the categorized questions
            cacheTagBean.sortId = categoryIds.keys.first().orEmpty()
        }
        cacheTagBean.mastery = selectedQuestions[0].masteryId
        cacheTagBean.wrongReasonList = selectedQuestions[0].wrongLabelList
        return cacheTagBean
    }

    private fun switchListManage(isExportModel: Boolean) {
        val adapter = mAdapter ?: return

        if (adapter is OffLineQuestionAdapter) {
            val adapterTemp: OffLineQuestionAdapter? = adapter
            // Manage mode turns on whenever the requested mode differs from lastModel; otherwise
            // it toggles. For example, in export mode with manage on, pressing edit keeps it on
            // and swaps the bar, while pressing export again turns it off.
            adapterTemp?.setInManageMode(lastModel != isExportModel || !adapter.inManageMode)
            val inManageMode = adapterTemp?.inManageMode ?: return

            lastModel = isExportModel

            showBottomManageLayout(inManageMode, isExportModel)
        } else if ((adapter as Any) is CollectedQuestionStaggerAdapter) {
            val adapterTemp: CollectedQuestionStaggerAdapter? =
                (adapter as Any) as CollectedQuestionStaggerAdapter
            adapterTemp?.inManageMode = lastModel != isExportModel || adapterTemp?.inManageMode != true
            val inManageMode = adapterTemp?.inManageMode ?: return

            lastModel = isExportModel
            showBottomManageLayout(inManageMode, isExportModel)
        }
    }

    /**
     * Export mode shows only the export card, and edit mode shows delete, move and link. INVISIBLE
     * keeps each card's space in the row. The photo button is removed in manage mode, and
     * checkState then hides its label. The bar stays VISIBLE and is slid by its own height over
     * 200 ms, up into view or down out of view.
     */
    private fun showBottomManageLayout(inManageMode: Boolean, isExportModel: Boolean) {
        rootView?.findViewById<View>(R.id.layout_bottom_manage)?.visibility = View.VISIBLE

        if (isExportModel) {
            rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.visibility = View.INVISIBLE
            rootView?.findViewById<CardView>(R.id.layout_move_to)?.visibility = View.INVISIBLE
            rootView?.findViewById<CardView>(R.id.cvLinkToDirectory)?.visibility = View.INVISIBLE
            rootView?.findViewById<CardView>(R.id.layout_manage_export)?.visibility = View.VISIBLE
        } else {
            rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView>(R.id.layout_move_to)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView>(R.id.cvLinkToDirectory)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView>(R.id.layout_manage_export)?.visibility = View.INVISIBLE
        }
        rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.visibility =
            if (inManageMode) View.GONE else View.VISIBLE
        checkState()

        rootView?.findViewById<View>(R.id.layout_bottom_manage)?.apply {
            if (inManageMode) {
                ObjectAnimator.ofFloat(this, "translationY", height.toFloat(), 0f)
                    .setDuration(200L).start()
            } else {
                ObjectAnimator.ofFloat(this, "translationY", 0f, height.toFloat())
                    .setDuration(200L).start()
            }
        }
    }

    /**
     * The confirm message counts the checked rows. The same list captured here is what the
     * presenter deletes on confirm.
     */
    private fun showDeleteDialog() {
        val list = mAdapter?.list ?: return
        val selectedQuestions = list.filter { it.isChecked }
        val message = "确认删除已选中的" + selectedQuestions.size + "道题目吗？"
        activity?.apply {
            CommonDialog.showDeleteStyleDialog(
                this,
                "题目删除",
                message,
                object : DialogCallback() {
                    override fun onConfirm() {
                        presenter.deleteCollectQuestions(selectedQuestions)
                    }
                })
        }

    }

    /**
     * Unchecks select-all, shows a count of 0 and disables every action. If manage mode is on,
     * calling switchListManage with the same lastModel toggles it off and hides the bar.
     */
    private fun resetBottomManageLayout() {
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked = false
        rootView?.findViewById<FontTextView>(R.id.tv_question_selected_count)?.text = "0"

        rootView?.findViewById<CardView>(R.id.layout_move_to)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_change_collect_type)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.cvLinkToDirectory)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tvLinkToDirectory)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_delete)?.isEnabled = false
        val adapter = mAdapter ?: return
        if (adapter.inManageMode) {
            switchListManage(lastModel)
        }
    }

    /**
     * Every loaded row with the event's questionId gets the new lastRepeatLearnTime, and only that
     * row is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateReview(event: UpdateOfflineQesReviewState) {
        mAdapter?.apply {
            list?.forEachIndexed { i: Int, any: Any ->
                val question = any as OffLineQuestion
                if (question.questionId == event.questionId) {
                    question.lastRepeatLearnTime = event.lastRepeatLearnTime
                    mAdapter?.notifyItemChanged(i)
                }
            }
        }
    }

    /**
     * "EVENT_OFFLINE_QUESTION" reloads the list and re-evaluates the photo label.
     * "EVENT_CLASSIFY_UPDATE" acts only when its data is a ClassifyEventMsg with status 3; it then
     * reloads and asks the host to refresh its catalog or category list. Other actions are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(eventMsg: EventMsg) {
        when (eventMsg.action) {
            "EVENT_OFFLINE_QUESTION" -> {
                refreshBegin()
                checkState()
            }
            "EVENT_CLASSIFY_UPDATE" -> {
                val clUpdate = eventMsg.data as? ClassifyEventMsg ?: return
                if (clUpdate.status == 3) {
                    refreshBegin()
                    val activity = activity
                    if (activity is CollectedWrongQuestionActivity) {
                        val sortManagerSelector = CollectedWrongQuestionActivity.getSortManagerSelector(activity)
                        val mCurrentTabSortEnum = sortManagerSelector?.mCurrentTabSortEnum
                        if (TAB_SORT_TEXTBOOK == mCurrentTabSortEnum) {
                            activity.updateTextbookCatalogList()
                        } else {
                            activity.updateCategoryList()
                        }
                    }
                }
            }
        }

    }

    /**
     * The reload is deferred to onResume through needRefresh, and the host's sort selector is told
     * to reload its textbook data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseTextbookEvent(event: ChooseTextbookEvent) {
        needRefresh = true
        activity?.let {
            CollectedWrongQuestionActivity.getSortManagerSelector(it)?.setReloadTextbookData(true)
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_offline_wrong_question
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Reports whether the END-side filter drawer is open. It gives false when the view or the
     * drawer is absent.
     */
    override fun isOpenOfRight(): Boolean {
        return rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)
            ?.isDrawerOpen(GravityCompat.END) ?: false
    }

    /**
     * Only while the photo button is visible: a non-empty stored subject id list marks the button
     * selected and shows txt_num with a fixed text, and customers then have the label hidden
     * again. When the button is not visible, the label is always hidden.
     */
    private fun checkState() {
        if (rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.visibility == View.VISIBLE) {
            val validPhonesList = MmkvUtils.getSubjectIdList()
            if (!validPhonesList.isNullOrEmpty()) {
                rootView?.findViewById<PressEffectImageView>(R.id.iv_take_photo)?.isSelected = true
                MmkvUtils.getSubjectIdList()
                rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.visibility = View.VISIBLE
                rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.text = "100次"
            }
            if (isCustomer) rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.visibility = View.GONE
        } else rootView?.findViewById<FontAdjustTextView>(R.id.txt_num)?.visibility = View.GONE
    }
}
