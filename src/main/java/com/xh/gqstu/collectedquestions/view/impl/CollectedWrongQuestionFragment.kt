/*
 * Shows a paged list of the student's collected wrong questions, either as a single-column tiled
 * list or as a two-column staggered grid, with a filter drawer and a bottom bar for batch actions
 * (move, link to textbook directory, add to review, delete, export). Each refresh reads the
 * current sort from the host activity and the filter selection from the selector, and hands both
 * to the presenter. The presenter then answers through the view callbacks such as refreshComplete,
 * refreshStaggerDataList and deleteQuestionView. The isChecked flag on each list item is the
 * single source of selection; updateSelectAll turns those flags into the bar's enabled states and
 * counts. EventBus messages from other screens trigger full refreshes or mark the presenter for a
 * later reload.
 */
package com.xh.gqstu.collectedquestions.view.impl

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.IListAdapter
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.BaseRefreshRecyclerListFragment
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.android.view.FontTextView
import com.xh.common.bean.EventMsg
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.ClassifyEventMsg
import com.xh.common.networkapi.request.ExportInfo
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.common.utils.OnClickHelper
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.AccessoryPlayer
import com.xh.common.widget.CollectedEmptyView
import com.xh.common.widget.CommonDialog
import com.xh.common.widget.DialogCallback
import com.xh.common.wrong.WrongDialogFragment
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.adapter.CollectedQuestionStaggerAdapter
import com.xh.gqstu.collectedquestions.adapter.CollectedQuestionsTiledAdapter
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.collectedquestions.presenter.CollectedWrongQuestionPresenter
import com.xh.gqstu.collectedquestions.view.BatchUpdateCollectTypeDialog
import com.xh.gqstu.collectedquestions.view.ICollectedWrongQuestionsView
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfStagger
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity.Companion.getSortManagerSelector
import com.xh.gqstu.exported.dialog.ExportModelDialogFragment
import com.xh.gqstu.main.view.condition.SelectionsCallback
import com.xh.gqstu.main.view.condition.WrongBookSelector
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.gqstu.questiondetail.ui.impl.QuestionDetailActivity
import com.xh.gqstu.questionview.look.LookQuestionActivity
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.JoinRepeatLearnRequest
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.bean.TopicCatalogBean
import com.xh.questiontype.bean.QTQuestion
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements both the presenter-facing view interface and the host activity's sort-manager
 * callbacks. It is also the one click listener for the toolbar icons and bottom-bar cards
 * registered in initView.
 */
class CollectedWrongQuestionFragment : BaseRefreshRecyclerListFragment<CollectedQuestionBean, CollectedWrongQuestionPresenter>(), ICollectedWrongQuestionsView,
    CollectedWrongQuestionActivity.ISortManager, View.OnClickListener {
    /**
     * The adapter currently attached. setDisplayMode replaces it with either a tiled or a
     * staggered adapter, so code that needs manage-mode state must check the concrete type. Its
     * list is read by every batch action.
     */
    private var mAdapter: BaseLoadMoreRecyclerViewAdapter<CollectedQuestionBean>? = null
    /**
     * Created on the first showPlayer call and reused afterwards; onStop closes it.
     */
    private var mPlayer: AccessoryPlayer? = null
    /**
     * Stays null until initFilter runs, so a refresh before that passes a null selection to the
     * presenter.
     */
    var wrongBookSelector: WrongBookSelector? = null
    /**
     * True when the bottom bar was last opened for export, false when it was last opened for
     * editing. switchListManage compares the requested mode with it to decide whether manage mode
     * stays on or toggles off.
     */
    private var lastModel = false
    /**
     * Lets the first onResume pass without calling updateCollectQuestions, so the initial load is
     * not repeated; every later resume refreshes the collected questions.
     */
    private var initialed = false

    override fun initPresenter(): CollectedWrongQuestionPresenter {
        return CollectedWrongQuestionPresenter(arguments)
    }

    override fun initView() {
        super.initView()
        TextViewAdaptationUtil.setIsNewVersion(true)
        // The select-all box has two listeners. The click listener (onClick) changes item
        // selection, while the checked-change listener only relabels the box. Programmatic
        // isChecked writes in updateSelectAll and resetBottomManageLayout therefore update the
        // label without touching any item.
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.setOnClickListener(this)
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)
            ?.setOnCheckedChangeListener { buttonView, isChecked ->
                rootView.findViewById<CheckBox>(R.id.cb_select_all_status).text =
                    if (isChecked) getString(R.string.cancel_selected_all) else getString(R.string.selected_all)
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)

            }
        // The batch actions start disabled; updateSelectAll enables them once at least one item is
        // checked.
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_move_to)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_move_to)?.setOnClickListener(this)
        // This card uses shakeClickNoMsg instead of the shared onClick. Setting isEnabled to false
        // keeps it inert until items are selected.
        rootView?.findViewById<CardView>(R.id.cvLinkToDirectory)?.run {
            isEnabled = false
            shakeClickNoMsg {
                showLinkToDirectory()
            }
        }
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_switch_list_mode)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_filter)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_edit)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.iv_dao_chu)?.setOnClickListener(this)
        rootView?.findViewById<CardView>(R.id.layout_manage_export)?.setOnClickListener(this)
        rootView?.findViewById<CardView>(R.id.layout_add_review)?.setOnClickListener(this)
        // The online-wrong label is clickable only when MmkvUtils reports offline-question mode;
        // otherwise it loses its compound drawables and gets no listener.
        if (MmkvUtils.isOfflineQuestion()) {
            rootView?.findViewById<FontTextView>(R.id.tv_online_wrong)?.setOnClickListener(this)
        } else {
            rootView?.findViewById<FontTextView>(R.id.tv_online_wrong)?.setCompoundDrawables(null, null, null, null)
        }
        // With itemAnimator set to null, notifyItemChanged calls redraw rows without change
        // animations. The scroll listener pauses Glide requests while the list moves and resumes
        // them when it becomes idle, skipping both while the activity is finishing.
        refreshController.contentView.run {
            itemAnimator = null
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (activity?.isFinishing == true) return
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Glide.with(requireActivity()).resumeRequests()
                    } else {
                        Glide.with(requireActivity()).pauseRequests()
                    }
                }
            })
        }
        refreshController.setEmptyView(CollectedEmptyView(activity as Context))
        // Both adapter classes are registered so that load-more paging works in either display
        // mode.
        refreshController.registerAdapterLoadMore(CollectedQuestionStaggerAdapter::class.java, true)
        refreshController.registerAdapterLoadMore(CollectedQuestionsTiledAdapter::class.java, true)
        presenter.init()
        // Runs on every pull-to-refresh or refreshBegin. On the textbook tab the sort is
        // sortBeanWithTextbook, on any other tab it is sortBean. The sort and the current filter
        // selection are pushed into the presenter before onRefresh receives the listener's
        // argument.
        setOnRefreshPageListener {
            val activity = activity ?: return@setOnRefreshPageListener
            val sortManagerSelector = getSortManagerSelector(activity)
            val sort = if (sortManagerSelector?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
                sortManagerSelector?.sortBeanWithTextbook
            } else {
                sortManagerSelector?.sortBean
            }
            presenter.updateSelectionBean(wrongBookSelector?.selectionsBean, sort)
            presenter.onRefresh(it)
        }
    }
    /**
     * Chooses the sort the same way as the refresh listener. When there is no selector or no sort,
     * it falls back to id "-1" and TAB_SORT_CUSTOM, so the count comes from
     * presenter.getNumber("-1", TAB_SORT_CUSTOM).
     */
    override fun updateTitle() {
        val activity = activity ?: return
        val sortManagerSelector = getSortManagerSelector(activity)
        val sort = if (sortManagerSelector?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
            sortManagerSelector?.sortBeanWithTextbook
        } else {
            sortManagerSelector?.sortBean
        }
        val tabSortEnum = sort?.tabSortType ?: TabSortEnum.TAB_SORT_CUSTOM
        val number = presenter.getNumber(sort?.id ?: "-1", tabSortEnum)
        rootView?.findViewById<FontTextView>(R.id.tv_online_wrong)?.text = "线上错题（$number）"
    }

    /**
     * Builds the filter selector inside the drawer. Finishing a selection starts a refresh, which
     * reads the new selection, and closes the drawer; cancelling only closes it. Locking the
     * drawer closed stops swipe gestures, so only the iv_filter click opens it programmatically.
     */
    override fun initFilter(subjectId: Int) {
        activity ?: return
        val layout = rootView.findViewById<LinearLayout>(R.id.layout_drawer_content_filter)
        wrongBookSelector = WrongBookSelector(subjectId, requireActivity(), layout, object : SelectionsCallback<SelectionsBean>{
            override fun onFinish(t: SelectionsBean) {
                refreshController.refreshBegin()
                rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawers()
            }

            override fun onSaveBeforeFinish(t: SelectionsBean) {
            }

            override fun onCancel() {
                rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawers()
            }

            override fun onLoading(loading: Boolean) {
            }

        })
        rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun setMainTitle(subjectName: String?) {
        var title =  getString(R.string.wrong_question_book)
        // For a subject name "X" the title becomes the base string followed by "（X）"; a null or
        // empty name leaves the base title alone.
        title = StringBuilder().append(title).append(if (subjectName.isNullOrEmpty()) "" else  "（$subjectName）").toString()
        setTitle(title)
    }

    override fun createAdapter(): IListAdapter<CollectedQuestionBean> {
        // The tiled adapter is the default until setDisplayMode installs the chosen mode.
        mAdapter = CollectedQuestionsTiledAdapter(context)
        return mAdapter as IListAdapter<CollectedQuestionBean>
    }
    override fun layoutId(): Int {
        return R.layout.fragment_collected_wrong_question
    }

    override fun onResume() {
        super.onResume()
        if (!initialed) {
            initialed = true
            return
        }
        presenter.updateCollectQuestions()
    }

    override fun initListener() {
        super.initListener()
        // The listener is bound to the current adapter instance, so setDisplayMode calls
        // initListener again after each swap. Items whose isCheckDetailEnable is false ignore
        // child clicks. An exception, for example from a position no longer in the list, is
        // printed and swallowed.
        mAdapter?.setOnItemChildViewClickListener { _, position, action, obj ->
            try {
               val bean = mAdapter?.list?.get(position) ?: return@setOnItemChildViewClickListener
                if (!bean.isCheckDetailEnable) return@setOnItemChildViewClickListener
                onChildItemClick(action, position, bean, obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Dispatches on the adapter's action code: 1 cancel, 2 micro lecture, 3 listening audio, 4
     * detail page, 6 new-question page, 7 wrong-question dialog, 9 selection changed, 10 redo, 11
     * recommendation. Codes 2 and 10 require an active subscription. Any other code does nothing.
     */
    private fun onChildItemClick(action: Int, position: Int, collectedQuestionBean: CollectedQuestionBean, obj: Any? = null) {
        when (action) {
            1 -> {
                presenter.cancelOperation(position, collectedQuestionBean)
            }
            2 -> {
                val activity = activity ?: return
                val questionId = collectedQuestionBean.questionId
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    MicroLectureDialogFragment.newInstance(questionId).show(activity.supportFragmentManager)
                }
            }
            3 -> {
                presenter.onListeningClick(collectedQuestionBean.fileListeningUrl)
            }
            4 -> {
                startQuestionDetailActivity(position)
            }
            6 -> {
                startNewQuestionActivity(collectedQuestionBean)
            }
            7 -> {
                val activity = activity ?: return
                val currentQuestionId = collectedQuestionBean.questionId
                WrongDialogFragment.newInstance(currentQuestionId).show(activity.supportFragmentManager)
            }
            9 -> {
                updateSelectAll()
            }
            10 -> {
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    presenter.getAnswerQuestionStartParams(position, mAdapter?.list)
                }
            }
            11 -> {
                // The progress indicator is hidden in both onSuccess and onError. The question id
                // comes from the bean's collectQuestion when obj is null; otherwise obj must be a
                // QTQuestion. The subjectId!! call throws if the presenter has no subject.
                showProgress()
                val subjectId = presenter.subjectId
                var currentQuestionId: String? = null
                if (obj == null) {
                    currentQuestionId = collectedQuestionBean.collectQuestion?.questionId
                } else {
                    currentQuestionId = (obj as QTQuestion).qtQuestionEntity.questionContent.questionId
                }
                NetworkApiFactoryImpl.getInstance().commonApi.recommend(subjectId!!, currentQuestionId, object : AbstractOnApiListener<RecommendResponse>(){
                    override fun onSuccess(data: RecommendResponse) {
                        hideProgress()
                        val questionIds = data.questionIds
                        // A null or empty id list ends in a toast instead of navigation.
                        if (questionIds == null || questionIds.size == 0) {
                            showToast("没有更多了")
                        } else {
                            AppRouter.nextRecommendDoQuestion(context, data, subjectId, currentQuestionId)
                        }
                    }

                    override fun onError(bean: RequestFailBean?) {
                        hideProgress()
                        httpFailed(bean)
                    }

                })

            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // This cast assumes the host is always CollectedWrongQuestionActivity.
            R.id.tv_online_wrong -> {
                (activity as CollectedWrongQuestionActivity).showChooseModeDialog(v)
            }
            R.id.iv_switch_list_mode -> {
                switchDisplayMode()
            }
            R.id.iv_filter -> {
                rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(Gravity.END)
            }
            R.id.iv_edit -> {
                // Edit mode is passed as false; the export icon below passes true. Both go through
                // the toggle logic in switchListManage.
                switchListManage(false)
            }
            R.id.cb_select_all_status -> {
                // By the time onClick runs, the box has already toggled, so isChecked is the new
                // requested state.
                val isChecked = rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked
                selectAllQuestions(isChecked ?: false)
            }
            R.id.layout_move_to -> {
                showUpdateCollectTypeDialog()
            }
            R.id.layout_manage_delete -> {
                showDeleteDialog()
            }
            R.id.iv_dao_chu -> {
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    switchListManage(true)
                }
            }
            R.id.layout_manage_export -> {
                if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                    layoutManagerExport()
                }
            }
            R.id.layout_add_review -> {
                // Builds one request for each checked item that has a collectQuestion. The
                // completion callback clears selection and reloads the collected questions.
                val datas = mAdapter?.list ?: return
                val joinList = ArrayList<JoinRepeatLearnRequest>()
                for (itemData in datas) {
                    if (itemData.isChecked && itemData.collectQuestion != null) {
                        val questionId = itemData.collectQuestion!!.questionId
                        val subjectId = itemData.collectQuestion!!.subjectId
                        joinList.add(JoinRepeatLearnRequest(0, null, questionId, subjectId))
                    }
                }
                AddReviewModel.addReviewBatch(joinList) {
                    clearManageCheckStatus()
                    presenter.updateCollectQuestions()
                }
            }
        }
    }
    /**
     * Collects the checked items that have a collectQuestion into parallel export lists. The
     * ExportInfo is added before the first QTQuestion is looked up. An item with no QTQuestion
     * therefore still counts as exported but adds nothing to qtQuestionList.
     */
    private fun layoutManagerExport() {
        val activity = activity ?: return
        val datas = mAdapter?.list ?: return
        val exportInfoList = ArrayList<ExportInfo>()
        val qtQuestionList = ArrayList<QTQuestion>()
        for (itemData in datas) {
            if (itemData.isChecked && itemData.collectQuestion != null) {
                val collectQuestion = itemData.collectQuestion
                val scene = collectQuestion?.scene
                // scene 2: question-boat study app, scene 1: cloud homework
                var source  =if (scene == 2) {
                    "来源:学海题舟"
                } else {
                    if (scene == 1) "来源:云作业" else ""
                }
                exportInfoList?.add(ExportInfo(questionId = itemData.collectQuestion?.questionId, questionSource = source))
                qtQuestionList?.add(itemData.qtQuestionList?.get(0) ?: continue)
            }
        }
        // With nothing selected, a toast is shown and no dialog opens.
        if (exportInfoList.size <= 0) {
            showToast("请选择要导出的题目")
            return
        }
        val exportModelDialogFragment = ExportModelDialogFragment()
        // Subject id and name are set on the dialog only when the presenter has a subject.
        presenter.subjectId?.apply {
            exportModelDialogFragment.subjectId = this
            exportModelDialogFragment.subjectName = DictionaryHelper.querySubjectById(this).name
        }
        exportModelDialogFragment.exportInfoList = exportInfoList
        exportModelDialogFragment.qtQuestionList = qtQuestionList
        exportModelDialogFragment.onOkClickListener = object: ExportModelDialogFragment.OnOkClickListener{
            // Confirming the export clears the selection and closes manage mode.
            override fun onOkClick() {
                clearManageCheckStatus()
            }

        }
        exportModelDialogFragment.show(activity.supportFragmentManager)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(eventMsg: EventMsg) {
        when (eventMsg.action) {
            "EVENT_BATCH_DELETE_COLLECT_QUESTIONS" -> {
                refreshData()
            }
            "EVENT_COLLECT_UPDATE" -> {
                presenter.setReload(true)
            }
            "EVENT_BATCH_MODIFY_COLLECT_TYPE" -> {
                clearManageCheckStatus()
                if (activity is CollectedWrongQuestionActivity) {
                    val act = activity as CollectedWrongQuestionActivity
                    // On the textbook tab both the list and the textbook catalog refresh.
                    // Otherwise the list refreshes only when the current sort id is not "-1", but
                    // the category list is always updated.
                    if (getSortManagerSelector(act)?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
                        refreshData()
                        act.updateTextbookCatalogList()
                    } else {
                        val sortBean = getSortManagerSelector(act)?.sortBean
                        if (sortBean?.id != "-1") {
                            refreshData()
                        }
                        act.updateCategoryList()
                    }
                }
            }
            "EVENT_CLASSIFY_UPDATE" -> eventMsg.data.takeIf {
                eventMsg.data is ClassifyEventMsg
            }.let {
                (it as? ClassifyEventMsg)?.takeIf {
                    it.status == 3
                }?.let {
                    refreshData()
                }
            }
            "EVENT_ACTION_QUESTION_CHANGED" -> {
                refreshBegin()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseTextbookEvent(event: ChooseTextbookEvent) {
        // Marks both the presenter and the activity's sort selector for reload; nothing is fetched
        // here.
        presenter?.setReload(true)
        activity?.apply {
            getSortManagerSelector(this)?.setReloadTextbookData(true)
        }
    }

    /**
     * Resets the bar first, which also leaves manage mode if it is active, and then clears every
     * item's flag. It does not notify the adapter itself.
     */
    private fun clearManageCheckStatus() {
        resetBottomManageLayout()
        val datas = mAdapter?.list ?: return
        for (itemData in datas) {
            itemData.isChecked = false
        }
    }

    /**
     * Counts the checked items. allChecked requires the count to equal the number of items whose
     * isCheckDetailEnable is true: with 5 items, 4 enabled and 4 checked, it is true. With no
     * checked items, everything is disabled and the count shows 0.
     */
    private fun updateSelectAll() {
        val datas = mAdapter?.list ?: ArrayList()
        var checkcount = datas.filter {
            it.isChecked
        }.size
        var hasCheckedItem = checkcount > 0
        var allChecked = hasCheckedItem && checkcount == isCheckListSize()
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked = allChecked
        rootView?.findViewById<CardView>(R.id.layout_move_to)?.isEnabled = hasCheckedItem
        rootView?.findViewById<TextView>(R.id.tv_change_collect_type)?.isEnabled = hasCheckedItem
        rootView?.findViewById<CardView>(R.id.cvLinkToDirectory)?.isEnabled = hasCheckedItem
        rootView?.findViewById<TextView>(R.id.tvLinkToDirectory)?.isEnabled = hasCheckedItem
        rootView?.findViewById<CardView>(R.id.layout_add_review)?.isEnabled = hasCheckedItem
        rootView?.findViewById<TextView>(R.id.tv_add_review_batch)?.isEnabled = hasCheckedItem
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = hasCheckedItem
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = hasCheckedItem
        rootView?.findViewById<TextView>(R.id.tv_delete)?.isEnabled = hasCheckedItem
        rootView?.findViewById<FontTextView>(R.id.tv_question_selected_count)?.text = checkcount.toString()
        // In a partial selection the box text is cleared and the count reads without parentheses.
        // When all or none are checked, the box shows select-all or cancel-all and the count is
        // wrapped in parentheses.
        if (hasCheckedItem && rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked != true) {
            rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.text = ""
            rootView?.findViewById<TextView>(R.id.tv_selected_count_prefix)?.text = "已选"
            rootView?.findViewById<TextView>(R.id.tv_selected_count_suffix)?.text = "题"
        } else {
            rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.let {
                it.text = if (it.isChecked) getString(R.string.cancel_selected_all) else getString(R.string.selected_all)
            }
            rootView?.findViewById<TextView>(R.id.tv_selected_count_prefix)?.text = "(已选"
            rootView?.findViewById<TextView>(R.id.tv_selected_count_suffix)?.text = "题)"
        }
    }

    /**
     * Only items with isCheckDetailEnable are changed, matching the total that updateSelectAll
     * compares against. The payload 0 lets adapters rebind rows without a full redraw. An empty or
     * missing list only resyncs the bar.
     */
    private fun selectAllQuestions(isChecked: Boolean) {
        val datas = mAdapter?.list
        if (datas == null || datas.isEmpty()) {
            updateSelectAll()
            return
        }
        for (itemData in datas) {
            if (itemData.isCheckDetailEnable) {
                itemData.isChecked = isChecked
            }
        }
        mAdapter?.notifyItemRangeChanged(0, mAdapter!!.itemCount, 0)
        updateSelectAll()
    }

    private fun isCheckListSize(): Int {
        return  mAdapter?.list?.filter {
            it.isCheckDetailEnable
        }?.size ?: 0
    }

    private fun startNewQuestionActivity(collectedQuestionBean: CollectedQuestionBean) {
        // Does nothing when the item has no newQuestionId.
        val currentQuestionId = collectedQuestionBean.newQuestionId ?: return
        val intent = Intent(activity, LookQuestionActivity::class.java)
        intent.putExtra("KEY_QUESTION_ID", currentQuestionId)
        startActivity(intent)
    }

    /**
     * 开始题目详情
     */
    private fun startQuestionDetailActivity(position: Int) {
        // The detail page gets only the items that have a non-empty questionId and are enabled.
        // realIndex keeps each item's position in the full list. The start index is the tapped
        // id's position in the filtered list: for [A disabled, B, C], tapping C gives two entries
        // and index 1, with C's realIndex 2.
        val currentItem = mAdapter?.list?.get(position) ?: return
        if (!currentItem.isCheckDetailEnable) {
            return
        }
        val showDataList = ArrayList<QuestionDetailData>()
        val realIndexList = ArrayList<String>()
        val currentQuestionId = currentItem.questionId

        val questions = mAdapter?.list ?: return
        for((index, questionItem) in questions.withIndex()) {
            val questionId = questionItem.questionId
            if (!questionId.isNullOrEmpty() && questionItem.isCheckDetailEnable) {
                // The answer is closed whenever a forbid reason is present. The time defaults to 0
                // when there is no collectQuestion.
                val closeAnswer = !questionItem.forbidCheckAnswerReason.isNullOrEmpty()
                val collectQuestion = questionItem.collectQuestion
                val lastDoQuestionTime = collectQuestion?.lastRepeatLearnTime ?: 0L
                showDataList.add(QuestionDetailData(questionItem.questionId, questionItem.hasMicroLecture, closeAnswer, lastDoQuestionTime).apply {
                    realIndex = index
                    subjectId = presenter?.subjectId ?: 0
                })
                realIndexList.add(questionItem.questionId)
            }
        }
        val i = Intent(activity, QuestionDetailActivity::class.java)
        i.putExtra("question_detail_show_data", showDataList)
        i.putExtra("question_detail_show_index", realIndexList.indexOf(currentQuestionId))
        val subjectId = presenter?.subjectId ?: 0
        i.putExtra("KEY_SUBJECT_ID", subjectId)

        // The redo list is built from the full adapter list, not only from the filtered detail
        // entries.
        val params = presenter.getReDoQuestionList(questions)
        i.putExtra("REANSWER_QUESTION_LIST", params)
        startActivity(i)
    }

    /**
     * 开始答题
     */
    override fun startAnswerQuestionActivity(subjectId: Int, questionList: ArrayList<ReDoQuestionBean>, index: Int) {
        // Navigation is skipped when the fragment is detached.
        activity?.let { AppRouter.nextRedoQuestion(it, subjectId, questionList, index) }
    }

    /**
     * 切换列表展示模式
     */
    private fun switchDisplayMode() {
        // 刷新中不让点击
        if (rootView?.findViewById<SwipeRefreshLayout>(R.id.refreshFrameLayout)?.isRefreshing == true || refreshController.isMoreLoading) {
            showToast("数据加载中，请稍候...")
            return
        }
        val activity = activity ?: return
        // A second switch within 1000 ms, keyed by the activity's class name, is refused.
        if (OnClickHelper.isFastDoubleClick(activity.javaClass.simpleName, 1000)) {
            showToast("切换太快了")
            return
        }
        // Resetting first closes manage mode, so the new adapter starts outside it.
        resetBottomManageLayout()
        presenter.switchDisplayMode()
    }

    /**
     * Disables every batch action and zeroes the count. If the current adapter is in manage mode,
     * it calls switchListManage(lastModel): because the mode matches lastModel and manage is on,
     * the new state is false and the bar slides away.
     */
    private fun resetBottomManageLayout() {
        rootView?.findViewById<CheckBox>(R.id.cb_select_all_status)?.isChecked = false
        rootView?.findViewById<FontTextView>(R.id.tv_question_selected_count)?.text = "0"
        rootView?.findViewById<CardView>(R.id.layout_move_to)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_change_collect_type)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.cvLinkToDirectory)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tvLinkToDirectory)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_add_review)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_add_review_batch)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_export)?.isEnabled = false
        rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.isEnabled = false
        rootView?.findViewById<TextView>(R.id.tv_delete)?.isEnabled = false
        if (mAdapter == null) return
        val inManage = if (mAdapter is CollectedQuestionsTiledAdapter) {
            (mAdapter as CollectedQuestionsTiledAdapter).inManageMode
        } else {
            (mAdapter as CollectedQuestionStaggerAdapter).inManageMode
        }
        if (inManage) {
            switchListManage(lastModel)
        }
    }

    /**
     * Clears the old adapter before replacing it. Staggered mode uses a two-column vertical grid
     * with GAP_HANDLING_NONE and 12dp side padding; tiled mode uses a linear manager with no
     * padding. The new adapter gets its listener before it is attached and before the refresh
     * controller adopts it, and the choice is then persisted through the presenter.
     */
    override fun setDisplayMode(isStaggerMode: Boolean) {
        val activity = activity ?: return
        mAdapter?.clear()
        rootView?.findViewById<ImageView>(R.id.iv_switch_list_mode)?.isSelected = isStaggerMode
        val space: Int
        if (isStaggerMode) {
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
                gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            }.also {
                rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = it
            }
            mAdapter = CollectedQuestionStaggerAdapter(activity)
            space = resources.getDimension(R.dimen.dp_12).toInt()
        } else {
            rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = LinearLayoutManager(activity)
            mAdapter = CollectedQuestionsTiledAdapter(activity)
            space = 0
        }
        rootView?.findViewById<RecyclerView>(R.id.contentView)?.setPadding(space, 0, space, 0)
        initListener()
        rootView?.findViewById<RecyclerView>(R.id.contentView)?.adapter = mAdapter
        refreshController.setListAdapter(mAdapter as IListAdapter<CollectedQuestionBean>)
        refreshController.setLoadMoreEnable(true)
        presenter.saveDisplayMode()
    }

    /**
     * newManageState is false only when the requested mode equals lastModel and manage is already
     * on; that case toggles it off. For example, in edit manage a tap on export keeps manage on
     * and swaps the buttons. The two branches are identical except for the adapter type.
     */
    private fun switchListManage(isExportModel: Boolean) {
        if (mAdapter is CollectedQuestionsTiledAdapter) {
            val adapter = mAdapter as? CollectedQuestionsTiledAdapter ?: return
            val newManageState = lastModel != isExportModel || !adapter.inManageMode
            adapter.inManageMode = newManageState
            showBottomManageLayout(newManageState, isExportModel)
            lastModel = isExportModel
        } else {
            val adapter = mAdapter as? CollectedQuestionStaggerAdapter ?: return
            val newManageState = lastModel != isExportModel || !adapter.inManageMode
            adapter.inManageMode = newManageState
            showBottomManageLayout(newManageState, isExportModel)
            lastModel = isExportModel
        }
    }

    private fun showBottomManageLayout(show: Boolean, isExportModel: Boolean) {
        // The bar is always VISIBLE; hiding is done by sliding it down by its own height over 200
        // ms. INVISIBLE keeps each card's space, so export mode shows only the export card in its
        // slot, and edit mode shows the other four.
        rootView?.findViewById<View>(R.id.layout_bottom_manage)?.visibility = View.VISIBLE
        if (isExportModel) {
            rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.visibility = View.INVISIBLE
            rootView?.findViewById<CardView>(R.id.layout_move_to)?.visibility = View.INVISIBLE
            rootView?.findViewById<CardView>(R.id.cvLinkToDirectory)?.visibility = View.INVISIBLE
            rootView?.findViewById<CardView>(R.id.layout_add_review)?.visibility = View.INVISIBLE
            rootView?.findViewById<CardView>(R.id.layout_manage_export)?.visibility = View.VISIBLE
        } else {
            rootView?.findViewById<CardView>(R.id.layout_manage_delete)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView>(R.id.layout_move_to)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView>(R.id.cvLinkToDirectory)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView>(R.id.layout_add_review)?.visibility = View.VISIBLE
            rootView?.findViewById<CardView>(R.id.layout_manage_export)?.visibility = View.INVISIBLE
        }
        rootView?.findViewById<View>(R.id.layout_bottom_manage)?.let {
            if (show) {
                ObjectAnimator.ofFloat(it, "translationY", it.height.toFloat(), 0f).apply {
                    duration = 200
                }.start()
            } else {
                ObjectAnimator.ofFloat(it, "translationY", 0f, it.height.toFloat()).apply {
                    duration = 200
                }.start()
            }
        }
    }

    /**
     * A non-empty custom message is shown and reported to the controller. Otherwise the failure
     * bean is handled by httpFailed, and its message, taken from Utils, is reported.
     */
    override fun onError(failBean: RequestFailBean?, customError: String?) {
        if (!customError.isNullOrEmpty()) {
            ToastUtils.showShort(customError)
            refreshError(Throwable(customError))
        } else {
            httpFailed(failBean)
            refreshError(Throwable(Utils.getHttpFailedMsg(failBean)))
        }
    }

    override fun refreshData() {
        // Starts the controller's refresh, which runs the refresh listener set in initView.
        refreshController.refreshBegin()
    }

    override fun getAdapterList(): MutableList<CollectedQuestionBean>? {
        return mAdapter?.list
    }

    override fun showPlayer(localPath: String) {
        // Does nothing when the activity is destroyed. The player is reset and set up with the new
        // path each time, then playOrPause starts it.
        if (Utils.isActivityDestroyed(activity)) return
        if (mPlayer == null) {
            mPlayer = AccessoryPlayer()
        }
        mPlayer?.reset()?.initView(activity)?.setParams(localPath)?.show()
        mPlayer?.playOrPause()
    }

    override fun isPlayerPlaying(): Boolean? {
        return mPlayer?.isPlaying
    }

    override fun stopPlayer() {
        mPlayer?.stop()
    }

    override fun onStop() {
        super.onStop()
        mPlayer?.closePlayer()
    }

    override fun getStaggerQuestionViewItem(): QuestionViewItemOfStagger {
        // Returns a new wrapper around the content RecyclerView on every call.
        return QuestionViewItemOfStagger(rootView.findViewById<RecyclerView>(R.id.contentView))
    }

    override fun refreshStaggerDataList(pageIndex: Int, dataList: MutableList<CollectedQuestionBean>?) {
        // On page 1 a fresh two-column staggered manager is installed before the data is handed
        // on; later pages only append.
        if (pageIndex == 1) {
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
                gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            }.also {
                rootView?.findViewById<RecyclerView>(R.id.contentView)?.layoutManager = it
            }
        }
        refreshComplete(dataList)
    }

    override fun refreshComplete(list: List<CollectedQuestionBean>?) {
        super.refreshComplete(list)
        // Resyncs the bottom bar after every page, because newly loaded items change the enabled
        // total.
        updateSelectAll()
    }

    override fun refreshDataOfPositions(positionToBeRefresh: ArrayList<Int>) {
        // Each position is redrawn with notifyItemChanged, without a payload.
        positionToBeRefresh.forEach {
            mAdapter?.notifyItemChanged(it)
        }
    }

    /**
     * An out-of-range position removes nothing, but the adapter is still notified. When the list
     * becomes empty, a full refresh runs instead.
     */
    override fun deleteQuestionView(position: Int) {
        val questionList = mAdapter?.list ?: return
        if (position in questionList.indices) {
            questionList.removeAt(position)
        }

        if (questionList.isEmpty()) {
            refreshBegin()
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Needs a presenter subject. Each checked item becomes a TopicCatalogBean built from its
     * collectQuestion; when that is null, it falls back to the item's questionId, the presenter's
     * subject, and 0 for grade and textbook version.
     */
    private fun showLinkToDirectory() {
        val activity = activity ?: return
        val datas = mAdapter?.list ?: return
        val subjectId = presenter.subjectId ?: return
        val topicList = mutableListOf<TopicCatalogBean>()
        datas.filter {
            it.isChecked
        }.forEach { selectedQuestion ->
            val collectQuestion = selectedQuestion.collectQuestion
            topicList.add(
                TopicCatalogBean(
                    collectQuestion?.questionId ?: selectedQuestion.questionId,
                    collectQuestion?.subjectId ?: subjectId,
                    collectQuestion?.grade ?: 0,
                    collectQuestion?.textBookVersion ?: 0,
                    collectQuestion?.bookId,
                    collectQuestion?.catalogId))
        }
        TextbookCatalogHelper.toChooseTextbookView(activity, TextbookCatalogBean(subjectId, 2, topicList))
    }

    /**
     * Passes all checked items, including any whose collectQuestion is null, with the presenter's
     * subject.
     */
    private fun showUpdateCollectTypeDialog() {
        val activity = activity ?: return
        val datas = mAdapter?.list ?: return
        val batchUpdateCollectTypeFragment = BatchUpdateCollectTypeDialog()
        batchUpdateCollectTypeFragment.subjectId = (presenter as CollectedWrongQuestionPresenter).subjectId
        val selectedList = mutableListOf<CollectedQuestionBean>()
        for (questionBean in datas) {
            if (questionBean.isChecked) {
                selectedList.add(questionBean)
            }
        }
        batchUpdateCollectTypeFragment.questionBeanList = selectedList
        batchUpdateCollectTypeFragment.show(activity.supportFragmentManager)
    }

    /**
     * Only checked items that have a collectQuestion are deleted, and the message counts just
     * those: with three checked and one lacking a collectQuestion, it asks about 2 questions. The
     * presenter is called only when the dialog is confirmed.
     */
    private fun showDeleteDialog() {
        val datas = mAdapter?.list ?: return
        val deleteCollectQuestions = mutableListOf<CollectQuestion>()
        datas.filter {
            it.isChecked && it.collectQuestion != null
        }.forEach {
            deleteCollectQuestions.add(it.collectQuestion!!)
        }
        val content = "确认删除已选中的" + deleteCollectQuestions.size + "道题目吗？"
        activity?.let {
            CommonDialog.showDeleteStyleDialog(it, "题目删除", content,
                object : DialogCallback() {
                    override fun onConfirm() {
                        presenter.deleteCollectQuestions(deleteCollectQuestions)
                    }
                })
        }
    }

    /**
     * After a delete the list always refreshes. Then, if the host is the collected-question
     * activity, either the textbook catalog or the category list is updated, depending on the
     * active tab.
     */
    override fun onDeleteCollectQuestionsSuccess() {
        showToast("删除成功")
        resetBottomManageLayout()
        refreshData()
        activity ?: return
        if (activity is CollectedWrongQuestionActivity) {
            val act = activity as CollectedWrongQuestionActivity
            if (getSortManagerSelector(act)?.mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
                act.updateTextbookCatalogList()
            } else {
                act.updateCategoryList()
            }
        }
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    /**
     * Replaces the filter selection with a fresh SelectionsBean, so any earlier filter is dropped
     * before the list refreshes under the new sort.
     */
    override fun refreshDataListBySort() {
        updateTitle()
        wrongBookSelector?.selectionsBean = SelectionsBean()
        refreshController.refreshBegin()
    }

    /**
     * Reports whether the end-side filter drawer is open; it returns false when the drawer view
     * cannot be found.
     */
    public override fun isOpenOfRight(): Boolean {
        return rootView?.findViewById<DrawerLayout>(R.id.drawer_layout)?.isDrawerOpen(Gravity.END) ?: false
    }
}
