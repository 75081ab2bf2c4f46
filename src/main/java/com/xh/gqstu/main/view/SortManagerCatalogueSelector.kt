/*
 * Builds the contents of a side drawer that lets the user pick a textbook, grade and catalog
 * entries, and reports each pick through the callback as an updated SortBean. On construction it
 * inflates the layout into the parent, sets up the multi-select catalog list, derives a starting
 * textbook and grade from the incoming SortBean, and fetches that textbook's catalog. The catalog
 * is fetched again whenever the drawer opens and after a new textbook is chosen in the dialog.
 * Catalog changes from the adapter and textbook changes from the dialog both end in the same
 * method, which writes the chosen values into the SortBean and calls the callback.
 */
package com.xh.gqstu.main.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.Utils
import com.xh.common.bean.CatalogLevelBean
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.TextbookCatalogListResp
import com.xh.gqstu.R
import com.xh.gqstu.main.view.condition.SelectionsCallback
import com.xh.gqstu.main.view.condition.adapter.OnMultipleCatalogChangeListener
import com.xh.gqstu.main.view.condition.adapter.TextbookCatalogMultipleAdapter
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.SelectedSubjectTextbookAndGradeDialog
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.http.strategy.LogUtils

/**
 * The parent's own parent must be a DrawerLayout, because the code casts it to one to add the
 * drawer listener.
 */
class SortManagerCatalogueSelector(//选中的科目id
    private var mSubjectId: Int,
    private val mContext: FragmentActivity,
    private val contentParent: ViewGroup,
    var sortBeanWithTextbook: SortBean,
    private val selectCallback: SelectionsCallback<SortBean>
) {

    private var tvTextbook: TextView? = null
    private var rlTextbookList: RecyclerView? = null
    private lateinit var textBookAdapter: TextbookCatalogMultipleAdapter
    /**
     * Stays null until the default is built during construction; after that only the dialog
     * replaces it.
     */
    private var chooseTextbookBean: ChooseTextbookBean? = null//选择的教材&年级
    /**
     * Starts as the incoming SortBean's text and is replaced by the text returned from the dialog;
     * it is copied into the SortBean on every selection.
     */
    private var textStr: String? = null

    init {
        textStr = sortBeanWithTextbook.text
        initContentView()
    }


    /**
     * Sends 0 for the grade and textbook ids when nothing is chosen. On success the response is
     * converted to catalog levels on an IO thread, and the result is bound back on the main
     * thread.
     */
    private fun updateTextbookCatalogData() {
        ClassPracticeApiImpl.getTextbookCatalogList(mSubjectId, chooseTextbookBean?.gradeId ?: 0, chooseTextbookBean?.textbookId ?: 0, object : AbstractOnApiListener<TextbookCatalogListResp>() {
            override fun onSuccess(data: TextbookCatalogListResp?) {
                RxBusinessHelper.runIo {
                    val list = TextbookCatalogHelper.convertCatalogLevel(data)
                    RxBusinessHelper.runMain {
                        bindTextbookData(data?.bookId, list)
                    }
                }
            }

            override fun onError(bean: RequestFailBean?) {
                // Binding null clears the list and shows the empty view, so a failed request never
                // leaves the previous textbook's catalog on screen.
                bindTextbookData(null, null)
                Utils.httpFailed(mContext as AppCompatActivity, bean)
            }
        })
    }

    private fun bindTextbookData(bookId: String?, data: List<CatalogLevelBean>?) {
        // The book id is stored even when the list is empty or the request failed, in which case
        // it is null.
        textBookAdapter.bookId = bookId
        if (data.isNullOrEmpty()) {
            textBookAdapter.setList(null)
            textBookAdapter.setEmptyView(R.layout.view_empty_default_center)
        } else {
            // A lineType of 0, or having no chosen textbook, marks the catalog as offline. For
            // example, lineType 1 gives isOffline = false.
            textBookAdapter.isOffline = (chooseTextbookBean?.lineType ?: 0) == 0
            textBookAdapter.setData(data, null)
        }
    }

    private fun chooseCatalogWithRequestTopics(catalog: List<CatalogLevelBean>?) {
        sortBeanWithTextbook.apply {
            // The subject comes from the chosen textbook, not from mSubjectId, and every missing
            // id becomes 0.
            subjectId = chooseTextbookBean?.subject ?: 0
            tabSortType = TabSortEnum.TAB_SORT_TEXTBOOK
            gradeId = chooseTextbookBean?.gradeId ?: 0
            textbookId = chooseTextbookBean?.textbookId ?: 0
            lineType = chooseTextbookBean?.lineType ?: 0
            id = "-1"
            // A null list keeps the ids already stored. Any non-null list, empty included,
            // replaces them entirely.
            if (catalog != null) {
                ids.clear()
                catalog.forEach {
                    ids.add(it.catalogId)
                }
            }
            text = textStr ?: ""
        }
        selectCallback.onFinish(sortBeanWithTextbook)
    }

    private fun setDefaultTextbookAndGrade() {
        // Builds the default only once. It uses the SortBean's ids for the dictionary lookup and
        // takes the names from the result, which may be null.
        if (chooseTextbookBean == null) {
            val gradeAndTextbookData = DictionaryHelper.getGradeAndTextbookData(sortBeanWithTextbook.subjectId, sortBeanWithTextbook.gradeId, sortBeanWithTextbook.textbookId)
            chooseTextbookBean = ChooseTextbookBean(mSubjectId, sortBeanWithTextbook.stageId, gradeAndTextbookData?.stageName, sortBeanWithTextbook.gradeId, gradeAndTextbookData?.gradeName, sortBeanWithTextbook.textbookId, gradeAndTextbookData?.textVersionName, sortBeanWithTextbook.lineType)
        }
        // Shows the default in the label right away, before any catalog has loaded.
        chooseTextbookBean?.let { setGradeAndTextbook(it) }
    }

    private fun showTextbookAndGradeDialog() {
        //选择教材(年级)弹窗
        SelectedSubjectTextbookAndGradeDialog.showSelectedTextBookDialog(mContext.supportFragmentManager, chooseTextbookBean, false) { bean, text ->
            bean.subject = bean.subject
            bean.gradeId = bean.gradeId
            bean.textbookId = bean.textbookId
            bean.lineType = bean.lineType
            bean.stageId = bean.stageId
            textStr = text
            // The subject and chosen textbook must be updated before the fetch below, because the
            // request reads both.
            mSubjectId = bean.subject
            setGradeAndTextbook(bean)
            updateTextbookCatalogData()
            // An empty list updates the textbook, grade and text fields, clears the previous
            // textbook's catalog ids and notifies the callback.
            chooseCatalogWithRequestTopics(emptyList())
        }
    }

    private fun setGradeAndTextbook(textbookBean: ChooseTextbookBean) {
        chooseTextbookBean = textbookBean
        // The textbook name and grade name are joined with no separator. For example, "A" and "B"
        // become "AB".
        val newName = "${textbookBean.textbookName}${textbookBean.gradeName}"
        tvTextbook?.text = newName
    }

    /**
     *  初始化抽屉内容视图
     */
    private fun initContentView() {
        // With a non-null root, inflate attaches the layout to contentParent and returns it, so
        // the lookups below search the whole parent.
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_sort_catalogue, contentParent)
        tvTextbook = inflate.findViewById(com.xh.study_helper.R.id.tvTextbook)
        rlTextbookList = inflate.findViewById(R.id.rlTextbookList)
        val rlTextbook = inflate.findViewById<RelativeLayout>(com.xh.study_helper.R.id.rlTextbook)

        // The adapter has to exist before anything binds data to it, because bindTextbookData uses
        // the lateinit adapter.
        initTextbookList()
        rlTextbook?.shakeClickNoMsg {
            showTextbookAndGradeDialog()
        }

        // The default must be set before the first fetch so that the request carries its grade and
        // textbook ids.
        setDefaultTextbookAndGrade()
        updateTextbookCatalogData()
        (contentParent.parent as DrawerLayout).addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                LogUtils.d("onDrawerSlide")
            }

            override fun onDrawerOpened(drawerView: View) {
                // Opening the drawer reloads the catalog for the current choice.
                onResume()
                SensorsDataAutoTrackHelper.trackDrawerOpened(drawerView)
            }

            override fun onDrawerClosed(drawerView: View) {
                LogUtils.d("onDrawerClosed")
                SensorsDataAutoTrackHelper.trackDrawerClosed(drawerView)
            }

            override fun onDrawerStateChanged(newState: Int) {
                LogUtils.d("onDrawerStateChanged")
            }

        })
    }

    private fun closeDrawers() {
        (contentParent.parent as DrawerLayout).closeDrawers()
    }

    private fun initTextbookList() {
        textBookAdapter = TextbookCatalogMultipleAdapter(object : OnMultipleCatalogChangeListener {
            override fun onCatalogChange(beans: List<CatalogLevelBean>) {
                // Every selection change from the adapter immediately rewrites the SortBean and
                // notifies the callback.
                chooseCatalogWithRequestTopics(beans)
            }

            override fun onWithoutCatalog() {
            }

        })
        // Tells the adapter to show question counts on its items.
        textBookAdapter.showQuestionCount = true
        textBookAdapter.addChildClickViewIds(R.id.llLayout)

        // The item is read at click time, but the adapter's click handling runs 100 ms later on
        // the main handler.
        textBookAdapter.setOnItemChildClickListener { _, _, position ->
            val item = textBookAdapter.getItem(position)
            XhBaseApplication.mMainHandler.postDelayed({
                textBookAdapter.onClickCatalogItem(item)
            }, 100L)
        }

        rlTextbookList?.apply {
            layoutManager = LinearLayoutManager(mContext)
            // With no item animator, list updates are shown without change animations.
            itemAnimator = null
            adapter = textBookAdapter
        }
    }

    /**
     * Called when the drawer opens; it simply repeats the catalog fetch.
     */
    private fun onResume() {
        updateTextbookCatalogData()
    }
}
