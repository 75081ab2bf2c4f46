/*
 * Builds the contents of a drawer panel with two tabs: the user's own collection categories and a
 * textbook catalog. Construction inflates the layout into contentParent, wires both lists and
 * requests the categories at once. The textbook catalog loads only on the first switch to its tab
 * or after a reload is flagged. A pick in either tab fills one of two SortBean objects and hands
 * it to selectCallback.onFinish, and it clears the highlight in the other tab. The category order
 * is saved in MMKV under customOrderKey, and opening the drawer refreshes the current tab;
 * contentParent's parent must be a DrawerLayout, because it is cast to one without a check.
 */
package com.xh.gqstu.main.view.condition

import android.annotation.SuppressLint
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
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.android.view.FontTextView
import com.xh.common.bean.CatalogLevelBean
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.bean.EventMsg
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.ext.gone
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.ext.show
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.ClassifyEventMsg
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.networkapi.response.TextbookCatalogListResp
import com.xh.common.widget.ShadowLayout
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.adapter.OnCatalogChangeListener
import com.xh.gqstu.main.view.condition.adapter.SortListAdapter
import com.xh.gqstu.main.view.condition.adapter.TextbookCatalogAdapter
import com.xh.gqstu.main.view.condition.adapter.helper.SimpleItemTouchHelperCallback
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.main.view.condition.fragment.CreateSortDialogFragment
import com.xh.gqstu.main.view.condition.fragment.DeleteSortDialogFragment
import com.xh.gqstu.main.view.condition.fragment.UpdateSortDialogFragment
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.SelectedTextbookAndGradeDialog
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.http.strategy.LogUtils

import org.greenrobot.eventbus.EventBus

/**
 * 用户分类选择器
 */
@SuppressLint("NotifyDataSetChanged")
class SortManagerSelector(
    val mSubjectId: Int, private val mContext: FragmentActivity,
    private val contentParent: ViewGroup, private val selectCallback: SelectionsCallback<SortBean>
) {

    //自定义分类
    private var ivCustomType: ImageView? = null
    /**
     * Together with ivCustomType and the bottom line, this view's selected state shows whether the
     * custom tab is active; onChangeCustomTypeTab and onChangeTextbookTab set all three.
     */
    private var tvCustomType: TextView? = null
    private var viewCustomTypeBottomLine: View? = null

    //教材目录tab
    private var ivTextbookTab: ImageView? = null
    private var tvTextbookTab: TextView? = null
    private var viewTextbookBottomLine: View? = null

    //【教材目录】内容
    private var llTextbookTabContent: LinearLayout? = null

    /**
     * 获取分类数据集合
     */
    private var sortDataList: MutableList<CollectCategoryBean>? = null
    /**
     * Assigned in initContentView during init, before any network callback can call bindSortData,
     * so later reads do not hit an uninitialized lateinit.
     */
    private lateinit var adapter: SortListAdapter
    private var recyclerView: RecyclerView? = null
    /**
     * Bottom "create" bar, shown only while the custom tab is active.
     */
    private var flBottomCreate: ShadowLayout? = null

    /*教材目录 start*/
    private var tvTextbook: TextView? = null
    /**
     * Assigned in initTextbookList, which initContentView calls during construction.
     */
    private lateinit var textBookAdapter: TextbookCatalogAdapter
    private var rlTextbookList: RecyclerView? = null
    /**
     * Stays null until the textbook tab is first opened, and is then replaced by each choice made
     * in the dialog; its grade and textbook ids drive the catalog request and
     * sortBeanWithTextbook.
     */
    private var chooseTextbookBean: ChooseTextbookBean? = null
    //是否重新加载教材数据
    private var isReloadTextbookData = false

    /**
     * 用户自定义分类标签点击后设置数据
     */
    val sortBean = SortBean()

    /**
     * 教材目录标签点击后设置数据
     */
    val sortBeanWithTextbook = SortBean()

    /**
     * 当前的tab类型
     */
    var mCurrentTabSortEnum: TabSortEnum = TabSortEnum.TAB_SORT_CUSTOM
        /**
         * Only onChangeCustomTypeTab and onChangeTextbookTab change this, and onResume reads it to
         * decide which tab to refresh.
         */
        private set

    /**
     * 自定义排序的存储key
     */
    val customOrderKey: String = UserManager.instance.getUserId() + mSubjectId

    //是否是初次加载教材目录数据
    private var isFirstLoadTextbookData = true

    /**
     * 是否重新加载教材数据
     */
    fun setReloadTextbookData(isReload: Boolean) {
        // Read only on the next switch to the textbook tab, which then reloads the default
        // textbook and catalog and clears the flag.
        isReloadTextbookData = isReload
    }

    /**
     * Views and adapters must exist before the category request, since both of its callbacks call
     * bindSortData, which uses the lateinit adapter.
     */
    init {
        initContentView()
        updateCustomCatalogData()
    }

    /**
     * Builds sortDataList with a synthetic "全部" entry (id "-1") whose counts are the sums over
     * every category; with a stored order of "b,-1,a" and data [a, b, c], the result is [b, 全部, a,
     * c].
     */
    private fun initAllSort(dataList: MutableList<CollectCategoryBean>?) {
        var totalCollectQCount = 0
        var totalErrorQCount = 0

        dataList?.forEach {
            totalCollectQCount += it.questionCount
            totalErrorQCount += it.offlineWrongCount
        }
        // Starts a fresh list on every load, so check states set earlier are lost; bindSortData
        // restores them from sortBean.id.
        sortDataList = ArrayList()
        /**
         * 全部的数据
         */
        val allCollectCategoryBean = CollectCategoryBean()
        allCollectCategoryBean.categoryName = "全部"
        allCollectCategoryBean.custom = false
        allCollectCategoryBean.id = "-1"
        allCollectCategoryBean.questionCount = totalCollectQCount

        //离线错题
        allCollectCategoryBean.offlineWrongCount = totalErrorQCount
        allCollectCategoryBean.subjectId = mSubjectId

        //根据mmkv获取自定义排序
        val customOrder = MmkvUtils.getCustomOrder(customOrderKey)

        //根据分类获取排序
        val customOrderList = customOrder?.split(",")?.toMutableList()

        // With no stored order, "全部" goes first and every loaded category follows in server order.
        if (customOrderList.isNullOrEmpty()) {
            sortDataList?.add(0, allCollectCategoryBean)
        } else {
            //排序过
            customOrderList.forEach { id ->
                val bean = dataList?.find { it.id == id }
                // Ids in the stored order that no longer match any category are skipped.
                if (bean != null) {
                    sortDataList?.add(bean)
                    // Removing matched beans leaves only the unordered ones in dataList, and those
                    // are appended at the end.
                    dataList?.remove(bean)
                }
                // "全部" is placed only where "-1" appears in the stored order, so a stored order
                // without "-1" leaves it out of the list.
                if (id == "-1") {
                    sortDataList?.add(allCollectCategoryBean)
                }
            }
        }
        //将没有添加到列表里面的数据添加进去
        sortDataList?.addAll(dataList ?: ArrayList())
    }

    /**
     * 加载自定义分类数据
     */
    private fun updateCustomCatalogData() {
        val listener = object : AbstractOnApiListener<MutableList<CollectCategoryBean>>() {

            override fun onSuccess(dataList: MutableList<CollectCategoryBean>?) {
                initAllSort(dataList)
                bindSortData()
            }

            override fun onError(bean: RequestFailBean?) {
                // On failure, the list is still rebuilt with zero totals, so the panel shows at
                // most the "全部" entry.
                initAllSort(null)
                bindSortData()
                Utils.httpFailed(mContext as AppCompatActivity, bean)
            }
        }
        // Either callback rebuilds the list and rebinds it; onResume calls this again on every
        // drawer open while the custom tab is active.
        HomeApiImpl.getHomeApi().getCategoryList(mSubjectId, 0, listener)
    }

    /**
     * 加载教材数据
     */
    private fun updateTextbookCatalogData() {
        val listener = object : AbstractOnApiListener<TextbookCatalogListResp>() {

            override fun onSuccess(data: TextbookCatalogListResp?) {
                // convertCatalogLevel runs inside runIo and the binding inside runMain, so the
                // adapter is updated only from the runMain block.
                RxBusinessHelper.runIo {
                    //教材目录数据分层处理
                    val catalogList =
                        TextbookCatalogHelper.convertCatalogLevel(data)
                    RxBusinessHelper.runMain {
                        bindTextbookData(data?.bookId, catalogList)
                    }

                }
            }

            override fun onError(bean: RequestFailBean?) {
                // Clearing the adapter on failure shows the empty view instead of a stale catalog.
                bindTextbookData(null, null)
                Utils.httpFailed(mContext as AppCompatActivity, bean)
            }
        }

        // While no textbook has been chosen, grade and textbook are both sent as 0.
        ClassPracticeApiImpl.getTextbookCatalogList(
            mSubjectId, chooseTextbookBean?.gradeId ?: 0,
            chooseTextbookBean?.textbookId ?: 0, listener
        )
    }

    /**
     * 绑定自定义分类数据
     */
    private fun bindSortData() {
        // Each visited entry is checked only when its id equals sortBean.id, and the walk stops at
        // the first match; if nothing matches, the first entry is checked instead.
        var isChecked = false
        for (bean in sortDataList ?: ArrayList()) {
            bean.isChecked = sortBean.id == bean.id
            if (bean.isChecked) {
                isChecked = true
                break
            }
        }
        if (!isChecked) {
            //默认选中第一个
            sortDataList?.firstOrNull()?.isChecked = true
        }
        adapter.setList(sortDataList)
        adapter.notifyDataSetChanged()
    }

    /**
     * 绑定教材目录数据
     */
    private fun bindTextbookData(bookId: String?, data: List<CatalogLevelBean>?) {
        // The book id is set even when the data is empty or the request failed, and then it may be
        // null.
        textBookAdapter.bookId = bookId
        if (data.isNullOrEmpty()) {
            textBookAdapter.setList(null)
            textBookAdapter.setEmptyView(R.layout.view_empty_default_center)
        } else {
            //走缓存数据
            val preCatalogIds = getPreCatalogIds()
            // Catalog ids saved from earlier picks are passed in so the adapter can restore the
            // previous selection.
            textBookAdapter.setData(data, preCatalogIds.toMutableList())
        }
    }

    /**
     * 获取以前点击章节/目录 目录ID集合
     */
    private fun getPreCatalogIds(): List<String> {
        // Returns an empty list when nothing has been saved yet.
        return MmkvUtils.getChooseTextbookCatalogIds() ?: ArrayList()
    }

    /**
     * 保存目录选择数据
     */
    private fun saveChooseCatalogIds(catalog: CatalogLevelBean, catalogIds: MutableList<String>) {
        //保存用户点击的目录、章节
        MmkvUtils.putChooseTextbookCatalogIds(catalogIds)

        //根据勾选目录/章节请求对应的题目数据
        chooseCatalogWithRequestTopics(catalog)

    }

    /**
     * 选择目录根据请求对应的题目数据
     */
    private fun chooseCatalogWithRequestTopics(catalog: CatalogLevelBean) {
        //SortBean
        sortBeanWithTextbook.tabSortType = TabSortEnum.TAB_SORT_TEXTBOOK
        // The grade and textbook come from the current choice, or 0 when no choice exists.
        sortBeanWithTextbook.gradeId = chooseTextbookBean?.gradeId ?: 0
        sortBeanWithTextbook.textbookId = chooseTextbookBean?.textbookId ?: 0
        sortBeanWithTextbook.id = catalog.catalogId
        sortBeanWithTextbook.categoryName = catalog.catalogName
        sortBeanWithTextbook.subjectId = mSubjectId

        //离线错题/在线错题
        val offLineQuestionCount =
            if (catalog.offlineQuestionCount < 0) 0 else catalog.offlineQuestionCount
        // Negative counts are clamped, so -1 becomes 0 while 5 stays 5.
        val onLineQuestionCount =
            if (catalog.onlineQuestionCount < 0) 0 else catalog.onlineQuestionCount
        sortBeanWithTextbook.offLineQuestionCount = offLineQuestionCount
        sortBeanWithTextbook.onLineQuestionCount = onLineQuestionCount
        // The same sortBeanWithTextbook instance is reused and mutated on every pick, so the
        // receiver gets one shared object each time.
        selectCallback.onFinish(sortBeanWithTextbook)
    }

    /**
     * 切换至自定义分类
     */
    private fun onChangeCustomTypeTab() {
        // Setting the enum first means a drawer open right after this refreshes the custom
        // categories.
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
    }

    /**
     * 切换至教材目录
     */
    private fun onChangeTextbookTab() {
        // Hides the custom list and create bar and shows the textbook content before any catalog
        // load begins.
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

        //第一次加载以及重新加载教材数据，设置默认的教材版本以及年级，并获取对应的教材目录数据
        if (isFirstLoadTextbookData || isReloadTextbookData) {
            //设置默认的教材版本和年级数据，并且获取对应的目录数据
            setDefaultTextbookAndGrade()
            // Both flags are cleared only after the load is issued; later switches to this tab
            // reuse the bound catalog until setReloadTextbookData(true) is called.
            updateTextbookCatalogData()
            isFirstLoadTextbookData = false
            isReloadTextbookData = false
        }
    }

    /**
     * 设置默认的教材版本和年级数据
     */
    private fun setDefaultTextbookAndGrade() {
        //默认加载
        if (chooseTextbookBean == null) {
            //默认获取本地数据
            chooseTextbookBean = TextbookCatalogHelper.getDefaultChooseTextbook(
                TextbookCatalogHelper.readChooseTextbookData(mSubjectId)
                    ?: ChooseTextbookBean(mSubjectId, 0, null, 0, null, 0, null, 0)
            )
        }
        // When nothing has been chosen yet, the choice comes from locally stored data, or from a
        // bean with only the subject id and zeros; an existing choice is kept, and either way the
        // label is refreshed.
        chooseTextbookBean?.let { setGradeAndTextbook(it) }
    }

    /**
     * 显示教材和年级弹窗
     */
    private fun showTextbookAndGradeDialog() {
        // A confirmed pick replaces chooseTextbookBean, updates the label and requests that
        // textbook's catalog.
        SelectedTextbookAndGradeDialog.showSelectedTextBookDialog(
            mContext.supportFragmentManager,
            chooseTextbookBean, true
        ) {
            setGradeAndTextbook(it)
            //加载新的教材目录
            updateTextbookCatalogData()
        }
    }

    /**
     * The label shows textbook name then grade name, joined with no separator; if either one is
     * null or empty, the label is blank.
     */
    private fun setGradeAndTextbook(textbookBean: ChooseTextbookBean) {
        chooseTextbookBean = textbookBean
        val gradeName = textbookBean.gradeName
        val textbookName = textbookBean.textbookName
        val textbookAndGradeName =
            if (gradeName.isNullOrEmpty() || textbookName.isNullOrEmpty()) "" else "$textbookName$gradeName"
        tvTextbook?.text = textbookAndGradeName
    }

    /**
     * 初始化contentView
     */
    private fun initContentView() {
        // Inflating with a root attaches the layout to contentParent and returns contentParent, so
        // the later lookups search the whole container.
        val contentView =
            LayoutInflater.from(mContext).inflate(R.layout.layout_sort_selector, contentParent)

        /*自定义分类tab start*/
        ivCustomType = contentView.findViewById(R.id.ivCustomType)
        tvCustomType = contentView.findViewById(R.id.tvCustomType)
        viewCustomTypeBottomLine = contentView.findViewById(R.id.viewCustomTypeBottomLine)
        /*自定义分类tab end*/

        /*教材目录tab start*/
        ivTextbookTab = contentView.findViewById(R.id.ivTextbookTab)
        tvTextbookTab = contentView.findViewById(R.id.tvTextbookTab)
        viewTextbookBottomLine = contentView.findViewById(R.id.viewTextbookBottomLine)
        /*教材目录tab end*/

        recyclerView = contentView.findViewById(R.id.recyclerView)
        llTextbookTabContent = contentView.findViewById(R.id.llTextbookTabContent)
        tvTextbook = contentView.findViewById(R.id.tvTextbook)
        rlTextbookList = contentView.findViewById(R.id.rlTextbookList)
        flBottomCreate = contentView.findViewById(R.id.flBottomCreate)

        // Runs before the adapters exist; this is safe because the tab switch only toggles views.
        onChangeCustomTypeTab()
        adapter = SortListAdapter(mContext)
        recyclerView?.layoutManager = LinearLayoutManager(mContext)
        recyclerView?.adapter = adapter
        // Each time the callback invokes this lambda, the adapter's current order is written to
        // MMKV.
        val callback = SimpleItemTouchHelperCallback {
            updateCustomOrder()
        }
        ItemTouchHelper(callback).apply {
            attachToRecyclerView(recyclerView)
        }

        // Type 1 opens edit, 2 opens delete and 4 selects; any other type is ignored.
        adapter.setOnItemChildViewClickListener { _, pos, type, _ ->
            val item = adapter.getItem(pos)
            when (type) {
                1 -> {
                    //编辑
                    val dialogFragment = UpdateSortDialogFragment()
                    dialogFragment.setList(sortDataList)
                    dialogFragment.response = item
                    dialogFragment.onClassifyUpdateListener =
                        object : UpdateSortDialogFragment.OnClassifyUpdateListener {
                            override fun onUpdate(response: CollectCategoryBean) {
                                // After an edit only a rebind happens and the stored order is not
                                // rewritten, because the ids stay the same.
                                bindSortData()
                            }
                        }
                    dialogFragment.setList(sortDataList)
                    dialogFragment.show(mContext.supportFragmentManager)
                }
                2 -> {
                    //删除
                    val dialogFragment = DeleteSortDialogFragment()
                    dialogFragment.setResponse(item)
                    dialogFragment.setDeleteCallBack(object : DeleteSortDialogFragment.DeleteCallBack {
                        override fun onSuccess(response: String) {
                            ToastUtils.showShort("删除分类成功")

                            //同时将数据库数据删除
                            sortDataList?.remove(item)
                            val subjectId = item?.subjectId ?: 0
                            CollectionQuestionHelper.deleteCollectQuestion(subjectId, item.id)
                            OffLineQuestionHelper.deleteOffQuestion(item?.subjectId ?: 0, item.id)

                            // 收藏刷新列表
                            EventBus.getDefault().post(
                                EventMsg(
                                    "EVENT_CLASSIFY_UPDATE", ClassifyEventMsg(
                                        item.id,
                                        null, 3
                                    )
                                )
                            )
                            // A deleted selection is switched to "全部" before binding, so
                            // bindSortData checks that entry.
                            if (item.isChecked) sortBean.id = "-1"
                            bindSortData()
                            // Saves the order without the deleted id, so the next initAllSort does
                            // not look for it.
                            updateCustomOrder()

                            //如果删除的正好是选中状态的话，重置为全部
                            if (item.isChecked) {
                                //全部
                                val allBean = sortDataList?.find { it.id == "-1" }
                                sortBean.categoryName = "全部"
                                sortBean.offLineQuestionCount = allBean?.offlineWrongCount ?: 0
                                // The online count is the total minus the offline count; for
                                // example, 10 total and 3 offline give 7.
                                sortBean.onLineQuestionCount =
                                    (allBean?.questionCount ?: 0) - (allBean?.offlineWrongCount ?: 0)
                                sortBean.subjectId = mSubjectId
                                selectCallback.onFinish(sortBean)
                            }
                        }
                    })
                    dialogFragment.show(mContext.supportFragmentManager)
                }
                4 -> {
                    //单击选中
                    chooseSort(item)
                    // Picking a custom category clears the catalog highlight, so only one tab
                    // shows a selection.
                    updateTextbookUnCheckedStatus()
                    closeDrawers()
                }
            }
        }

        contentView.findViewById<FontTextView>(R.id.tv_create).shakeClickNoMsg {
            //创建收藏分类
            val dialogFragment = CreateSortDialogFragment()
            // The dialog receives the adapter's current list, which holds the existing categories.
            dialogFragment.setList(adapter.list)
            dialogFragment.setSubjectId(mSubjectId)
            dialogFragment.setOnClassifyUpdateListener(
                object : UpdateSortDialogFragment.OnClassifyUpdateListener {
                    override fun onUpdate(response: CollectCategoryBean) {
                        //添加新建的分类
                        sortDataList?.add(response)
                        bindSortData()
                        updateCustomOrder()
                    }
                })
            dialogFragment.show(mContext.supportFragmentManager)
        }

        //初始化教材目录的recyclerview列表
        initTextbookList()

        val customTypeLayout = contentView.findViewById<FrameLayout>(R.id.flCustomType)
        customTypeLayout?.shakeClickNoMsg {
            //单击自定义模块
            onChangeCustomTypeTab()
        }

        val textbookLayout = contentView.findViewById<FrameLayout>(R.id.flTextbook)
        textbookLayout?.shakeClickNoMsg {
            //单击教材目录tab
            onChangeTextbookTab()
        }
        val textbookTabLayout = contentView.findViewById<RelativeLayout>(R.id.rlTextbook)
        textbookTabLayout?.shakeClickNoMsg {
            //显示教材/年级选择弹窗
            showTextbookAndGradeDialog()
        }
        (contentParent.parent as DrawerLayout).addDrawerListener(object : DrawerLayout.DrawerListener {
            // The drawer state and slide events are only logged.
            override fun onDrawerStateChanged(newState: Int) {
                LogUtils.d("onDrawerStateChanged")
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                LogUtils.d("onDrawerSlide")
            }

            override fun onDrawerOpened(drawerView: View) {
                // This is the class's own onResume, which reloads whichever tab is current each
                // time the drawer opens.
                onResume()
                SensorsDataAutoTrackHelper.trackDrawerOpened(drawerView)
            }

            override fun onDrawerClosed(drawerView: View) {
                LogUtils.d("onDrawerClosed")
                SensorsDataAutoTrackHelper.trackDrawerClosed(drawerView)
            }
        })
    }

    /**
     * 更改自定义排序
     */
    private fun updateCustomOrder() {
        //更改排序
        val sortIdValue = adapter.list.map { it.id }.joinToString(separator = ",")
        // Ids are joined in list order with commas, for example "-1,a,b", which is the format
        // initAllSort splits.
        MmkvUtils.putCustomOrder(customOrderKey, sortIdValue)
    }

    /**
     * 关闭抽屉
     */
    private fun closeDrawers() {
        (contentParent.parent as DrawerLayout).closeDrawers()
    }

    /**
     * 初始化教材目录列表
     */
    private fun initTextbookList() {
        // A catalog change saves the chosen ids, reports the selection, and clears the custom
        // highlight; the drawer closes only when isClick is true.
        textBookAdapter =
            TextbookCatalogAdapter(mContext, true, object : OnCatalogChangeListener {
                override fun onCatalogChange(
                    bean: CatalogLevelBean,
                    catalogIds: MutableList<String>,
                    isClick: Boolean
                ) {
                    //保存用户勾选
                    saveChooseCatalogIds(bean, catalogIds)
                    //取消自定义选中样式
                    updateCustomTagUnCheckedStatus()
                    //关闭抽屉
                    if (isClick) {
                        closeDrawers()
                    }

                }

                override fun onWithoutCatalog() {
                }
            })
        // Turns on the question counts in the catalog rows.
        textBookAdapter.showQuestionCount = true
        textBookAdapter.addChildClickViewIds(R.id.llLayout)
        textBookAdapter.setOnItemChildClickListener { _, _, pos ->
            //延迟100ms后处理目录点击
            val item = textBookAdapter.getItem(pos)
            // The item is captured at click time, and the adapter handles the click on the main
            // handler 100 ms later.
            XhBaseApplication.mMainHandler.postDelayed({
                textBookAdapter.onClickCatalogItem(item)
            }, 100L)
        }
        rlTextbookList?.layoutManager = LinearLayoutManager(mContext)
        // With no item animator, row changes in the catalog are not animated.
        rlTextbookList?.itemAnimator = null
        rlTextbookList?.adapter = textBookAdapter
    }

    /**
     * A null item is ignored, so nothing is reported.
     */
    private fun chooseSort(collectCategoryBean: CollectCategoryBean?) {
        if (collectCategoryBean == null) return
        // The highlight is moved before sortBean is filled and reported.
        updateSortStatus(collectCategoryBean)
        sortBean.tabSortType = TabSortEnum.TAB_SORT_CUSTOM
        sortBean.id = collectCategoryBean.id
        sortBean.categoryName = collectCategoryBean.categoryName

        // 离线错题数量
        sortBean.offLineQuestionCount = collectCategoryBean.offlineWrongCount
        // 在线总题数量
        sortBean.onLineQuestionCount =
            collectCategoryBean.questionCount - collectCategoryBean.offlineWrongCount

        sortBean.subjectId = mSubjectId
        // sortBean is one shared instance that is mutated and passed on each time.
        selectCallback.onFinish(sortBean)
    }

    /**
     * 单击分类标签后更改状态
     */
    private fun updateSortStatus(collectCategoryBean: CollectCategoryBean) {
        //标签更改选中状态
        adapter.list?.forEach {
            it ?: return@forEach
            // Null entries are skipped, and exactly those entries whose id matches the clicked one
            // end up checked.
            it.isChecked = collectCategoryBean.id == it.id
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * 更改自定义标签未选中状态
     */
    private fun updateCustomTagUnCheckedStatus() {
        // Only the first checked entry is cleared, and only its row is refreshed with
        // notifyItemChanged.
        val posList = ArrayList<Int>()
        var curPos = 0
        adapter.list?.let { list ->
            for (bean in list) {
                if (bean.isChecked) {
                    bean.isChecked = false
                    posList.add(curPos)
                    break
                }
                curPos++
            }
        }
        if (posList.isNotEmpty()) {
            for (index in posList) {
                adapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * 更改教材目录标签未选中状态
     */
    private fun updateTextbookUnCheckedStatus() {
        // Called after a custom pick so the catalog list shows no selection.
        textBookAdapter.setUnCheckedStatus()
    }

    /**
     * 抽屉打开时刷新数据
     */
    private fun onResume() {
        //根据当前tab刷新对应数据
        if (mCurrentTabSortEnum == TabSortEnum.TAB_SORT_TEXTBOOK) {
            // Reloads the catalog with the current chooseTextbookBean; it does not reset the
            // default textbook.
            updateTextbookCatalogData()
        } else {
            // Rebuilds the category list from the server, and the check state is restored through
            // sortBean.id.
            updateCustomCatalogData()
        }
    }
}
