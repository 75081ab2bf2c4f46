/*
 * Shows a refreshable, paged list of the user's past wrong questions, filtered through a selector
 * in a side drawer, with a batch mode for adding questions to review or collecting them. The
 * presenter loads the pages and does the network work; this activity routes item clicks by type
 * code to the presenter, to dialogs or to `AppRouter`, and redraws selection and collect state.
 * The field `bean` holds the last clicked item, so later collect-update events from EventBus can
 * be matched to it. Every method pairs `AppMethodBeat.i` with `AppMethodBeat.o` under the same
 * number, and each early return calls `o` first.
 */
package com.xh.gqstu.historywrongquestions.view.impl

import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.LinearLayoutManager
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.android.utils.StatusBarCompat
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.bean.EventMsg
import com.xh.common.bean.QuestionBean
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.networkapi.request.CollectEventMsg
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.WrongQuestionBean
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.AccessoryPlayer
import com.xh.common.wrong.WrongDialogFragment
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.historywrongquestions.adapter.HistoryWrongQuestionAdapter
import com.xh.gqstu.historywrongquestions.presenter.HistoryWrongQuestionPresenter
import com.xh.gqstu.historywrongquestions.view.HistoryQuestionsEmptyView
import com.xh.gqstu.historywrongquestions.view.IHistoryWrongQuestionView
import com.xh.gqstu.main.view.condition.SelectionsCallback
import com.xh.gqstu.main.view.condition.WrongBookHistorySelector
import com.xh.gqstu.main.view.condition.bean.SelectionsHistoryBean
import com.xh.gqstu.offline.dialogfragment.TagDialogFragment
import kotlinx.android.synthetic.main.activity_history_wrong_question.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

/**
 * 历史错题
 */
class HistoryWrongQuestionActivity : BaseRefreshRecyclerListActivity<WrongQuestionBean>(), IHistoryWrongQuestionView, View.OnClickListener {


    /**
     * Set only in createAdapter and null before that, so every use checks or unwraps it; if it is
     * still null in initListener, no item click listener is attached.
     */
    var listAdapter: HistoryWrongQuestionAdapter? = null
    /**
     * Created lazily on the first showPlayer call, reused for later clips, and closed in onStop
     * without being released.
     */
    private var mPlayer: AccessoryPlayer? = null

    /**
     * Built from the intent extras; the rest of the class casts `presenter` to this type, so that
     * cast depends on this method returning it.
     */
    override fun initPresenter(): HistoryWrongQuestionPresenter {
        AppMethodBeat.i(1613)
        val historyWrongQuestionPresenter = HistoryWrongQuestionPresenter(intent.extras)
        AppMethodBeat.o(1613)
        return historyWrongQuestionPresenter
    }

    /**
     * Keeps the adapter in listAdapter so the listeners, selection helpers and event handlers can
     * reach its list and its `isShowSelect` flag.
     */
    override fun createAdapter(): HistoryWrongQuestionAdapter {
        AppMethodBeat.i(1614)
        val infoAdapter = HistoryWrongQuestionAdapter(this)
        listAdapter = infoAdapter
        AppMethodBeat.o(1614)
        return infoAdapter
    }

    override fun getLayoutResId(): Int = R.layout.activity_history_wrong_question

    override fun isRegisterEventBus(): Boolean = true

    override fun initView() {
        AppMethodBeat.i(1622)
        super.initView()
        refreshController.registerAdapterLoadMore(HistoryWrongQuestionAdapter::class.java, true)
        val subjectId =
            (presenter as HistoryWrongQuestionPresenter).subjectId


        // A null subject id becomes 0; the selector builds its filter UI inside the drawer
        // content, and its initial selectionsBean is handed to the presenter right after
        // construction, so the first load already uses the selector's defaults.
        val historyWrongBookHistorySelector = WrongBookHistorySelector(
            if (subjectId == null) 0 else subjectId,
            this,
            layout_drawer_content_filter,
            object : SelectionsCallback<SelectionsHistoryBean> {
                // Closes the drawer, passes the chosen filters to the presenter, and only then
                // restarts the refresh, so the reload is requested with the new selections.
                override fun onFinish(selectionsBean: SelectionsHistoryBean) {
                    AppMethodBeat.i(1525)
                    drawer_layout.closeDrawers()
                    (presenter as HistoryWrongQuestionPresenter).updateSelectionsBean(
                        selectionsBean
                    )
                    refreshController.refreshBegin()
                    AppMethodBeat.o(1525)
                }

                override fun onSaveBeforeFinish(selectionsBean: SelectionsHistoryBean) {
                    AppMethodBeat.i(1522)
                    AppMethodBeat.o(1522)
                }

                override fun onLoading(loading: Boolean) {

                }

                // Cancelling only closes the drawer; the presenter keeps its previous selections
                // and nothing reloads.
                override fun onCancel() {
                    AppMethodBeat.i(1519)
                    drawer_layout.closeDrawers()
                    AppMethodBeat.o(1519)
                }

            })
        (presenter as HistoryWrongQuestionPresenter).updateSelectionsBean(
            historyWrongBookHistorySelector.selectionsBean
        )
        StatusBarCompat.compat(this, ResourceUtils.getColor(resources, R.color.color_white))
        iv_filter.setOnClickListener(this)
        iv_edit.setOnClickListener(this)
        setTitle(getString(R.string.history_wrong_question))

        // Lays the list out as a single vertical column; HistoryQuestionsEmptyView is shown when
        // the list has no rows.
        refreshController.contentView.layoutManager = LinearLayoutManager(context)
        refreshController.setEmptyView(HistoryQuestionsEmptyView(this))
        AppMethodBeat.o(1622)
    }

    override fun initListener() {
        AppMethodBeat.i(1623)
        super.initListener()
        // Each page request hands its page index to the presenter, which does the loading.
        setOnRefreshPageListener { index -> (presenter as HistoryWrongQuestionPresenter).onRefresh(index) }
        if (listAdapter != null) {
            listAdapter!!.setOnItemChildViewClickListener { view, pos, type, data ->
                AppMethodBeat.i(1655)
                // Stored in the shared field before the switch, so onMsgEvent can later match a
                // collect result to the item that was clicked; the switch then handles click type
                // codes 2, 3, 5, 6, 7, 8 and 16 and ignores all others.
                bean = listAdapter?.getItem(pos)
                when (type) {
                    // listening play
                    3 -> {
                        (presenter as HistoryWrongQuestionPresenter).onListeningClick(
                            bean?.qtQuestionList?.get(0)?.qtQuestionEntity?.questionContent?.fileListeningUrl
                        )
                    }
                    // collect question
                    5 -> {
                        (presenter as HistoryWrongQuestionPresenter).onClickCollect(bean)
                    }
                    // wrong reason
                    7 -> {
                        // The wrong-reason dialog opens only for a non-null, non-empty question
                        // id.
                        val questionId = bean?.questionId
                        if (!questionId.isNullOrEmpty()) {
                            WrongDialogFragment.newInstance(questionId)
                                .show(supportFragmentManager)
                        }
                    }
                    // look note
                    8 -> {
                        // A note page needs both the note and the question id; if either is null
                        // the handler closes its trace pair and returns without navigating.
                        val noteUrl = bean?.note
                        if (noteUrl == null) {
                            AppMethodBeat.o(1655)
                            return@setOnItemChildViewClickListener
                        }
                        val questionId: String? = bean?.questionId
                        if (questionId == null) {
                            AppMethodBeat.o(1655)
                            return@setOnItemChildViewClickListener
                        }
                        AppRouter.nextQuestionNote(this, noteUrl, questionId)
                    }
                    // wrong title
                    6 -> {
                        // Safe cast: if the first question's content is not a QuestionBean or has
                        // no newQuestionId, the click does nothing.
                        val questionBean =
                            bean?.qtQuestionList?.get(0)?.qtQuestionEntity?.questionContent as? QuestionBean
                        val newQuestionId = questionBean?.newQuestionId
                        if (newQuestionId != null) {
                            AppRouter.nextLookQuestion(context, newQuestionId)
                        }
                    }
                    // micro lecture
                    2 -> {
                        val questionId = bean?.questionId
                        // Opens the micro lecture only when the question id is non-empty and the
                        // subscription check passes; the id test runs first, so the check is
                        // skipped for a missing id.
                        if (!questionId.isNullOrEmpty() && SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()
                        ) {
                            MicroLectureDialogFragment.newInstance(questionId).show(
                                supportFragmentManager
                            )
                        }
                    }
                    // item selection changed
                    16 -> {
                        // Type 16 comes from an item checkbox change; recounting keeps the
                        // counter, select-all box and batch buttons in step with the items.
                        checkItemSelect()
                    }
                    else -> {
                    }
                }
                AppMethodBeat.o(1655)
            }
        }
        // checkItemSelect and loadDataSuc set isChecked in code, which also fires this listener;
        // the isPressed test limits the work to a user press, so those updates don't re-select
        // every item.
        cb_select_all_status?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                AppMethodBeat.i(1656)
                if (buttonView.isPressed) {
                    setItemsSelect(isChecked)
                    checkItemSelect()
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
                AppMethodBeat.o(1656)
            }
        })
        tv_add_review_batch?.setOnClickListener(this)
        tv_collect?.setOnClickListener(this)
        AppMethodBeat.o(1623)
    }

    /**
     * Writes the same flag into every loaded item, then redraws the whole list so every checkbox
     * shows it; when the list is null nothing is redrawn.
     */
    private fun setItemsSelect(isAllSelect: Boolean) {
        AppMethodBeat.i(1626)
        if (listAdapter != null) {
            val list = listAdapter!!.list
            if (list != null) {
                if (list.size > 0) {
                    for (bean in list) {
                        bean.isSelect = isAllSelect
                    }
                }
                if (listAdapter != null) {
                    listAdapter!!.notifyDataSetChanged()
                }
            }
        }
        AppMethodBeat.o(1626)
    }

    /**
     * Example: with 3 of 5 items selected the counter shows "3", select-all is unchecked and both
     * batch buttons are enabled; with 5 of 5 it is checked. A null list is compared against -1,
     * which never matches, and an empty list gives 0 == 0, which checks the box.
     */
    private fun checkItemSelect() {
        AppMethodBeat.i(1628)
        val selectItems = selectItems
        if (tv_question_selected_count != null) {
            tv_question_selected_count.setText(selectItems.size.toString() + "")
        }
        if (cb_select_all_status != null) {
            cb_select_all_status.isChecked = selectItems.size ==
                    if (listAdapter == null || listAdapter!!.list == null) -1 else listAdapter!!.list.size
        }
        if (tv_add_review_batch != null) {
            tv_add_review_batch.isEnabled = selectItems.size > 0
        }
        if (tv_collect != null) {
            tv_collect.isEnabled = selectItems.size > 0
        }
        AppMethodBeat.o(1628)
    }

    /**
     * Builds a new list on each read, in adapter order; `isSelect == true` counts a null flag as
     * not selected.
     */
    private val selectItems: List<WrongQuestionBean>
        private get() {
            AppMethodBeat.i(1629)
            val selectItems: MutableList<WrongQuestionBean> = ArrayList()
            if (listAdapter != null) {
                val list = listAdapter!!.list
                if (list != null && list.size > 0) {
                    for (bean in list) {
                        if (bean.isSelect == true) {
                            selectItems.add(bean)
                        }
                    }
                }
            }
            AppMethodBeat.o(1629)
            return selectItems
        }

    /**
     * Matches on ids from com.xh.study_helper.R, not from this module's R class.
     */
    override fun onClick(v: View?) {
        AppMethodBeat.i(1630)
        when (v?.id) {
            com.xh.study_helper.R.id.iv_filter -> drawer_layout.openDrawer(Gravity.END)
            // Clears the selection, then shows the bottom bar when select mode is currently off,
            // and only afterwards flips `isShowSelect`. Example: off → bar slides in, flag becomes
            // true; on → bar slides out, flag becomes false.
            com.xh.study_helper.R.id.iv_edit -> {
                setItemsSelect(false)
                checkItemSelect()
                showBottomManageLayout(listAdapter != null && listAdapter!!.isShowSelect == false)
                if (listAdapter != null) {
                    listAdapter!!.isShowSelect =
                        if (listAdapter == null) false else listAdapter!!.isShowSelect == false
                }
                if (listAdapter != null) {
                    listAdapter!!.notifyDataSetChanged()
                }
            }
            // With nothing selected this shows a toast, tracks the click and returns early, so the
            // presenter never gets an empty list; the collect branch below does the same.
            com.xh.study_helper.R.id.tv_add_review_batch -> {
                val questionBeans = selectItems
                if (questionBeans.size == 0) {
                    ToastUtils.showLong("请选中题目")
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    AppMethodBeat.o(1630)
                    return
                }
                (presenter as HistoryWrongQuestionPresenter).addReviewBatch(questionBeans)
            }
            com.xh.study_helper.R.id.tv_collect -> {
                val items = selectItems
                if (items.size == 0) {
                    ToastUtils.showLong("请选中题目")
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    AppMethodBeat.o(1630)
                    return
                }
                (presenter as HistoryWrongQuestionPresenter).addCollectBatch(items)
            }
            else -> {
            }
        }
        // Every branch that doesn't return early reaches this tracking call.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
        AppMethodBeat.o(1630)
    }

    /**
     * A non-empty custom message is toasted and ends the refresh with that text, skipping
     * httpFailed; otherwise the message comes from failBean and httpFailed also runs.
     */
    override fun onError(failBean: RequestFailBean?, customError: String?) {
        AppMethodBeat.i(1632)
        if (!TextUtils.isEmpty(customError)) {
            ToastUtils.showShort(customError)
            refreshError(Throwable(customError))
            AppMethodBeat.o(1632)
            return
        }
        refreshError(Throwable(Utils.getHttpFailedMsg(failBean)))
        httpFailed(failBean)
        AppMethodBeat.o(1632)
    }

    /**
     * Each call resets the reused player, points it at the local file and shows it, then calls
     * playOrPause.
     */
    override fun showPlayer(localPath: String) {
        AppMethodBeat.i(1633)
        if (mPlayer == null) {
            mPlayer = AccessoryPlayer()
        }
        mPlayer?.reset()
            ?.initView(context)
            ?.setParams(localPath)
            ?.show()
        if (mPlayer == null) {
            AppMethodBeat.o(1633)
            return
        }
        mPlayer!!.playOrPause()
        AppMethodBeat.o(1633)
    }

    /**
     * Reports false when no player has been created yet.
     */
    override fun isPlayerPlaying(): Boolean {
        AppMethodBeat.i(1634)
        val isPlayerPlaying = mPlayer != null && mPlayer!!.isPlaying()
        AppMethodBeat.o(1634)
        return isPlayerPlaying
    }

    override fun stopPlayer() {
        AppMethodBeat.i(1635)
        if (mPlayer != null) {
            mPlayer!!.stop()
        }
        AppMethodBeat.o(1635)
    }

    /**
     * Runs super first, then closes the player so audio does not continue after the screen stops;
     * the instance is kept for the next showPlayer.
     */
    override fun onStop() {
        AppMethodBeat.i(1636)
        super.onStop()
        if (mPlayer != null) {
            mPlayer!!.closePlayer()
        }
        AppMethodBeat.o(1636)
    }

    /**
     * Last item whose child view was clicked; read by onMsgEvent to decide which row a single
     * collect update belongs to.
     */
    private var bean: WrongQuestionBean? = null

    /**
     * Runs on the main thread because it changes adapter data and notifies the RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(eventMsg: EventMsg) {
        AppMethodBeat.i(1637)
        val action = eventMsg.action
        if ("EVENT_COLLECT_UPDATE" == action) {
            if (eventMsg.data !is CollectEventMsg) {
                AppMethodBeat.o(1637)
                return
            }
            val collectEventMsg = eventMsg.data
            // Only statuses 2 and 3 are handled, and only for the question id held in bean; both
            // flip isCollected relative to its current value.
            if (collectEventMsg.status
                != 3 && collectEventMsg.status
                != 2
            ) {
                AppMethodBeat.o(1637)
                return
            }
            if (bean?.questionId != collectEventMsg.questionId) {
                AppMethodBeat.o(1637)
                return
            }
            val isCollected = if (bean == null) false else bean!!.isCollected
            if (collectEventMsg.status == 2 || collectEventMsg.status == 3) {
                if (bean != null) {
                    bean!!.isCollected = !isCollected
                }
            }
            var position: Int
            try {
                // `index` is treated as 1-based. Example: index 4 refreshes adapter position 3;
                // with a null bean, position 1 - 1 = 0 is refreshed.
                position = if (bean == null) 1 else bean!!.index
                if (listAdapter != null) {
                    listAdapter!!.notifyItemChanged(position - 1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if ("EVENT_COLLECT_UPDATE_BATCH" == action) { //收藏返回
            // For each returned request, only the first list item with an equal questionId is
            // marked collected; the flag is set to true rather than toggled, and the whole list is
            // redrawn once at the end.
            if (eventMsg.data !is List<*>) {
                AppMethodBeat.o(1637)
                return
            }
            try {
                // The element type isn't checked at runtime, so any mismatch can surface later in
                // the loop, where the catch prints the stack trace.
                val collectRequests = eventMsg.data as List<QuestionCollectRequest>
                for (collectRequest in collectRequests) { //从全部列表中寻找匹配
                    if (listAdapter == null) {
                        continue
                    }
                    val queries = listAdapter!!.list
                    if (queries != null && queries.size > 0) {
                        for (query in queries) {
                            if (TextUtils.equals(query.questionId, collectRequest.questionId)) {
                                query.isCollected = true
                                break
                            }
                        }
                    }
                }
                if (listAdapter != null) {
                    listAdapter!!.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        AppMethodBeat.o(1637)
    }

    /**
     * Forwards pause and resume to the presenter after the base class has handled them.
     */
    override fun onPause() {
        AppMethodBeat.i(1638)
        super.onPause()
        (presenter as HistoryWrongQuestionPresenter).onPause()
        AppMethodBeat.o(1638)
    }

    override fun onResume() {
        AppMethodBeat.i(1639)
        super.onResume()
        (presenter as HistoryWrongQuestionPresenter).onResume()
        AppMethodBeat.o(1639)
    }

    /**
     * Lets the presenter ask for a fresh load through the refresh controller.
     */
    override fun updateView() {
        AppMethodBeat.i(1640)
        refreshController.refreshBegin()
        AppMethodBeat.o(1640)
    }

    /**
     * One dialog instance is shared by single and batch collect; each show call rewrites its flags
     * and replaces submitCallBack, so the callback always belongs to the most recent request.
     */
    private var tagDialogFragment: TagDialogFragment? = null
    /**
     * Shows the join-review option and pre-checks it when repeatLearnJoin is 1. On submit, the
     * dialog closes, the choice is written back as 1 or 0 into the same request object, and the
     * request goes to the presenter. The callback is set after show, which still happens before
     * any submit can run.
     */
    override fun showCollectListDialog(questionCollectRequest: QuestionCollectRequest) {
        AppMethodBeat.i(1641)
        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }
        if (tagDialogFragment != null) {
            tagDialogFragment!!.hideJoinReview = false
            tagDialogFragment!!.hadJoinReview = questionCollectRequest.repeatLearnJoin == 1
        }
        if (tagDialogFragment != null) {
            tagDialogFragment!!.setSubjectId(questionCollectRequest.subjectId)
                ?.show(supportFragmentManager)
        }
        if (tagDialogFragment != null) {
            tagDialogFragment!!.submitCallBack = { bean ->
                AppMethodBeat.i(1537)
                if (tagDialogFragment != null) {
                    tagDialogFragment!!.dismiss()
                }
                questionCollectRequest.repeatLearnJoin = if (bean.isAddReview) 1 else 0
                (presenter as HistoryWrongQuestionPresenter).collectQuestion(bean, questionCollectRequest)
                AppMethodBeat.o(1537)
            }
        }
        AppMethodBeat.o(1641)
    }

    /**
     * Hides the join-review option and takes the subject from the first request, so the list must
     * not be empty; on submit the dialog closes and the whole list goes to the presenter.
     */
    override fun showCollectBatchDialog(questionCollectRequestList: MutableList<QuestionCollectRequest>) {
        AppMethodBeat.i(1642)
        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }
        if (tagDialogFragment != null) {
            tagDialogFragment!!.hideJoinReview = true
        }
        if (tagDialogFragment != null) {
            tagDialogFragment!!.setSubjectId(questionCollectRequestList[0].subjectId)
                ?.show(supportFragmentManager)
        }
        if (tagDialogFragment != null) {
            tagDialogFragment!!.submitCallBack = { bean ->
                AppMethodBeat.i(1531)
                if (tagDialogFragment != null) {
                    tagDialogFragment!!.dismiss()
                }
                (presenter as HistoryWrongQuestionPresenter).collectQuestionBatch(bean, questionCollectRequestList)
                AppMethodBeat.o(1531)
            }
        }
        AppMethodBeat.o(1642)
    }

    override fun onCollectSuccess() {
        AppMethodBeat.i(1643)
        showToast("题目收藏成功")
        AppMethodBeat.o(1643)
    }

    /**
     * A successful batch collect and a successful batch add-to-review both leave select mode
     * through resetBatchBottom.
     */
    override fun onCollectBatchSuc() {
        AppMethodBeat.i(1644)
        resetBatchBottom()
        AppMethodBeat.o(1644)
    }

    /**
     * A non-empty page unchecks select-all, because its new items start unselected; this in-code
     * change is ignored by the pressed-only listener.
     */
    override fun loadDataSuc(questionList: List<WrongQuestionBean>) {
        AppMethodBeat.i(1645)
        if (questionList.size > 0) {
            if (cb_select_all_status != null) {
                cb_select_all_status.isChecked = false
            }
        }
        AppMethodBeat.o(1645)
    }


    override fun onAddReviewBatchSuc() {
        AppMethodBeat.i(1646)
        resetBatchBottom()
        AppMethodBeat.o(1646)
    }

    /**
     * Clears every selection, updates the counter and buttons, slides the bar out, turns off
     * select mode and redraws, which undoes what the edit button turned on.
     */
    private fun resetBatchBottom() {
        AppMethodBeat.i(1647)
        setItemsSelect(false)
        checkItemSelect()
        showBottomManageLayout(false)
        if (listAdapter != null) {
            listAdapter!!.isShowSelect = false
        }
        if (listAdapter != null) {
            listAdapter!!.notifyDataSetChanged()
        }
        AppMethodBeat.o(1647)
    }

    /**
     * Always sets the bar visible first; hiding slides it down by its own height over 200 ms and
     * leaves it visible but off screen. If the height is still 0 because layout hasn't run,
     * neither animation moves it.
     */
    private fun showBottomManageLayout(show: Boolean) {
        AppMethodBeat.i(1648)
        layout_bottom_manage?.visibility = View.VISIBLE
        val mAnimatorLayout: View? = layout_bottom_manage
        if (mAnimatorLayout != null) {
            if (show) {
                ObjectAnimator.ofFloat(
                    mAnimatorLayout,
                    "translationY",
                    mAnimatorLayout.height.toFloat(),
                    0f
                )
                    .setDuration(200).start()
            } else {
                ObjectAnimator.ofFloat(
                    mAnimatorLayout,
                    "translationY",
                    0f,
                    mAnimatorLayout.height.toFloat()
                )
                    .setDuration(200).start()
            }
        }
        AppMethodBeat.o(1648)
    }

    /**
     * Reports window focus changes to AppMethodBeat after the base class has handled them.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        AppMethodBeat.at(this, hasFocus)
    }
}
