/*
 * Screen that lists class training items in a refreshable list and filters them through a
 * right-side drawer. Each page request re-enables load-more and then asks the presenter to load
 * that page. Tapping an item opens either the exam detail or the question list. The filter button
 * fetches filter data, builds the selector the first time only and then opens the drawer.
 * Finishing the filter, or receiving a WrongQuestionSaveEvent, restarts the refresh.
 */
package com.xh.gqstu.classpractice.ui

import android.view.Gravity

import androidx.recyclerview.widget.LinearLayoutManager

import com.chu.adapter.IListAdapter
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.common.bean.WrongQuestionSaveEvent
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.response.ClassTrainFilterRes
import com.xh.common.networkapi.response.Train
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.adapter.ClassPracticeListAdapter
import com.xh.gqstu.classpractice.contract.ClassPracticeContract
import com.xh.gqstu.classpractice.presenter.ClassPracticePresenter
import com.xh.gqstu.classpractice.view.ClassPracticeEmptyView
import com.xh.gqstu.classpractice.view.ClassPracticeSelector
import com.xh.gqstu.main.view.condition.SelectionsCallback

import kotlinx.android.synthetic.main.activity_class_practice.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 班级特训入口页面
 * **/


class ClassPracticeAct : BaseRefreshRecyclerListActivity<Train>(), ClassPracticeContract.View {

    private var classPracticeSelector: ClassPracticeSelector? = null
    /**
     * Lazy, so createAdapter and the click listener both use this one instance.
     */
    private val adapter by lazy { ClassPracticeListAdapter(context) }

    override fun initPresenter() = ClassPracticePresenter()
    override fun createAdapter(): IListAdapter<Train> = adapter
    override fun getLayoutResId() = R.layout.activity_class_practice
    override fun isRegisterEventBus() = true
    override fun initView() {
        super.initView()
        refreshController.contentView.layoutManager = LinearLayoutManager(context)
        this.getRefreshController().setEmptyView(ClassPracticeEmptyView(context))
    }

    override fun initListener() {
        super.initListener()
        // Load-more is registered again with true on every page request, so a previous
        // setLoadMoreFalse lasts only until the next refresh.
        setOnRefreshPageListener { page ->
            refreshController.registerAdapterLoadMore(ClassPracticeListAdapter::class.java, true)
            (presenter as ClassPracticePresenter).onRefresh(page)
        }
        adapter.setOnItemChildViewClickListener { _, position, _, _ ->
            val item = adapter.getItem(position)?:return@setOnItemChildViewClickListener
            val subjectId = item.subjectId ?: return@setOnItemChildViewClickListener

            //数据源为 1 时进入考试详情，否则进入题目列表
            if (item.dataSource == 1) {
                // Only dataSource 1 leads here; for example, a null or 2 dataSource goes to the
                // question list.
                AppRouter.nextExamDetail(this, item.examId ?: "", item.examName ?: "", subjectId, item.dataSource ?: 0)
            } else {
                AppRouter.nextQuestionList(this, item.examId ?: "", item.examName ?: "", subjectId, item.dataSource
                        ?: 0)
            }
        }

        //筛选
        this.iv_filter?.shakeClickNoMsg {
            reqOpenFilter()
        }
        this.iv_add?.shakeClickNoMsg {
            AppRouter.nextChooseZYJ(context)
        }
    }

    /**
     * 打开过滤器
     * **/
    private fun reqOpenFilter() {
        (presenter as ClassPracticePresenter?)?.getFilter { filterRes: ClassTrainFilterRes, defSelection: ClassPracticeSelector.ClassPracticeSelection ->
            initSelector(filterRes, defSelection)
            // The drawer opens only inside the presenter callback, after the filter data has
            // arrived.
            drawer_layout?.openDrawer(Gravity.RIGHT)
        }
    }

    /**
     * 首次打开时创建过滤器，之后复用
     * **/
    private fun initSelector(filterRes: ClassTrainFilterRes, defSelection: ClassPracticeSelector.ClassPracticeSelection) {
        // Later calls skip this block, so new filterRes and defSelection values are ignored and
        // the existing selector keeps its state.
        if (null == classPracticeSelector) {
            defSelection.apply {
                // Every classTrainId from the response is preselected as the default type; a null
                // list gives an empty selection.
                this.type = filterRes.classTrainType?.map { it.classTrainId }?.toMutableList() ?: ArrayList()
            }
            classPracticeSelector = ClassPracticeSelector(this, this.layout_drawer_content_filter, filterRes, defSelection, object : SelectionsCallback<ClassPracticeSelector.ClassPracticeSelection> {
                override fun onFinish(selectionsBean: ClassPracticeSelector.ClassPracticeSelection) {
                    drawer_layout.closeDrawers()
                    // Starting the refresh reaches the presenter through the page listener above.
                    refreshController.refreshBegin()
                }

                override fun onSaveBeforeFinish(selectionsBean: ClassPracticeSelector.ClassPracticeSelection) {
                }

                override fun onLoading(isLoading: Boolean) {
                }

                override fun onCancel() {
                    drawer_layout.closeDrawers()
                }
            })
        }
    }

    override fun onBackPressed() {
        classPracticeSelector?.apply {
            // If the selector handles back itself (onBack returns true), the activity stays open.
            if (onBack()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun setLoadMoreFalse() {
        // Stays off until the next refresh registers load-more again.
        this.refreshController.setLoadMoreEnable(false)
    }

    /**
     * Delivered on the main thread because isRegisterEventBus returns true. Any saved wrong
     * question reloads the list from the start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: WrongQuestionSaveEvent) {
        this.refreshController.refreshBegin()
    }
}
