/*
 * Shows one reminder day's review questions in a two-column grid, split into subject tabs, with a
 * batch mode for completing or removing reviews. onResume, swipe-to-refresh and successful batch
 * actions all go through onRefresh, which asks the view model for subjects. The subjects LiveData
 * rebuilds the tabs, and a selected tab hands its subject id to the view model. The items LiveData
 * replaces the adapter's list. In batch mode the header check box and the adapter's ICheckChanged
 * callback keep each other in step, and the enabled state of both action buttons follows them.
 */
package com.xh.gqstu.review.ui

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.tabs.TabLayout
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.base.BaseVmActivity
import com.xh.common.databaseapi.table.DictionaryBean
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.TimeUtils
import com.xh.common.widget.alpha.AlphaTextView
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.review.adapter.ReviewDetailListAdapter
import com.xh.gqstu.review.bean.SubjectQuestionBean
import com.xh.gqstu.review.bean.SubjectQuestionResBean
import com.xh.gqstu.review.model.ReviewDetailViewModel

import java.util.Date

class ReviewDetailActivity : BaseVmActivity<ReviewDetailViewModel>(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Index of the last selected tab, kept so that initTab can highlight the same position when
     * tabs are rebuilt on refresh; starts at 0, so the first tab is highlighted.
     */
    var defaultSelectPosition=0
    override fun getLayoutResId() = R.layout.activity_review_detail

    /**
     * One adapter instance serves the grid, the check-all logic, batch actions and both
     * detail-screen launches.
     */
    val adapter: ReviewDetailListAdapter = ReviewDetailListAdapter(this)

    override fun initListener() {
        super.initListener()
        // Null emissions are ignored, so the existing tabs stay as they are.
        mViewModel.subjects.observe(this){
            if(it != null)
            initTab(it)
        }
        mViewModel.items.observe(this){
            // Adapter state is cleared before the whole list is swapped, so a full
            // notifyDataSetChanged is used instead of item-level updates.
            adapter.clearLiveData()
            adapter.data = it.toMutableList()
            adapter.notifyDataSetChanged()
        }
        mViewModel.refreshComplete.observe(this){
            findViewById<SwipeRefreshLayout>(R.id.refreshFrameLayout)?.isRefreshing=false
        }
        // The tab tag holds the subject id set in initTab. Any tab switch leaves batch mode, so
        // checks never carry over to another subject's list.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                Log.d("xhhyj","onTabSelected:${tab?.text}")
                mViewModel.setCurType(tab?.tag as Int)
                defaultSelectPosition=tab!!.position
                setTabSelected(tab.position)
                showBottom(false)
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                Log.d("xhhyj","onTabUnselected:${tab?.text}")
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {
                Log.d("xhhyj","onTabReselected:${tab?.text}")
            }
        })
    }

   override fun initView() {
        super.initView()
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.rc_content).layoutManager=layoutManager
        findViewById<RecyclerView>(R.id.rc_content).adapter=adapter
        // The adapter reports whether every item is checked. The header listener is detached while
        // the box is set, so the change does not call checkedAllCheckBox and overwrite the items'
        // individual checks.
        adapter?.iCheckChanged = object : ReviewDetailListAdapter.ICheckChanged{
            override fun isAllChecked(all: Boolean) {
                findViewById<CheckBox>(R.id.cb_check)?.setOnCheckedChangeListener(null)
                findViewById<CheckBox>(R.id.cb_check)?.isChecked=all
                findViewById<CheckBox>(R.id.cb_check)?.setOnCheckedChangeListener(checkChangedListener)
                // The buttons follow whether at least one item is checked, not whether all are.
                if(adapter?.hasChecked()==true){
                    removeCompleteButtonEnable(true)
                }else{
                    removeCompleteButtonEnable(false)
                }
            }
        }
        adapter?.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // While the batch bar is visible, taps are meant for checking items, so navigation
                // is skipped.
                if(findViewById<ConstraintLayout>(R.id.cl_bottom)?.visibility==View.VISIBLE){
                    return
                }
                val item = baseQuickAdapter.getItem(position) as SubjectQuestionBean
                // offlineFlag 1 opens the offline screen with the whole current list, offline and
                // online items alike, plus the tapped id; any other flag goes to goOnLine.
                if(item.offlineFlag ==1){
                    //离线
                    val intent = Intent(context, ReviewDetailOfflineActivity::class.java)
                    intent.putExtra("questionId", item.questionId!!)
                    intent.putExtra("item",
                        SubjectQuestionResBean(baseQuickAdapter.data as MutableList<SubjectQuestionBean>, mutableListOf()))
                    context.startActivity(intent)
                }else{
                    goOnLine(item)
                }
            }
        })
        findViewById<CheckBox>(R.id.cb_check)?.setOnCheckedChangeListener(checkChangedListener)
        findViewById<SwipeRefreshLayout>(R.id.refreshFrameLayout)?.setOnRefreshListener(this)
        findViewById<SwipeRefreshLayout>(R.id.refreshFrameLayout)?.setColorSchemeResources(R.color.refresh_color_scheme_resources)
        findViewById<ImageView>(R.id.iv_back)?.apply {
            shakeClickNoMsg(this){
                finish()
            }
        }
        // Toggles batch mode based on the bar's current visibility.
        findViewById<ImageView>(R.id.tv_batch)?.apply {
            shakeClickNoMsg(this){
                showBottom(this@ReviewDetailActivity.findViewById<ConstraintLayout>(R.id.cl_bottom)?.visibility!=View.VISIBLE)
            }
        }
        findViewById<AlphaTextView>(R.id.tv_remove_review)?.apply {
            shakeClickNoMsg(this){
                // Removal asks for confirmation in a dialog, while completion is sent straight
                // away.
                if(adapter.hasChecked()){
                    showRemoveReviewDialog()
                }else{
                    ToastUtils.showLong("请先选中需要移出的复习计划")
                }
            }
        }
        findViewById<AlphaTextView>(R.id.tv_complete_review)?.apply {
            shakeClickNoMsg(this){
                // A null result does nothing and an empty list shows a toast; only a non-empty
                // list reaches the view model.
                val checkedList = adapter.getCheckedIds()
                checkedList?.let {
                    if(it.size>0){
                    mViewModel.completeReview(it,1,object :AbstractOnApiListener<String>(){
                        override fun onSuccess(data: String?) {
                            ToastUtils.showLong("已完成复习")
                            Log.d("xhhyj","已完成复习$it")
                            // On success the activity leaves batch mode and reloads, so completed
                            // items drop out of the list.
                            showBottom(false)
                            onRefresh()
                        }

                        override fun onError(bean: RequestFailBean?) {
                            ToastUtils.showLong("完成复习调用失败！code:${bean?.errorCode},msg:${bean?.customMsg}")
                            Log.d("xhhyj","完成复习调用失败！code:${bean?.errorCode},msg:${bean?.customMsg}")
                        }
                    })
                    }else{
                        ToastUtils.showLong("请先选中复习计划")
                    }

                }
            }
        }
    }

    /**
     * Listener for the header check-all box. Checking it checks every item; if no ids come back
     * afterwards (for example an empty list), the box is reset to false. That reset fires this
     * listener again with false, which unchecks all items and disables the buttons.
     */
    val checkChangedListener =
        CompoundButton.OnCheckedChangeListener { compoundButton, isChecked ->
            adapter?.checkedAllCheckBox(isChecked)
            if(isChecked){
                if(adapter?.getCheckedIds()?.size==0){
                    findViewById<CheckBox>(R.id.cb_check)?.isChecked=false
                    removeCompleteButtonEnable(false)
                }else{
                    removeCompleteButtonEnable(true)
                }
            }else{
                removeCompleteButtonEnable(adapter?.hasChecked()==true)
            }
        }

    /**
     * Complete and remove always share one enabled state.
     */
    private fun removeCompleteButtonEnable(able:Boolean){
        findViewById<AlphaTextView>(R.id.tv_complete_review)?.isEnabled=able
        findViewById<AlphaTextView>(R.id.tv_remove_review)?.isEnabled=able
    }

    // 只把在线题目传给在线详情页，并定位到当前点击的题目
    private fun goOnLine(subjectBean: SubjectQuestionBean){
        val list = ArrayList<QuestionDetailData>()
        val currentId = subjectBean.questionId
        val idList = mutableListOf<String>()
        adapter?.data?.forEach {
            if(it.offlineFlag ==0){
                val questionId = it.questionId
                if(questionId!=null){
                    idList.add(questionId)
                    // Each entry carries the activity's reminder time (-1 when the extra is
                    // absent), and subjectId falls back to 0.
                    val questionDetailData = QuestionDetailData(questionId, false, false,intent.getLongExtra(REVIEW_DETAIL_TIME,-1))
                    questionDetailData.subjectId=it.subjectId?:0
                    list.add(questionDetailData)
                }
            }
        }
        // This local intent shadows the activity's intent from here on, which is why the reminder
        // time above is read before it.
        val intent = Intent(this, ReviewDetailOnlineActivity::class.java)
        intent.putExtra("question_detail_show_data", list)
        // The index counts online items only. For a list [online A, offline B, online C], tapping
        // C gives idList [A, C] and index 1. An id that is not found falls back to 0.
        val index = idList.indexOf(currentId)
        intent.putExtra("question_detail_show_index", if(index>=0) index else 0)
        intent.putExtra("KEY_SUBJECT_ID", subjectBean.subjectId)
        // Unlike the detail list, "item" gets the full adapter list, offline entries included.
        intent.putExtra("item", SubjectQuestionResBean(adapter.data ,mutableListOf()
            ))
        intent.putExtra("questionId", subjectBean.questionId!!)
        startActivity(intent)
    }

    override fun initData() {
        super.initData()
        // -1 when no time was passed; the view model gets the raw value either way.
        val remindTime = intent.getLongExtra(REVIEW_DETAIL_TIME,-1)
        mViewModel.dateTime=remindTime
        if (remindTime > 0) {  // 有日期时标题显示该日期，未来日期不显示批量管理按钮
            findViewById<TextView>(R.id.tv_title)?.text= "${TimeUtils.formatTimeToMonthDateC(Date(remindTime))}复习计划"
            // Days are compared at their start, so a time later today still counts as today.
            // Tomorrow at 08:00 compared with today at 23:00 gives a later start of day, so the
            // button is hidden.
            findViewById<ImageView>(R.id.tv_batch)?.visibility = if(
                TimeUtils.getStartOfDay(remindTime) > TimeUtils.getStartOfDay(System.currentTimeMillis())) View.INVISIBLE else View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made in the detail screens show up on return.
        onRefresh()
    }

     /**
      * Entering or leaving batch mode always starts with both buttons disabled until something is
      * checked. Leaving also clears every item check and the header box.
      */
     private fun showBottom(boolean: Boolean){
        findViewById<ConstraintLayout>(R.id.cl_bottom)?.visibility =
            if(boolean)View.VISIBLE else View.GONE
         removeCompleteButtonEnable(false)
         adapter?.showCheckBox(boolean)
         if(!boolean){
             adapter?.checkedAllCheckBox(false)
             findViewById<CheckBox>(R.id.cb_check)?.isChecked=false
         }
    }

    /**
     * Rebuilds all tabs from the subject list. When curSubject is 0, only the first added tab
     * becomes selected, because TabLayout selects a tab added to an empty layout. Otherwise the
     * tab whose id equals curSubject is selected. Either way the selection fires onTabSelected.
     */
    private fun initTab(list: List<DictionaryBean>) {
        findViewById<TabLayout>(R.id.tabLayout)?.removeAllTabs()
        for ((position,data) in list.withIndex()){
            val newTab = findViewById<TabLayout>(R.id.tabLayout).newTab()
            newTab.text=data.name
            newTab.tag=data.id
            newTab.customView=getCustomTabView(position,defaultSelectPosition,data.name)
          if(mViewModel.curSubject ==0){
                findViewById<TabLayout>(R.id.tabLayout).addTab(newTab)
            }else{
                findViewById<TabLayout>(R.id.tabLayout).addTab(newTab,mViewModel.curSubject == data.id)
            }
        }
    }

    /**
     * Custom tab view whose text colour marks the remembered position, since setTabSelected only
     * recolours tabs that already exist.
     */
    private fun getCustomTabView(position: Int,defaultSelectPosition: Int,title:String): View {
        val view: View = LayoutInflater.from(this).inflate(R.layout.item_tab_theme_detail_layout, null, false)
        val textView = view.findViewById<TextView>(R.id.tvTabName)
        textView.text = title
        val textColor = if (position == defaultSelectPosition)
            R.color.color_alpha_20_000000 else R.color.brush_color_99000000
        textView.setTextColor(ContextCompat.getColor(this, textColor))
        return view
    }

    /**
     * Recolours every custom tab: the given position gets the highlight colour and every other tab
     * gets the dimmed one. Tabs without a custom view are skipped.
     */
    private fun setTabSelected(position: Int) {
        val tabCount: Int = findViewById<TabLayout>(R.id.tabLayout).getTabCount()
        for (i in 0 until tabCount) {
            val customView = findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.customView
            val textView = customView?.findViewById<TextView>(R.id.tvTabName)
            if(textView!=null){
                val textColor = if (position == i) R.color.color_alpha_20_000000 else R.color.brush_color_99000000
                textView.setTextColor(ContextCompat.getColor(this, textColor))
            }
        }
    }

    /**
     * Starts the reload from subjects; the tabs and list follow from the LiveData observers.
     */
    override fun onRefresh() {
        mViewModel.getSubjects()
    }

    /**
     * Confirmation dialog for removing the checked items; cancel and submit both dismiss it.
     */
    fun showRemoveReviewDialog(){
        var dialog: Dialog? = Dialog(this, R.style.TransparentDialog)
        dialog?.setContentView(R.layout.dialog_remove_review)
        dialog?.findViewById<TextView>(com.syrelix.R.id.tv_cancel).apply {
            shakeClickNoMsg(this@apply){
                dialog?.dismiss()
            }
        }
        dialog?.findViewById<TextView>(R.id.tv_submit).apply {
            shakeClickNoMsg(this@apply){
                dialog?.dismiss()
                // Removal uses its own id list from the adapter. The first argument to
                // removeReview is the inverse of the rb_self radio state, and the current subject
                // is passed along. On success the activity leaves batch mode and reloads.
                val checkedIds = adapter.getRemoveCheckedIds()
                //removeReview
                mViewModel.removeReview(!dialog?.findViewById<RadioButton>(R.id.rb_self)!!.isChecked,checkedIds,mViewModel.curSubject,object :AbstractOnApiListener<String>(){
                    override fun onSuccess(data: String?) {
                        ToastUtils.showLong("移出复习计划成功")
                        showBottom(false)
                        onRefresh()
                    }

                    override fun onError(bean: RequestFailBean?) {
                        ToastUtils.showLong("移出复习计划失败!code:${bean?.errorCode},msg:${bean?.customMsg}")
                        Log.d("xhhyj","移出复习计划失败!code:${bean?.errorCode},msg:${bean?.customMsg}")
                    }

                })


            }
        }
        dialog?.show()
        dialog?.setCanceledOnTouchOutside(true)
    }

    companion object{
        /**
         * Intent extra key for the reminder time in milliseconds, read in initData and passed on
         * to each online detail entry.
         */
        val REVIEW_DETAIL_TIME = "review_detail_time"
    }

}
