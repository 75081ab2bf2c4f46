/*
 * Builds and drives a drawer panel with two tabs for choosing where collected questions come from.
 * The custom tab lists the user's collection folders for the subject, with a "全部" entry in front.
 * The textbook tab lists the catalog tree for a chosen grade and textbook. Setup inflates the
 * layout, wires both adapters and the drawer listener, then requests the folder list. The catalog
 * is fetched on the first switch to its tab, after setReloadTextbookData(true), after the textbook
 * dialog confirms, or when the drawer opens on that tab. A pick on either tab fills a SortBean,
 * clears the other tab's check, reports through the SelectionsCallback and closes the drawer.
 */
package com.xh.gqstu.main.view.condition.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.Utils
import com.xh.android.view.FontTextView
import com.xh.common.bean.CatalogLevelBean
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.consts.TabSortEnum
import com.xh.common.ext.gone
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.ext.show
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.networkapi.response.TextbookCatalogListResp
import com.xh.common.widget.ShadowLayout
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.SelectionsCallback
import com.xh.gqstu.main.view.condition.adapter.OnCatalogChangeListener
import com.xh.gqstu.main.view.condition.adapter.SortListAdapter2
import com.xh.gqstu.main.view.condition.adapter.TextbookCatalogAdapter
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.main.view.condition.fragment.CreateSortDialogFragment
import com.xh.gqstu.main.view.condition.fragment.UpdateSortDialogFragment
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.SelectedTextbookAndGradeDialog
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.http.strategy.LogUtils

/**
 * 收藏夹文件夹选择器
 */
class SortManagerSelector2(subjectId: Int, context: FragmentActivity, parent: ViewGroup, lineType: Int, callback: SelectionsCallback<SortBean>) {

    /**
     * Folder list for the custom tab. initAllSort rebuilds it with the "全部" entry at index 0, and
     * the create dialog appends new folders to it.
     */
    internal var sortDataList: MutableList<CollectCategoryBean>? = null
    /**
     * Selection for the custom tab. Its id decides which folder bindSortData marks as checked.
     * chooseSort mutates this same instance before passing it to the callback.
     */
    var sortBean = SortBean()
        set(value) {
            AppMethodBeat.i(2272)
            field = value
            AppMethodBeat.o(2272)
        }
    private val mSubjectId: Int
    private val mContext : FragmentActivity
    private val contentParent : ViewGroup
    /**
     * Selection for the textbook tab. It is reused for every catalog pick, so the callback
     * receives the same object each time.
     */
    val sortBeanWithTextbook = SortBean()

    /**
     * Passed to SortListAdapter2, and used as the lineType of the fallback textbook choice in
     * setDefaultTextbookAndGrade.
     */
    private val mLineType: Int

    /**
     * Records which tab is showing. onResume reads it to decide which list to refetch when the
     * drawer opens.
     */
    var mCurrentTabSortEnum = TabSortEnum.TAB_SORT_CUSTOM
        private set

    /**
     * Together with isReloadTextbookData, this decides whether switching to the textbook tab
     * resolves the textbook and fetches the catalog. onChangeTextbookTab clears both flags after
     * that fetch.
     */
    private var isFirstLoadTextbookData = true

    private var isReloadTextbookData = false

    // 选择回调
    private val selectCallback: SelectionsCallback<SortBean>
    /**
     * Grade and textbook that the catalog is fetched for. It stays null until the textbook tab is
     * first shown, when setDefaultTextbookAndGrade fills it.
     */
    private var chooseTextbookBean: ChooseTextbookBean? = null

    private var ivCustomType: ImageView? = null
    private var tvCustomType: TextView? = null
    private var viewCustomTypeBottomLine: View? = null

    private var ivTextbookTab: ImageView? = null
    private var tvTextbookTab: TextView? = null
    private var viewTextbookBottomLine: View? = null

    private var recyclerView: RecyclerView? = null
    private var llTextbookTabContent: LinearLayout? = null
    private var tvTextbook: TextView? = null
    private var rlTextbookList: RecyclerView? = null
    private var flBottomCreate: ShadowLayout? = null

    /**
     * Both adapters are created in initContentView, which the init block runs before any request,
     * so the network callbacks can use them.
     */
    private lateinit var adapter: SortListAdapter2
    private lateinit var textBookAdapter: TextbookCatalogAdapter

    /**
     * Order matters here. initContentView must create the adapter before updateCustomCatalogData
     * runs, because its callbacks call bindSortData on that adapter.
     */
    init {
        AppMethodBeat.i(2271)
        mSubjectId = subjectId
        mContext = context
        mLineType = lineType
        contentParent = parent
        selectCallback = callback
        mCurrentTabSortEnum = TabSortEnum.TAB_SORT_CUSTOM
        isFirstLoadTextbookData = true
        initContentView()
        updateCustomCatalogData()
        AppMethodBeat.o(2271)
    }

    /**
     * Marks the catalog as stale. The next switch to the textbook tab then re-resolves grade and
     * textbook and refetches, and the flag is cleared there.
     */
    fun setReloadTextbookData(isReload: Boolean) {
        isReloadTextbookData = isReload
    }

    /**
     * Totals question and offline counts over all folders into a leading "全部" entry with id "-1".
     * Example: folders with 5/2 and 3/1 (questions/offline) give "全部" 8/3, followed by both
     * folders. A null list yields only "全部" with zeros.
     */
    private fun initAllSort(dataList: List<CollectCategoryBean>?) {
        AppMethodBeat.i(2273)
        var totalCollectCount = 0
        var totalOfflineCount = 0
        if (dataList != null) {
            for (categoryBean in dataList) {
                totalCollectCount += categoryBean.questionCount
                totalOfflineCount += categoryBean.offlineWrongCount
            }
        }
        // A new list replaces the old one. Any folders appended through the create dialog are
        // dropped here and come back only if the server returns them.
        sortDataList = ArrayList()
        val allBean = CollectCategoryBean()
        allBean.categoryName = "全部"
        allBean.custom = false
        allBean.id = "-1"
        allBean.questionCount = totalCollectCount
        allBean.offlineWrongCount = totalOfflineCount
        sortDataList?.add(0, allBean)
        sortDataList?.addAll(dataList ?: ArrayList())
        AppMethodBeat.o(2273)
    }

    /**
     * Fetches the subject's folders. Success and failure both rebuild and rebind the list, so
     * after a failed request the tab still shows "全部". The error is reported through
     * Utils.httpFailed.
     */
    private fun updateCustomCatalogData() {
        AppMethodBeat.i(2274)
        HomeApiImpl.getHomeApi().getCategoryList(mSubjectId, 0, object : AbstractOnApiListener<List<CollectCategoryBean>>() {
            override fun onSuccess(dataList: List<CollectCategoryBean>?) {
                AppMethodBeat.i(2262)
                initAllSort(dataList)
                bindSortData()
                AppMethodBeat.o(2262)
            }

            override fun onError(bean: RequestFailBean?) {
                AppMethodBeat.i(2263)
                initAllSort(null)
                bindSortData()
                Utils.httpFailed(mContext as AppCompatActivity, bean)
                AppMethodBeat.o(2263)
            }
        })
        AppMethodBeat.o(2274)
    }

    /**
     * 获取教材目录
     */
    private fun updateTextbookCatalogData() {
        // Requests the catalog for the chosen grade and textbook, passing 0 for either when
        // nothing is chosen. On success the tree is converted off the main thread and bound back
        // on it. On failure the list is emptied and shows the empty view.
        AppMethodBeat.i(2275)
        ClassPracticeApiImpl.getTextbookCatalogList(
                mSubjectId,
                chooseTextbookBean?.gradeId ?: 0,
                chooseTextbookBean?.textbookId ?: 0,
                object : AbstractOnApiListener<TextbookCatalogListResp>() {
                    override fun onSuccess(data: TextbookCatalogListResp?) {
                        AppMethodBeat.i(2265)
                        RxBusinessHelper.runIo {
                            AppMethodBeat.i(2268)
                            val catalogData = TextbookCatalogHelper.convertCatalogLevel(data)
                            RxBusinessHelper.runMain {
                                AppMethodBeat.i(2267)
                                bindTextbookData(data?.bookId, catalogData)
                                AppMethodBeat.o(2267)
                            }
                            AppMethodBeat.o(2268)
                        }
                        AppMethodBeat.o(2265)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        AppMethodBeat.i(2266)
                        bindTextbookData(null, null)
                        Utils.httpFailed(mContext as AppCompatActivity, bean)
                        AppMethodBeat.o(2266)
                    }
                })
        AppMethodBeat.o(2275)
    }

    /**
     * Checks the folder whose id equals sortBean.id. If none matches, the first entry is checked
     * instead, which after initAllSort is "全部". The whole list is then pushed to the adapter.
     */
    internal fun bindSortData() {
        AppMethodBeat.i(2276)
        var currentChecked = false
        for (categoryBean in sortDataList  ?: ArrayList() ) {
            categoryBean.isChecked = sortBean.id == categoryBean.id
            if (categoryBean.isChecked) {
                currentChecked = true
                break
            }
        }

        if (!currentChecked) {
            // filterNotNull builds a new list, but its elements are the same objects. Setting
            // isChecked on its first element therefore changes the entry inside sortDataList.
            sortDataList?.filterNotNull()?.takeIf {
                it.isNotEmpty()
            }?.run {
                firstOrNull()?.isChecked = true
            }
        }
        adapter.setList(sortDataList)
        adapter.notifyDataSetChanged()
        AppMethodBeat.o(2276)
    }

    /**
     * bookId is set on the adapter even when the tree is empty. A null or empty tree clears the
     * list and shows the centered empty layout instead.
     */
    private fun bindTextbookData(bookId: String?, data: List<CatalogLevelBean>?) {
        AppMethodBeat.i(2277)
        textBookAdapter.bookId = bookId
        if (data.isNullOrEmpty()) {
            textBookAdapter.setList(null)
            textBookAdapter.setEmptyView(R.layout.view_empty_default_center)
        } else {
            textBookAdapter.setData(data, null)
        }
        AppMethodBeat.o(2277)
    }

    /**
     * Copies the chosen textbook context and the picked catalog node into sortBeanWithTextbook and
     * reports it. Question counts are clamped so that null or negative becomes 0. Example: an
     * offlineQuestionCount of -1 gives 0, while 4 stays 4.
     */
    private fun chooseCatalogWithRequestTopics(catalog: CatalogLevelBean) {
        AppMethodBeat.i(2280)

        sortBeanWithTextbook.subjectId = chooseTextbookBean?.subject ?: 0
        sortBeanWithTextbook.tabSortType = TabSortEnum.TAB_SORT_TEXTBOOK
        sortBeanWithTextbook.gradeId = chooseTextbookBean?.gradeId ?: 0
        sortBeanWithTextbook.textbookId = chooseTextbookBean?.textbookId ?: 0
        sortBeanWithTextbook.lineType = chooseTextbookBean?.lineType ?: 0
        sortBeanWithTextbook.id = catalog.catalogId
        sortBeanWithTextbook.categoryName = catalog.catalogName

        ((catalog.offlineQuestionCount ?: 0).takeIf {
            it >= 0
        } ?: 0).run {
            sortBeanWithTextbook.offLineQuestionCount = this
        }
        ((catalog.onlineQuestionCount ?: 0).takeIf {
            it >= 0
        } ?: 0).run {
            sortBeanWithTextbook.onLineQuestionCount = this
        }
        selectCallback.onFinish(sortBeanWithTextbook)
        AppMethodBeat.o(2280)
    }

    /**
     * Shows the folder list and the bottom create bar, and hides the textbook content. The
     * selected state drives how the tab icon and text look. No data is fetched here.
     */
    private fun onChangeCustomTypeTab() {
        AppMethodBeat.i(2281)
        mCurrentTabSortEnum = TabSortEnum.TAB_SORT_CUSTOM
        ivCustomType?.isSelected = true
        tvCustomType?.isSelected = true
        viewCustomTypeBottomLine?.show()
        recyclerView?.show()
        flBottomCreate?.show()
        ivTextbookTab?.isSelected = false
        tvTextbookTab?.isSelected = false
        viewTextbookBottomLine?.gone()
        llTextbookTabContent?.gone()

        AppMethodBeat.o(2281)
    }

    /**
     * Mirrors onChangeCustomTypeTab. In addition, on the first visit or after
     * setReloadTextbookData(true), it resolves grade and textbook, fetches the catalog, then
     * clears both flags.
     */
    private fun onChangeTextbookTab() {
        AppMethodBeat.i(2284)
        mCurrentTabSortEnum = TabSortEnum.TAB_SORT_TEXTBOOK
        ivCustomType?.isSelected = false
        tvCustomType?.isSelected = false
        viewCustomTypeBottomLine?.gone()
        recyclerView?.gone()
        flBottomCreate?.gone()
        ivTextbookTab?.isSelected = true
        tvTextbookTab?.isSelected = true
        viewTextbookBottomLine?.show()
        llTextbookTabContent?.show()

        if (isFirstLoadTextbookData || isReloadTextbookData) {
            setDefaultTextbookAndGrade()
            updateTextbookCatalogData()
            isFirstLoadTextbookData = false
            isReloadTextbookData = false
        }
        AppMethodBeat.o(2284)
    }

    /**
     * 设置默认的教材和年级
     */
    private fun setDefaultTextbookAndGrade() {
        // Keeps an existing choice. Otherwise it reads the stored choice for this subject, or
        // falls back to a bean with zero stage, grade and textbook ids and mLineType, and lets
        // getDefaultChooseTextbook settle it. The result is then labelled in tvTextbook.
        AppMethodBeat.i(2285)
        if (chooseTextbookBean == null) {
            chooseTextbookBean = TextbookCatalogHelper.getDefaultChooseTextbook(TextbookCatalogHelper.readChooseTextbookData(mSubjectId) ?: ChooseTextbookBean(mSubjectId, stageId = 0, gradeId = 0, textbookId = 0, lineType = mLineType))
        }
        chooseTextbookBean?.run {
            setGradeAndTextbook(this)
        }
        AppMethodBeat.o(2285)
    }


    /**
     * 显示选择教材和年级的Dialog
     */
    private fun showTextbookAndGradeDialog() {
        // The dialog opens with the current choice. On confirm, the new grade and textbook replace
        // it and the catalog is refetched immediately.
        AppMethodBeat.i(2287)
        SelectedTextbookAndGradeDialog.showSelectedTextBookDialog(mContext.supportFragmentManager, chooseTextbookBean, true) { bean: ChooseTextbookBean ->
            AppMethodBeat.i(2319)
            setGradeAndTextbook(bean)
            updateTextbookCatalogData()
            AppMethodBeat.o(2319)
        }
        AppMethodBeat.o(2287)
    }

    /**
     * Stores the choice and labels tvTextbook with the textbook name followed by the grade name.
     * When there is no grade name, the label is empty whatever the textbook name is.
     */
    private fun setGradeAndTextbook(textbookBean: ChooseTextbookBean) {
        AppMethodBeat.i(2289)
        this.chooseTextbookBean = textbookBean

        val gradeName = textbookBean.gradeName
        val textbookName = textbookBean.textbookName
        val showText = if (gradeName.isNullOrEmpty()) {
            ""
        } else {
            "$textbookName$gradeName"
        }
        tvTextbook?.text = showText
        AppMethodBeat.o(2289)
    }

    private fun initContentView() {
        AppMethodBeat.i(2292)
        // inflate with a root attaches the layout to contentParent and returns that root. The
        // findViewById lookups below therefore search the whole parent.
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_sort_selector, contentParent)
        ivCustomType = view.findViewById(R.id.ivCustomType)
        tvCustomType = view.findViewById(R.id.tvCustomType)
        viewCustomTypeBottomLine = view.findViewById(R.id.viewCustomTypeBottomLine)

        ivTextbookTab = view.findViewById(R.id.ivTextbookTab)
        tvTextbookTab = view.findViewById(R.id.tvTextbookTab)
        viewTextbookBottomLine = view.findViewById(R.id.viewTextbookBottomLine)

        recyclerView = view.findViewById(R.id.recyclerView)
        llTextbookTabContent = view.findViewById(R.id.llTextbookTabContent)
        tvTextbook = view.findViewById(R.id.tvTextbook)
        rlTextbookList = view.findViewById(R.id.rlTextbookList)
        flBottomCreate = view.findViewById(R.id.flBottomCreate)

        // Starts on the custom tab. This runs before the adapters exist, but it only toggles
        // views.
        onChangeCustomTypeTab()

        adapter = SortListAdapter2(mContext, mLineType)
        recyclerView?.layoutManager = LinearLayoutManager(mContext)
        recyclerView?.adapter = adapter
        // Only child clicks of view type 4 select a folder; other types are ignored here. A pick
        // checks that folder, clears the textbook check and closes the drawer.
        adapter.setOnItemChildViewClickListener { _, position, viewType, _ ->
            AppMethodBeat.i(2303)
            adapter.getItem(position).run {
                when (viewType) {
                    4 -> {
                        chooseSort(this)
                        updateTextbookUnCheckedStatus()
                        closeDrawers()
                    }
                }
            }
            AppMethodBeat.o(2303)
        }

        // The create dialog receives the current adapter list. A created folder is appended to
        // sortDataList and rebound without a refetch.
        view.findViewById<FontTextView>(R.id.tv_create).shakeClickNoMsg {
            AppMethodBeat.i(2282)
            val list = adapter.list
            CreateSortDialogFragment().apply {
                setList(list)
                setSubjectId(mSubjectId)
                setOnClassifyUpdateListener(object : UpdateSortDialogFragment.OnClassifyUpdateListener {
                    override fun onUpdate(response: CollectCategoryBean) {
                        AppMethodBeat.i(2270)
                        sortDataList?.add(response)
                        bindSortData()
                        AppMethodBeat.o(2270)
                    }
                })
                show(mContext.supportFragmentManager)
            }
            AppMethodBeat.o(2282)
        }

        initTextbookList()

        view.findViewById<FrameLayout>(R.id.flCustomType)?.shakeClickNoMsg {
            AppMethodBeat.i(2393)
            onChangeCustomTypeTab()
            AppMethodBeat.o(2393)
        }

        view.findViewById<FrameLayout>(R.id.flTextbook)?.shakeClickNoMsg {
            AppMethodBeat.i(2278)
            onChangeTextbookTab()
            AppMethodBeat.o(2278)
        }

        view.findViewById<RelativeLayout>(R.id.rlTextbook)?.shakeClickNoMsg {
            AppMethodBeat.i(2290)
            showTextbookAndGradeDialog()
            AppMethodBeat.o(2290)
        }
        // The textbook picker row, the add row and the bottom create bar are hidden after setup,
        // while the click handler above stays attached. flBottomCreate is shown again whenever
        // onChangeCustomTypeTab runs.
        view.findViewById<RelativeLayout>(R.id.rlTextbook)?.gone()
        view.findViewById<RelativeLayout>(R.id.rl_add)?.gone()
        view.findViewById<ShadowLayout>(R.id.flBottomCreate)?.gone()
        // The cast requires contentParent's grandparent to be a DrawerLayout. Any other layout
        // throws ClassCastException during construction.
        val drawerLayout = contentParent.parent.parent as (DrawerLayout)
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                AppMethodBeat.i(2286)
                LogUtils.d("onDrawerSlide")

                AppMethodBeat.o(2286)
            }

            // Opening the drawer refetches the list for whichever tab is showing, so folder and
            // catalog counts are reloaded on each open.
            override fun onDrawerOpened(drawerView: View) {
                AppMethodBeat.i(2296)
                onResume()

                SensorsDataAutoTrackHelper.trackDrawerOpened(drawerView)
                AppMethodBeat.o(2296)
            }

            override fun onDrawerClosed(drawerView: View) {
                AppMethodBeat.i(2298)
                LogUtils.d("onDrawerClosed")
                SensorsDataAutoTrackHelper.trackDrawerClosed(drawerView)
                AppMethodBeat.o(2298)
            }

            override fun onDrawerStateChanged(newState: Int) {
                AppMethodBeat.i(2299)
                LogUtils.d("onDrawerStateChanged")
                AppMethodBeat.o(2299)
            }
        })
        AppMethodBeat.o(2292)
    }

    /**
     * Looks up the same DrawerLayout as initContentView and closes all of its open drawers.
     */
    private fun closeDrawers() {
        AppMethodBeat.i(2293)
        val drawerLayout = contentParent.parent.parent as (DrawerLayout)
        drawerLayout.closeDrawers()
        AppMethodBeat.o(2293)
    }

    private fun initTextbookList() {
        AppMethodBeat.i(2294)
        // A catalog change reported by the adapter fills and reports the textbook selection,
        // clears the folder check and closes the drawer.
        textBookAdapter = TextbookCatalogAdapter(mContext, true, object : OnCatalogChangeListener {
            override fun onCatalogChange(bean: CatalogLevelBean, catalogIds: MutableList<String>, isClick: Boolean) {
                AppMethodBeat.i(2288)
                chooseCatalogWithRequestTopics(bean)
                updateCustomTagUnCheckedStatus()
                closeDrawers()
                AppMethodBeat.o(2288)
            }

            override fun onWithoutCatalog() {

            }
        })
        textBookAdapter.showQuestionCount = true
        textBookAdapter.addChildClickViewIds(R.id.llLayout)
        // Clicks on R.id.llLayout are forwarded to onClickCatalogItem after 100 ms on the main
        // handler. The bean is read at click time, so the delayed call uses that item.
        textBookAdapter.setOnItemChildClickListener { adapter, view, position ->
            AppMethodBeat.i(2305)
            val bean = textBookAdapter.getItem(position)
            XhBaseApplication.mMainHandler.postDelayed({
                AppMethodBeat.i(2304)
                textBookAdapter.onClickCatalogItem(bean)
                AppMethodBeat.o(2304)
            }, 100)
            AppMethodBeat.o(2305)
        }
        rlTextbookList?.apply {
            layoutManager = LinearLayoutManager(mContext)
            // With no item animator, rows redraw in place without change animations when the
            // catalog is checked or expanded.
            itemAnimator = null
            adapter = textBookAdapter
        }
        AppMethodBeat.o(2294)
    }

    /**
     * 选择一个收藏夹
     */
    private fun chooseSort(collectCategoryBean: CollectCategoryBean?) {
        // A null folder returns early. AppMethodBeat.o is called first so each i call still has a
        // matching o.
        AppMethodBeat.i(2295)
        if (collectCategoryBean == null) {
            AppMethodBeat.o(2295)
            return
        }

        updateSortStatus(collectCategoryBean)

        sortBean.tabSortType = TabSortEnum.TAB_SORT_CUSTOM
        sortBean.id = collectCategoryBean.id
        sortBean.categoryName = collectCategoryBean.categoryName
        sortBean.offLineQuestionCount = collectCategoryBean.offlineWrongCount
        // The online count is derived. Example: a questionCount of 8 with an offlineWrongCount of
        // 3 gives an onLineQuestionCount of 5.
        sortBean.onLineQuestionCount = collectCategoryBean.questionCount - collectCategoryBean.offlineWrongCount
        selectCallback.onFinish(sortBean)
        AppMethodBeat.o(2295)
    }

    /**
     * 刷新状态
     */
    private fun updateSortStatus(collectCategoryBean: CollectCategoryBean) {
        // Checks only the entry whose id matches and unchecks all others, skipping null entries.
        // It then redraws the whole list.
        AppMethodBeat.i(2297)
        for (categoryBean in adapter.list) {
            if (categoryBean == null) {
                continue
            }
            categoryBean.isChecked = collectCategoryBean.id == categoryBean.id
        }
        adapter.notifyDataSetChanged()
        AppMethodBeat.o(2297)
    }

    /**
     * Unchecks only the first checked folder it finds and redraws just that row, rather than the
     * whole list.
     */
    private fun updateCustomTagUnCheckedStatus() {
        AppMethodBeat.i(2300)
        val needUpdatePositionList = ArrayList<Int>()
        adapter.list?.let {
            for ((index, data) in it.withIndex()) {
                if (data.isChecked) {
                    data.isChecked = false
                    needUpdatePositionList.add(index)
                    break
                }
            }
        }
        if (needUpdatePositionList.isNotEmpty()) {
            needUpdatePositionList.forEach { pos: Int -> adapter.notifyItemChanged(pos) }
        }
        AppMethodBeat.o(2300)
    }

    private fun updateTextbookUnCheckedStatus() {
        AppMethodBeat.i(2301)
        // Delegates to the textbook adapter, so a folder pick leaves no catalog node marked as
        // checked.
        textBookAdapter.setUnCheckedStatus()
        AppMethodBeat.o(2301)
    }

    /**
     * 重新加载数据
     */
    private fun onResume() {
        // Runs when the drawer opens, not from an activity lifecycle. It refetches only the tab
        // that is currently showing.
        AppMethodBeat.i(2302)
        if (mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
            updateTextbookCatalogData()
        } else {
            updateCustomCatalogData()
        }
        AppMethodBeat.o(2302)
    }
}
