/*
 * A paged list of past cloud homeworks for one subject and time range, grouped under month title
 * rows. refreshData stores the filter and tells the RefreshRecyclerController to begin. The
 * controller's page callback then fetches pages of 20 from the history API. Each page gets month
 * titles inserted and is handed back to the controller. When a new page continues the month of the
 * last shown row, that month's checked title is cleared. getSelectedHomeWorks collects checked ids
 * from the adapter's rows.
 */
package com.xh.gqstu.main.view.condition

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chu.refresh.core.RefreshRecyclerController
import com.syrelix.R
import com.xh.android.base.BaseFrameLayout
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CloudHomework
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.main.view.condition.adapter.HistoryCloudHomeworkAdapter

class HistoryCloudHomeworkRecyclerView : BaseFrameLayout {

    private var recyclerController: RefreshRecyclerController<CloudHomework>? = null
    private var listAdapter: HistoryCloudHomeworkAdapter? = null
    private var subjectId = 0
    /**
     * Start and end times sent to the API. This stays null until refreshData, and no request is
     * made while it is null.
     */
    private var timeInterval: LongArray? = null
    private val pageSize: Int = 20
    /**
     * The last requested page. Page 1 makes setMonthTimeToData ignore the adapter's existing rows.
     */
    private var pageIndex: Int = 1

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun layoutId(): Int {
        return com.xh.gqstu.R.layout.view_refresh_list
    }

    override fun initView() {
        super.initView()
        with(context) {
            listAdapter = HistoryCloudHomeworkAdapter(this)
            recyclerController = RefreshRecyclerController(this, rootView, listAdapter)
            with(rootView.findViewById<RecyclerView>(R.id.contentView)) {
                layoutManager = LinearLayoutManager(this@HistoryCloudHomeworkRecyclerView.context)
                setBackgroundColor(ResourceUtils.getColor(this@HistoryCloudHomeworkRecyclerView.context, com.xh.gqstu.R.color.color_white))
            }
            with(recyclerController) {
                // Loading starts only when refreshData calls refreshBegin.
                this?.setAutoPullDownRefresh(false)
                this?.registerAdapterLoadMore(HistoryCloudHomeworkAdapter::class.java, true)
                this?.setMoreViewBackgroundResource(com.xh.gqstu.R.color.color_white)
                this?.initView()
                this?.setEmptyView(HomeWorkEmptyView(context))
            }
        }
    }

    override fun initListener() {
        super.initListener()
        // The controller supplies the page number, and getYunzuoyeHomeworks records it before
        // requesting.
        recyclerController?.setOnRefreshPageListener {
            getYunzuoyeHomeworks(it)
        }
    }

    fun refreshData(subjectId: Int, timeInterval: LongArray) {
        this.subjectId = subjectId
        this.timeInterval = timeInterval
        recyclerController?.refreshBegin()
    }


    /**
     * 获取作业列表
     */
    private fun getYunzuoyeHomeworks(pageIndex: Int) {
        this.pageIndex = pageIndex
        // Without a time range the request is skipped, so the controller is told neither complete
        // nor error for this page.
        timeInterval ?: return
        //根据时间来获取作业列表（历史错题）
        NetworkApiFactoryImpl.getInstance()
                .historyWrongQuestionApi
                .getHistoryQuestionsHomeworks(subjectId, timeInterval!!, pageIndex,
                        pageSize, object : AbstractOnApiListener<List<CloudHomework>?>() {
                    override fun onSuccess(data: List<CloudHomework>?) {
                        // Null data shows a toast and ends this page's load as an error.
                        data ?: let {
                            ToastUtils.showShort("数据解析失败")
                            recyclerController?.refreshError(Throwable("数据解析失败"))
                            return
                        }
                        this@HistoryCloudHomeworkRecyclerView.setMonthTimeToData(data)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        recyclerController?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
                        // The error always goes to the controller. The extra failure handling runs
                        // only when the context is a FragmentActivity.
                        val activity = (context as? FragmentActivity) ?: return
                        Utils.httpFailed(activity, bean)
                    }
                })
    }


    private fun setMonthTimeToData(dataList: List<CloudHomework>) {
        val list: MutableList<CloudHomework> = mutableListOf()
        // On page 1 old rows are ignored, so the first item always gets a title. On later pages
        // the adapter's last row lets this page continue that month without a duplicate title.
        val listOfAdapter = if (pageIndex == 1 || listAdapter == null) null else listAdapter!!.list
        var lastHomeWorkItem = if (listOfAdapter.isNullOrEmpty()) null else listOfAdapter.last()
        dataList.forEach { homework ->
            homework.monthTime = TimeUtils.getTimeYearAndMonth(homework.commitTime) ?: ""
            // For example, if the adapter ends in month M and this page is M, M, N, one title is
            // added before the N item: M, M, title N, N.
            if (lastHomeWorkItem?.monthTime != homework.monthTime) {
                // The title row is a new CloudHomework built from the same commit time and flagged
                // isTitle.
                list.add(CloudHomework(homework.commitTime).apply {
                    this.monthTime = TimeUtils.getTimeYearAndMonth(homework.commitTime) ?: ""
                    this.isTitle = true
                })
            }
            list.add(homework)
            lastHomeWorkItem = homework
        }
        // Called before refreshComplete hands the new rows to the controller.
        resetMonthSelectAllStatus(dataList, listOfAdapter)
        recyclerController?.refreshComplete(list)
    }

    private fun resetMonthSelectAllStatus(dataList: List<CloudHomework>, listOfAdapter: List<CloudHomework>?) {
        // On page 1 listOfAdapter is null, so nothing is reset.
        if (dataList.isNullOrEmpty() || listOfAdapter.isNullOrEmpty()) return
        val lastOldItem = if (listAdapter?.list.isNullOrEmpty()) null else listAdapter?.list?.last()
        val firstNewItem = dataList[0]
        // A title is touched only when the new page starts in the same month as the last existing
        // row.
        if (lastOldItem?.monthTime != firstNewItem.monthTime) return
        //查找到不同的时间段，上方每月标题全选要去掉
        listOfAdapter.forEachIndexed { index, homework: CloudHomework ->
            if (homework.monthTime != firstNewItem.monthTime) {
                return@forEachIndexed
            } else {
                if (homework.isTitle && homework.isChecked) {
                    homework.isChecked = false
                    listAdapter?.notifyItemChanged(index)
                }
                return
            }
        }
    }

    /**
     * 获取选中作业
     */
    fun getSelectedHomeWorks(): MutableList<String> {
        // Title rows are not filtered out, so a checked month title also adds its homeworkId.
        return mutableListOf<String>().apply {
            listAdapter?.list?.forEach {
                if (it.isChecked) {
                    this.add(it.homeworkId)
                }
            }
        }
    }

}
