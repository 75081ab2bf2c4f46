/*
 * Hosts the screen where a student picks questions to hand in for one room task, switching between
 * an offline fragment and an online fragment in one container. initView parses the PARAMS extra
 * into SubmitInfo and fills a shared Bundle and SortBean for both fragments. It builds two drawer
 * selectors and fetches the topic codes already uploaded, giving them to both fragments. Selector
 * callbacks update the shared sortBean and push it to whichever fragment `type` names. Fragments
 * report their selection back through check().
 */
package com.xh.gqstu.qaroom.ui

import android.os.Bundle
import android.view.Gravity

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction

import com.xh.android.base.BaseActivity
import com.xh.android.base.BasePresenter
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.ext.gone
import com.xh.common.ext.show
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.QARoomApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.ResTopics
import com.xh.gqstu.R
import com.xh.gqstu.main.view.SortTextBookSelector
import com.xh.gqstu.main.view.condition.SelectionsCallback
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.main.view.condition.widget.SortManagerSelector2
import com.xh.gqstu.qaroom.dao.IActivity
import com.xh.wronganswer.base.BaseResultBean
import com.xh.wronganswer.home.model.SubmitInfo
import com.xh.xhcore.common.base.XhBasePresenter
import com.zalnerex.provider.utils.JsonUtil
import kotlinx.android.synthetic.main.activity_room_handin_list.*

class QARoomHandInActivity : BaseActivity(), IActivity {

    // Keys for the PARAMS intent extra and for the Bundle handed to both fragments.
    companion object {
        const val QUESTIONNUM = "QUESTIONNUM"
        const val TASKID = "TASKID"
        const val BOOKVERSION = "BOOKVERSION"
        const val TERMID = "TERMID"
        const val STAGEID = "STAGEID"
        const val SUBJECTID = "SUBJECTID"
        const val SORTBEAN = "SORTBEAN"
        const val QAROOMID = "QAROOMID"
        const val PARAMS = "PARAMS"
    }

    // Both fragments are created up front and get the same arguments; only offFragment is added at
    // start, and onFragment is added the first time the line type switches to 1.
    val offFragment = OffQARoomHandInFragment()
    val onFragment = OnQARoomHandInFragment()

    // Line type the catalogue selector was last built for; the textbook callback compares against
    // it to decide whether to rebuild that selector.
    private var lineType = 0

    // 0: offline fragment is shown, 1: online fragment is shown
    private var type = 0

    // Filter state shared by both selectors and both fragments; it is put into the bundle and
    // passed to update() after each selection.
    private var sortBean = SortBean()

    // Stays 2 only when submitInfo is null; otherwise it takes the task's subject and seeds the
    // first catalogue selector.
    private var subjectId = 2

    // One Bundle serves as arguments for both fragments, so both read the same task ids and
    // question count.
    private var bundle = Bundle()


    // Delegates to initPresenter_3, so every presenter hook yields a fresh DefaultPresenter.
    override fun initPresenter(): XhBasePresenter<BaseView>? {
        return initPresenter_3()
    }

    fun initPresenter_3(): DefaultPresenter<BaseView> {
        return DefaultPresenter()
    }

    override fun initView() {
        super.initView()

        val json = intent.getStringExtra(PARAMS)

        // submitInfo may be null; the bundle entries below then fall back to 0 ids and a question
        // count of 0.
        val submitInfo: SubmitInfo? = JsonUtil.parseJson(json, SubmitInfo::class.java)

        bundle.putInt(SUBJECTID, submitInfo?.subjectId ?: 0)
        bundle.putLong(QAROOMID, submitInfo?.qaRoomId ?: 0L)
        bundle.putLong(TASKID, submitInfo?.taskId ?: 0L)
        bundle.putInt(QUESTIONNUM, submitInfo?.questionNum ?: 0)

        if (null != submitInfo) {
            sortBean.textbookId = submitInfo.bookVersion
            sortBean.subjectId = submitInfo.subjectId
            sortBean.gradeId = submitInfo.termId
            // Line type 0 matches the initial `type` of 0, so the filter state agrees with the
            // offline fragment added first.
            sortBean.lineType = 0
            sortBean.stageId = submitInfo.stageId

            subjectId = submitInfo.subjectId
            lineType = 0


            iv_filter.isSelected = true
            // Each dictionary name found is appended as "/name"; entries with no match are
            // skipped.
            var select = ""

            var subjectList = DictionaryHelper.getDictionaryList(mutableListOf(submitInfo.subjectId), "subject")
            if (!subjectList.isNullOrEmpty()) {
                select += "/" + subjectList[0].name;
            }

            var termList = DictionaryHelper.getDictionaryList(mutableListOf(submitInfo.termId), "grade")
            if (!termList.isNullOrEmpty()) {
                select += "/" + termList[0].name;
            }

            var bookList = DictionaryHelper.getDictionaryList(mutableListOf(submitInfo.bookVersion), "libraryType")
            if (!bookList.isNullOrEmpty()) {
                select += "/" + bookList[0].name;
            }
            // Drops the leading slash and appends the fixed label; for example "/Math/Grade7"
            // becomes "Math/Grade7/" plus that label, while no matches leave only the label.
            if (select.length > 1) {
                select =
                    select.substring(1) + "/线下错题"
            } else {
                select = "线下错题"
            }
            sortBean.text = select

            tv_filter.text = select
        }

        // Both selectors are built here, after sortBean is filled, because initFilter() seeds the
        // textbook selector from sortBean.
        initFilter(subjectId, lineType)
        initFilter()

        // Arguments are attached here; initListener's initFragment(true) adds offFragment, which
        // must come after this.
        bundle.putSerializable(SORTBEAN, sortBean)
        offFragment.arguments = bundle
        onFragment.arguments = bundle


        QARoomApiImpl.getUploadTopicList(
            submitInfo?.qaRoomId ?: 0L,
            submitInfo?.taskId ?: 0L,
            object : AbstractOnApiListener<BaseResultBean<List<ResTopics>>>() {
                override fun onSuccess(data: BaseResultBean<List<ResTopics>>?) {
                    if (data != null && 200 == data.code) {
                        val useList = arrayListOf<String>()

                        // Collects distinct codes; a null code is stored as an empty string, so
                        // codes A, A and null give the list [A, ""].
                        data.data?.forEach {
                            val code = it.code ?: ""
                            if (!useList.contains(code))
                                useList.add(it.code ?: "")
                        }
                        offFragment.setUseList(useList)
                        onFragment.setUseList(useList)
                    } else {
                        showToast(data?.msg)
                    }

                }

                override fun onError(bean: RequestFailBean) {
                    httpFailed(bean)
                }

            })
    }

    override fun initListener() {
        super.initListener()

        tv_cancel.shakeClickNoMsg {
            finish()
        }

        // Uploads from the fragment that `type` marks as visible.
        tv_save.shakeClickNoMsg {
            if (1 == type) {
                onFragment.upload()
            } else {
                offFragment.upload()
            }
        }
        // Opens the drawer on the textbook subject panel, hiding the catalogue panel; tapping
        // again while open closes it.
        tv_filter.shakeClickNoMsg {
            if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
                drawer_layout.closeDrawers()
            } else {
                layout_drawer_content.gone()
                layout_drawer_subjects.show()
                drawer_layout.openDrawer(Gravity.LEFT)
            }
        }
        iv_filter.shakeClickNoMsg {
            if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
                drawer_layout.closeDrawers()
            } else {
                layout_drawer_content.gone()
                layout_drawer_subjects.show()
                drawer_layout.openDrawer(Gravity.LEFT)
            }
        }
        // Same toggle, but opens the drawer on the catalogue panel instead of the subject panel.
        iv_category_manager.shakeClickNoMsg {
            if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
                drawer_layout.closeDrawers()
            } else {
                layout_drawer_content.show()
                layout_drawer_subjects.gone()
                drawer_layout.openDrawer(Gravity.LEFT)
            }
        }
        // Asks the visible fragment to select or clear all. Its callback reports whether that was
        // possible: if so, the checkbox follows the request unless the count label reads "0"; if
        // not, a toast is shown and the checkbox is left unchanged.
        cb_select_all_status.shakeClickNoMsg {
            if (1 == type) {
                val selectAll = it.isSelected.not()
                onFragment.selectAll(selectAll) { isAll ->
                    if (isAll) {
                        if ("0" == tv_question_selected_count.text) {
                            return@selectAll
                        }

                        cb_select_all_status.isSelected = selectAll
                    } else {
                        showToast("题目总数超过可上传数字")
                    }
                }
            } else {
                val selectAll = it.isSelected.not()
                offFragment.selectAll(selectAll) { isAll ->
                    if (isAll) {
                        if ("0" == tv_question_selected_count.text) {
                            return@selectAll
                        }

                        cb_select_all_status.isSelected = selectAll
                    } else {
                        showToast("题目总数超过可上传数字")
                    }
                }
            }
        }

        // Adds and shows the offline fragment, matching the initial `type` of 0.
        initFragment(true)
    }

    // With isFirst the offline fragment is added without checks. Otherwise the other fragment is
    // hidden and the target is added only if not yet added, then shown, so each fragment keeps its
    // state across switches.
    private fun initFragment(isFirst: Boolean = false) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()

        if (isFirst) {
            transaction.add(
                R.id.fl_container,
                offFragment
            )
            transaction.show(offFragment)
        } else {
            if (0 == type) {
                transaction.hide(onFragment)
                if (!offFragment.isAdded) {
                    transaction.add(
                        R.id.fl_container,
                        offFragment
                    )
                }
                transaction.show(offFragment)
            } else {
                transaction.hide(offFragment)
                if (!onFragment.isAdded) {
                    transaction.add(
                        R.id.fl_container,
                        onFragment
                    )
                }
                transaction.show(onFragment)
            }
        }

        transaction.commit()
    }

    var sortTextBookSelector: SortTextBookSelector? = null
    var sortManagerCatalogueSelector: SortManagerSelector2? = null

    // Called by the fragments with the selected count and whether all are selected. A count of 0
    // disables save, shows "0" and clears the checkbox, whatever `all` says.
    override fun check(size: Int, all: Boolean) {
        tv_save.isEnabled = 0 != size
        tv_question_selected_count.text = size.toString()
        if (0 != size) {
            cb_select_all_status.isSelected = all
        } else {
            cb_select_all_status.isSelected = false
        }
    }

    // Builds the catalogue selector into layout_drawer_content for the given subject and line
    // type; it is rebuilt whenever either changes.
    private fun initFilter(subjectId: Int, lineType: Int) {
        sortManagerCatalogueSelector = SortManagerSelector2(
            subjectId,
            this, layout_drawer_content, lineType,
            object : SelectionsCallback<SortBean> {
                override fun onSaveBeforeFinish(selectionsBean: SortBean) {

                }

                // Copies only the category fields into sortBean, keeping the textbook fields, then
                // refreshes the visible fragment.
                override fun onFinish(selectionsBean: SortBean) {
                    sortBean.tabSortType = selectionsBean.tabSortType
                    sortBean.id = selectionsBean.id
                    sortBean.categoryName = selectionsBean.categoryName
                    sortBean.offLineQuestionCount =
                        selectionsBean.offLineQuestionCount
                    sortBean.onLineQuestionCount = selectionsBean.onLineQuestionCount
                    sortBean.ids = selectionsBean.ids

                    if (1 == type) {
                        onFragment.update(sortBean)
                    } else {
                        offFragment.update(sortBean)
                    }
                }

                override fun onCancel() {

                }

                override fun onLoading(isLoading: Boolean) {

                }

            })
        // Locking the drawer closed stops swipe gestures, so it opens only through the filter and
        // catalogue buttons.
        drawer_layout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        )
    }

    // Seeds the textbook selector from the current sortBean, so it must run after initView fills
    // it.
    private fun initFilter() {
        val subjectId = sortBean.subjectId
        val stageId = sortBean.stageId
        val gradeId = sortBean.gradeId
        val textbookId = sortBean.textbookId
        val lineType = sortBean.lineType

        sortTextBookSelector = SortTextBookSelector(
            this,
            layout_drawer_subjects,
            ChooseTextbookBean(
                subjectId,
                stageId,
                "",
                gradeId,
                "",
                textbookId,
                "",
                lineType
            )
        ) { chooseTextbookBean, descrption ->
            sortBean.subjectId = chooseTextbookBean.subject
            sortBean.stageId = chooseTextbookBean.stageId
            sortBean.gradeId = chooseTextbookBean.gradeId
            sortBean.textbookId = chooseTextbookBean.textbookId
            sortBean.lineType = chooseTextbookBean.lineType
            sortBean.text = descrption
            // A changed line type swaps fragments; for example, with `type` 0 and a choice of 1,
            // onFragment is hidden-switched in and then receives the update below.
            if (type != sortBean.lineType) {
                type = sortBean.lineType

                initFragment()
            }
            if (1 == type) {
                onFragment.update(sortBean)
            } else {
                offFragment.update(sortBean)
            }
            iv_filter.isSelected = true
            tv_filter.text = sortBean.text

            // The catalogue selector depends on subject and line type, so it is rebuilt only when
            // one of them differs from the last build.
            if (sortBean.subjectId != this.subjectId || sortBean.lineType != this.lineType) {
                this.subjectId = sortBean.subjectId
                this.lineType = sortBean.lineType
                initFilter(this.subjectId, this.lineType)
            }
        }
    }

    // Returns the same DefaultPresenter as initPresenter, typed as BasePresenter.
    fun initPresenter_2(): BasePresenter<BaseView>? {
        return initPresenter_3()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_room_handin_list
    }

}
