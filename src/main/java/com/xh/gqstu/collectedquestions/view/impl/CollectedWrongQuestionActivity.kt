/*
 * Hosts one subject's collected wrong questions: it switches between an online and an offline
 * question-list fragment in one container, and a category filter lives in a side drawer. On
 * creation it reads the subject id from the intent, sets the filter to the "-1" all-categories
 * entry, builds the filter drawer and shows the offline fragment first. The shared SortBean holds
 * the chosen category and its online and offline question counts. onResume refreshes those counts
 * from the network, and the filter's onFinish replaces the bean. Hosted fragments that implement
 * ISortManager are told to reload or retitle after each change.
 */
package com.xh.gqstu.collectedquestions.view.impl

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.xh.android.base.BaseActivity
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.CatalogLevelChildBean
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.networkapi.response.TextbookCatalogListResp
import com.xh.common.utils.ResourceUtils
import com.xh.common.widget.OptionsPopupWindow
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.ui.WebViewActivity
import com.xh.gqstu.collectedquestions.model.impl.CollectedWrongQuestionModel
import com.xh.gqstu.historywrongquestions.view.impl.HistoryWrongQuestionActivity
import com.xh.gqstu.main.view.condition.SelectionsCallback
import com.xh.gqstu.main.view.condition.SortManagerSelector
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.offline.model.OffLineModel
import com.xh.gqstu.offline.ui.OffLineQuestionListFragment
import com.xh.xhcore.common.http.strategy.LogUtils

import kotlinx.android.synthetic.main.activity_collected_wrong_question.*

import java.util.concurrent.ConcurrentHashMap

class CollectedWrongQuestionActivity : BaseActivity(), View.OnClickListener {

    override fun initPresenter(): DefaultPresenter<BaseView> = DefaultPresenter()

    /**
     * Created once in initFilter; fragments reach it through the companion getSortManagerSelector.
     */
    var sortManagerSelector: SortManagerSelector? = null

    /**
     * The fragment now shown; generateFragment sets it before initFragment uses it with !!, so it
     * is non-null from initView onward.
     */
    var currentFragment: Fragment? = null

    /**
     * 当前学科id
     */
    var subjectId = 0

    /**
     * 当前模式（true:线上题目; false:线下题目）
     */
    var isOnLineMode = true

    /**
     * 分类筛选信息
     */
    var mSortBean: SortBean = SortBean()

    /**
     * 存放线上 & 线下 (错题) fragm，切换时，不用重新创建fragment
     */
    var cacheFragment:ConcurrentHashMap<Boolean, Fragment> = ConcurrentHashMap()

    /**
     * Runs the steps in order: read the subject, preset the filter, wire the title bar, build the
     * drawer, then show the first fragment.
     */
    override fun initView() {
        super.initView()
        subjectId = intent?.getIntExtra("KEY_SUBJECT_ID", 0) ?: 0
        // "-1" marks the all-categories selection; updateSort checks for it to use totals across
        // every category.
        mSortBean.id = "-1"
        mSortBean.categoryName = "全部"
        // 右侧
        rightText.text = "问一问"
        rightText.visibility = View.VISIBLE
        rightText.setOnClickListener {
            startQActivity()
        }

        // 返回
        leftImage.setOnClickListener {
            finish()
        }
        // The category icon is handled by onClick, which opens the filter drawer.
        findViewById<ImageView>(R.id.iv_category_manager).setOnClickListener(
            this@CollectedWrongQuestionActivity
        )
        setMainTitle()
        initFilter(subjectId)
        // Called with the default false, so the offline fragment is shown first and isOnLineMode
        // becomes false.
        initFragment()
    }

    private fun updateRightBtn(){
        // 右侧
        rightText.visibility = if (isOnLineMode) View.VISIBLE else View.GONE
    }

    /**
     * Builds the title from the subject name, plus the category name in full-width parentheses
     * when one is set; an empty category leaves just the subject name.
     */
    fun setMainTitle() {
        val subjectBean = DictionaryHelper.querySubjectById(subjectId)
        val cateTitle = if (mSortBean.categoryName.isNullOrEmpty()) "" else "（${mSortBean.categoryName}）"
        setTitle(subjectBean.name + cateTitle)
    }

    /**
     * 历史错题
     */
    private fun startHistoryWrongQuestionActivity() {
        val intent = Intent(context, HistoryWrongQuestionActivity::class.java)
        intent.putExtra("KEY_SUBJECT_ID", subjectId)
        startActivity(intent)
    }

    /**
     * Opens a WebViewActivity without its own title bar and passes the current user's id as a
     * query parameter.
     */
    private fun startQActivity(){
        val id = UserManager.getInstance().longUserId
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("PARAMS_URL", "http://ask.example:53823/?studentId=$id")
        intent.putExtra("PARAMS_TITLE", "")
        intent.putExtra("PARAMS_NEED_TITLEBAR", false)
        intent.putExtra("KEY_SUBJECT_ID", subjectId)
        context.startActivity(intent)
    }

    /**
     * Shows the fragment for the chosen mode in R.id.fl_container. Every cached fragment is hidden
     * first, and the current one is added only once. Other fragments are hidden, not removed, so
     * switching back keeps their state.
     */
    private fun initFragment(isOnLine:Boolean = false) {
        isOnLineMode = isOnLine
        val childFragmentManager = supportFragmentManager.beginTransaction()
        generateFragment()
        // 隐藏所有Fragment
        for ((_, value) in cacheFragment) {
            value?.let { childFragmentManager.hide(it) }
        }
        if (currentFragment?.isAdded == false) {
            // 显示需要显示的
            currentFragment?.let { childFragmentManager.add(R.id.fl_container, currentFragment!!) }
        }
        // currentFragment was set by generateFragment just above, so the !! cannot fail here.
        childFragmentManager.show(currentFragment!!)
        // 同时实现hide、show切换
        childFragmentManager.commit()
    }

    /**
     * Reuses the cached fragment for the current mode, or creates one (online or offline list) and
     * caches it. The cache is keyed by the Boolean mode, so it holds at most two fragments.
     */
    private fun generateFragment() {
        var tempFra = cacheFragment[isOnLineMode]
        if (tempFra == null) {
            currentFragment = if (isOnLineMode) {
                CollectedWrongQuestionFragment()
            } else {
                OffLineQuestionListFragment()
            }
            // Each new fragment gets the activity's intent extras as its arguments, including
            // KEY_SUBJECT_ID.
            currentFragment?.arguments = intent.extras
            cacheFragment[isOnLineMode] = currentFragment!!
        }else{
            currentFragment = tempFra
        }
    }

    /**
     * 创建筛选组件
     * @param subjectId 当前学科
     */
    private fun initFilter(subjectId: Int) {
        sortManagerSelector = SortManagerSelector(subjectId, this, layout_drawer_content, object : SelectionsCallback<SortBean> {
            override fun onSaveBeforeFinish(selectByMultiple: SortBean) {
            }

            // Stores the new selection, retitles, and asks every hosted ISortManager fragment to
            // reload. Hidden fragments are still in supportFragmentManager.fragments, so both mode
            // lists reload.
            override fun onFinish(selectByMultiple: SortBean) {
                mSortBean = selectByMultiple
                setMainTitle()
                supportFragmentManager.fragments?.forEach {
                    if (it is ISortManager){
                        it.refreshDataListBySort()
                    }
                }
            }

            override fun onCancel() {

            }

            override fun onLoading(isLoading: Boolean) {

            }
        })
        // Locked closed, so the user cannot swipe it open; it opens only through openDrawer in
        // onClick.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    companion object {
        /**
         * Returns null when the given activity is not this screen.
         */
        fun getSortManagerSelector(activity: Activity): SortManagerSelector? {
            if (activity is CollectedWrongQuestionActivity) {
                return activity.sortManagerSelector
            }
            return null
        }
    }

    /**
     * Opens the filter drawer only when no ISortManager fragment reports its right-side panel
     * open. That keeps the two panels from being open at once.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_category_manager) {
            var isOpenOfRight = false
            supportFragmentManager.fragments?.forEach {
                if (it is ISortManager && it.isOpenOfRight()){
                    isOpenOfRight = true
                }
            }
            if (!isOpenOfRight) {
                drawer_layout.openDrawer(Gravity.START)
            }
        }
    }

    /**
     * Refreshes the counts on every return to the screen. Textbook sorting uses the textbook
     * catalog; any other tab sort uses the category list.
     */
    override fun onResume() {
        super.onResume()
        if (mSortBean?.tabSortType == TabSortEnum.TAB_SORT_TEXTBOOK) {
            updateTextbookCatalogList()
        } else {
            updateCategoryList()
        }
    }

    /**
     * 更新章节分类
     */
    fun updateCategoryList() {
        HomeApiImpl.getHomeApi().getCategoryList(subjectId, 0, object :
            AbstractOnApiListener<List<CollectCategoryBean>>() {
            override fun onSuccess(dataList: List<CollectCategoryBean>?) {
                val list: MutableList<CollectCategoryBean> = mutableListOf(
                    CollectCategoryBean(
                        "6323d52c3d7f8d348eb7c485",
                        "并集的概念及运算",
                        null,
                        0,
                        0,
                        2,
                        true
                    ),
                    CollectCategoryBean(
                        "632298c50092aa0e49efc4f2",
                        "求复数的模",
                        null,
                        0,
                        0,
                        2,
                        true
                    ),
                    CollectCategoryBean(
                        "63240b9a2ce4ef5b14734a8f",
                        "圆的弦长与中点弦",
                        null,
                        0,
                        0,
                        2,
                        true
                    ),
                    CollectCategoryBean(
                        "63228f410092aa0e49efc37e",
                        "排列组合综合",
                        null,
                        0,
                        0,
                        2,
                        true
                    ),
                    CollectCategoryBean(
                        "6323e9ee2ce4ef5b14733a86",
                        "高度测量问题",
                        null,
                        0,
                        0,
                        2,
                        true
                    ),
                    CollectCategoryBean(
                        "6323d6a20092aa0e49efd6e8",
                        "判断命题的充分不必要条件",
                        null,
                        0,
                        0,
                        2,
                        true
                    ),
                    CollectCategoryBean(
                        "632195393e22e702ab4cded9",
                        "函数基本性质的综合应用",
                        null,
                        0,
                        0,
                        2,
                        true
                    ),
                    CollectCategoryBean(
                        "6323d9222ce4ef5b14732ee3",
                        "比较函数值的大小关系",
                        null,
                        0,
                        0,
                        2,
                        true
                    ),
                    CollectCategoryBean(
                        "6323e1b93e22e702ab4d07c9",
                        "求函数零点或方程根的个数",
                        null,
                        0,
                        0,
                        2,
                        true
                    ),
                    CollectCategoryBean(
                        "6323e8dd0092aa0e49efe173",
                        "结合三角函数的图象变换求三角函数的性质",
                        null,
                        0,
                        0,
                        2,
                        true
                    )
                )
                // Sorts by category name before the counts are worked out.
                if (list.size > 1) {
                    list.sortBy { collectCategoryBean ->
                        collectCategoryBean.categoryName
                    }
                }
                updateSort(list)
            }

            override fun onError(bean: RequestFailBean?) {
                LogUtils.d(bean?.businessErrorMsg.toString())
            }
        })
    }

    /**
     * 更新章节分类
     */
    fun updateTextbookCatalogList() {
        // The request uses the subject plus the grade and textbook from the current selection.
        ClassPracticeApiImpl.getTextbookCatalogList(
                subjectId,
                mSortBean.gradeId,
                mSortBean.textbookId,
                object : AbstractOnApiListener<TextbookCatalogListResp>() {
                    override fun onSuccess(data: TextbookCatalogListResp?) {
                        updateSortTextbook(data?.catalogCoachDto)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        LogUtils.d(bean?.businessErrorMsg.toString())
                    }
                })
    }

    /**
     * 更新章节分类
     */
    private fun updateSortTextbook(dataList: List<CatalogLevelChildBean>?) {
        // Copies the counts of the catalog entry whose catalogId matches the selected id. Unlike
        // updateSort there is no subtraction and no "-1" total branch.
        dataList?.forEach {
            if (mSortBean.id == it.catalogId) {
                mSortBean.offLineQuestionCount = it.offlineQuestionCount
                mSortBean.onLineQuestionCount = it.onlineQuestionCount
            }
        }
        supportFragmentManager.fragments?.forEach {
            if (it is ISortManager){
                it.updateTitle()
            }
        }
    }

    /**
     * Works out the selected category's online and offline counts. questionCount includes the
     * offline ones, so online = questionCount - offlineWrongCount.
     */
    private fun updateSort(dataList: List<CollectCategoryBean>?) {
        // 处理刷新逻辑
        var onLineCount = 0
        var offLineCount = 0
        dataList?.forEach {
            onLineCount += it.questionCount
            offLineCount += it.offlineWrongCount
            if (mSortBean.id == it.id) {
                mSortBean.offLineQuestionCount = it.offlineWrongCount
                mSortBean.onLineQuestionCount = it.questionCount - it.offlineWrongCount
            }
        }
        // For all categories, the counts are the sums over every entry. Example: questionCount 5
        // and 3 with offlineWrongCount 2 and 1 give offline 3 and online 8 - 3 = 5.
        if (mSortBean.id == "-1") {
            mSortBean.offLineQuestionCount = offLineCount
            mSortBean.onLineQuestionCount = onLineCount - offLineCount
        }
        // The counts live in mSortBean, so fragments only need to redraw their titles.
        supportFragmentManager.fragments?.forEach {
            if (it is ISortManager){
                it.updateTitle()
            }
        }
    }

    /**
     * Shows a popup with two entries: index 0 is online and index 1 is offline, each with its
     * count for the current selection.
     */
    fun showChooseModeDialog(view: View, currentIndex: Int = 0){
        view.isSelected = true
        val popupWindow = OptionsPopupWindow()
        popupWindow.setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))
        val list = ArrayList<String>()
        val collectedWrongQuestionModel = CollectedWrongQuestionModel(subjectId)
        val offLineModel = OffLineModel(subjectId)
        // Both counts come from local model queries keyed by the selected id and tab sort type.
        list.add("线上题目（${collectedWrongQuestionModel.queryNumber(mSortBean.id, mSortBean.tabSortType)}）")
        list.add("线下题目（${offLineModel.queryNumber(mSortBean.id, mSortBean.tabSortType)}）")
        popupWindow.init(context, list, currentIndex)
        val color = ResourceUtils.getColor(this@CollectedWrongQuestionActivity.context.resources, R.color.color_white)
        popupWindow.checkStatusColors = intArrayOf(color, color)
        // Anchors the popup near the view's right edge, shifted up by about half the view height.
        popupWindow.showAsDropDown(view, view.width-30, -view.height/2+10)
        popupWindow.setOnItemClickListener{
            popupWindow.dismiss()
            // Entry 0 chooses the online fragment; any other entry chooses offline.
            initFragment(it==0)
            val handler = Handler()
            // FragmentTransaction.commit is scheduled rather than run at once. The 100 ms delay
            // lets the newly shown fragment be attached before its title is updated.
            handler.postDelayed({
                supportFragmentManager.fragments?.forEach {
                    if (it is ISortManager){
                        it.updateTitle()
                    }
                }
            },100)
        }
        // Clears the selected state set on the anchor view when the popup opened.
        popupWindow.setOnDismissListener {
            view.isSelected = false
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_collected_wrong_question

    /**
     * Contract for hosted fragments: reload on a filter change, redraw their count titles, and
     * report whether their own right-side panel is open.
     */
    interface ISortManager{
        fun refreshDataListBySort()
        fun updateTitle()
        fun isOpenOfRight():Boolean
    }
}
