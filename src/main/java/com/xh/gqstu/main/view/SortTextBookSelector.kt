/*
 * Builds a cascading picker inside a drawer's content area: picking a stage loads its grades, a
 * grade loads its subjects, and a subject loads its textbooks. A separate two-item list picks the
 * source. Each level is a four-column grid backed by SelectSubjectAdapter. The chosen id of each
 * level lives in the last*Id fields, which the adapter reads while binding rows and writes on
 * taps. A bound row whose id matches the stored id fires its level's callback, so ids restored
 * from preTextbook before stages load replay the whole chain, and confirming hands a
 * ChooseTextbookBean plus a summary string to callBack.
 */
package com.xh.gqstu.main.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.android.view.FontAdjustTextView
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.AllRelationBean
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.itemdecoration.GridSpaceItemDecoration
import com.xh.gqstu.R
import com.xh.xhcore.common.util.DensityUtil

/**
 * callBack receives the built bean and a label made of subject name, grade name and source label
 * joined by slashes. It runs only when a textbook row is selected at the moment OK is tapped.
 */
class SortTextBookSelector(private val mContext: FragmentActivity, private val contentParent: ViewGroup,private val preTextbook:ChooseTextbookBean?, private val callBack: (textbookBean: ChooseTextbookBean, complete: String) -> Unit) {

    /**
     * Each of these lists is cleared and refilled in place, then passed to setList of its level's
     * adapter.
     */
    private val mStage = mutableListOf<AllRelationBean>()
    private var tlStages: RecyclerView? = null
    private val mGrades = mutableListOf<AllRelationBean>()
    private var tlGrades: RecyclerView? = null
    private val mSubjects = mutableListOf<AllRelationBean>()
    private var tlSubjects: RecyclerView? = null
    private val mTextbooks = mutableListOf<AllRelationBean>()
    private var tlTextbooks: RecyclerView? = null

    private var tlSources: RecyclerView? = null

    private var tvCancel: FontAdjustTextView? = null
    private var tvOk: FontAdjustTextView? = null
    private var svScrollView: ScrollView? = null

    /**
     * Selected id per level: 0 until restored or tapped, and -1 after the user clears a level. The
     * adapter compares these values against each row's id while binding, so they decide which row
     * shows as selected.
     */
    private var lastStageId = 0
    private var lastGradeId = 0
    private var lastSubjectId = 0
    private var lastTextBookId = 0
    private var lastSourceId = 0

    /**
     * The selected textbook row, or null. Its bean also carries the stage, grade and subject
     * fields that are copied into the result.
     */
    private var mCurrentSelectedRelationBean: AllRelationBean? = null
    /**
     * Indexed by sourceId, so the source rows with ids 0 and 1 map straight to these labels in
     * onChooseDataComplete.
     */
    private val sources = mutableListOf<String>("线下错题", "线上错题")

    init {
        initContentView()
    }

    fun initContentView(){
        // Inflating with contentParent as root attaches the layout to it, so the returned view is
        // contentParent and findViewById searches the new children.
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_sort_textbook, contentParent)
        tlStages = inflate.findViewById(R.id.tlStages)
        tlGrades = inflate.findViewById(R.id.tlGrades)
        tlSubjects = inflate.findViewById(R.id.tlSubjects)
        tlTextbooks = inflate.findViewById(R.id.tlTextbooks)
        tlSources = inflate.findViewById(R.id.tlSources)
        tvCancel = inflate.findViewById(R.id.tvCancel)
        tvOk = inflate.findViewById(R.id.tvOk)
        svScrollView = inflate.findViewById(com.xh.study_helper.R.id.svScrollView)

        tvCancel?.shakeClickNoMsg{
            closeDrawers()
        }
        tvOk?.shakeClickNoMsg {
            closeDrawers()
            onChooseDataComplete()
        }
        // OK starts disabled and is enabled only once a textbook row is selected, either by a tap
        // or by binding a restored id.
        switchSubmitState(false)
        // 学段
        bindStageData()
        // 年级
        bindGradeData()
        // 科目
        bindSubjectData()

        bindTextbookData()

        bindSourceData()

        // Every adapter must be attached before getStage, because the callbacks cast each list's
        // adapter to SelectSubjectAdapter and a missing adapter would fail that cast. The restored
        // ids must also be in place before stages bind, so that the matching rows trigger the
        // cascade.
        initPreChooseTextbook()

        // Setting the stage list binds its rows. A row matching lastStageId calls getGrades, a
        // matching grade calls getSubjects, and so on down to the textbook.
        getStage()
    }

    /**
     * Disabling also turns off clicks, so the grey button cannot reach onChooseDataComplete.
     */
    private fun switchSubmitState(isSubmitAble:Boolean){
        tvOk?.let {
            if(isSubmitAble){
                it.setBackgroundColor(ContextCompat.getColor(it.context, R.color.colorPrimary))
            }else{
                it.setBackgroundColor(ContextCompat.getColor(it.context, R.color.brush_color_999999))
            }
            it.isClickable = isSubmitAble
            it.isEnabled = isSubmitAble
        }

    }

    private fun bindStageData(){
        // Clearing the stage empties all three lower lists and disables OK. The stored textbook
        // bean is left as it is, but OK stays disabled until a textbook is selected again.
        initRecyclerView(tlStages,0,onClick = { selectSubject,isSelect ->
            if(isSelect){
                getGrades(selectSubject)
            }else{
                switchSubmitState(false)
                (tlGrades?.adapter as SelectSubjectAdapter).setNewInstance(arrayListOf())
                (tlSubjects?.adapter as SelectSubjectAdapter).setNewInstance(arrayListOf())
                (tlTextbooks?.adapter as SelectSubjectAdapter).setNewInstance(arrayListOf())
            }
        })
    }

    private fun bindGradeData(){
        // Same pattern one level down: a cleared grade empties the subject and textbook lists.
        initRecyclerView(tlGrades, 1, onClick = { selectSubject, b ->
            if (b) {
                getSubjects(selectSubject)
            } else {
                switchSubmitState(false)
                (tlSubjects?.adapter as SelectSubjectAdapter).setNewInstance(arrayListOf())
                (tlTextbooks?.adapter as SelectSubjectAdapter).setNewInstance(arrayListOf())
            }
        })
    }

    private fun bindSubjectData() {
        initRecyclerView(tlSubjects, 2,onClick = { selectSubject ,b->
            if(b){
                getTextbooks(selectSubject)
            }else{
                switchSubmitState(false)
                (tlTextbooks?.adapter as SelectSubjectAdapter).setNewInstance(arrayListOf())
            }
        })
    }

    private fun bindTextbookData(){
        initRecyclerView(tlTextbooks, 3,onClick = { selectSubject ,b ->
            if(b){
                // Only the textbook row is kept, so it alone supplies the subject, stage and grade
                // in the result.
                setCurrentTextbook(selectSubject)
                switchSubmitState(true)
            }else{
                switchSubmitState(false)
                setCurrentTextbook(null)
            }
        })
    }

    private fun bindSourceData(){
        initRecyclerView(tlSources, 4)
        // Rows are built locally with sourceId 0 and 1. The source list has no callback, so its
        // choice lives only in lastSourceId.
        val arrayList = arrayListOf<AllRelationBean>()
        arrayList.add(AllRelationBean().apply {
            this.sourceId = 0
            this.name = sources[0]
        })
        arrayList.add(AllRelationBean().apply {
            this.sourceId = 1
            this.name = sources[1]
        })
        (tlSources?.adapter as SelectSubjectAdapter).setList(arrayList)
    }

    private fun getStage() {
        // A null result from DictionaryHelper leaves the stage list empty.
        val stageList = DictionaryHelper.getStageList()
        mStage.clear()
        stageList?.let { mStage.addAll(it) }
        (tlStages?.adapter as SelectSubjectAdapter).setList(mStage)
    }

    private fun initPreChooseTextbook(){
        preTextbook?.let {
            // Copies the earlier choice so that convert marks and replays it; lineType becomes the
            // source index.
            lastSubjectId = it.subject
            lastStageId = it.stageId
            lastGradeId = it.gradeId
            lastTextBookId = it.textbookId
            lastSourceId = it.lineType
        }
        // A missing or non-positive stage id is resolved from the stored subject, grade and
        // textbook ids. If that lookup yields null, stage id 2 is used.
        if(lastStageId <= 0){
            lastStageId = DictionaryHelper.getGradeAndTextbookData(lastSubjectId,lastGradeId,lastTextBookId)?.stageId?:2
        }
    }

    private fun getGrades(bean: AllRelationBean?){
        // Queried with the stage row's stageId and subjectId; a null row passes 0 for both.
        val grade = DictionaryHelper.getGradeList(bean?.stageId ?: 0,bean?.subjectId ?: 0)
        mGrades.clear()
        // Subjects and textbooks belong to the previous stage, so they are emptied and OK is
        // disabled before the new grades bind. This order matters because binding a matching grade
        // loads subjects again straight away.
        mSubjects.clear()
        mTextbooks.clear()
        (tlSubjects?.adapter as SelectSubjectAdapter).setList(mSubjects)
        (tlTextbooks?.adapter as SelectSubjectAdapter).setList(mTextbooks)
        switchSubmitState(false)
        setCurrentTextbook(null)
        grade?.let { mGrades.addAll(it) }
        (tlGrades?.adapter as SelectSubjectAdapter).setList(mGrades)
    }

    private fun getSubjects(bean: AllRelationBean?) {
        val subject = DictionaryHelper.getSubjects(bean?.stageId ?: 0,bean?.gradeId ?: 0)
        mSubjects.clear()
        subject?.let { mSubjects.addAll(it) }
        (tlSubjects?.adapter as SelectSubjectAdapter).setList(mSubjects)
    }

    private fun getTextbooks(bean: AllRelationBean?){
        // Textbooks depend on stage, subject and grade together, all read from the tapped subject
        // row.
        val textbook = DictionaryHelper.getTextbookList(bean?.stageId ?: 0,bean?.subjectId ?: 0,bean?.gradeId ?: 0)
        mTextbooks.clear()
        textbook?.let { mTextbooks.addAll(it) }
        (tlTextbooks?.adapter as SelectSubjectAdapter).setList(mTextbooks)
    }

    private fun scrollToBottom(){
        svScrollView?.post {
            svScrollView?.fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    private fun closeDrawers(){
        (contentParent.parent.parent as DrawerLayout).closeDrawers()
    }

    private fun setCurrentTextbook(textbookBean: AllRelationBean?){
        mCurrentSelectedRelationBean = textbookBean
    }

    private fun onChooseDataComplete(){
        // Without a selected textbook, tapping OK only closes the drawer.
        if(mCurrentSelectedRelationBean == null){
            return
        }
        val textbookBean = ChooseTextbookBean(mCurrentSelectedRelationBean!!.subjectId, mCurrentSelectedRelationBean!!.stageId, mCurrentSelectedRelationBean!!.stageName, mCurrentSelectedRelationBean!!.gradeId, mCurrentSelectedRelationBean!!.gradeName, mCurrentSelectedRelationBean!!.textVersionId, mCurrentSelectedRelationBean!!.textVersionName,lastSourceId)
        // lastSourceId indexes sources: for example, a source of 1 appends the label at index 1
        // after subjectName/gradeName.
        callBack.invoke(textbookBean,"${mCurrentSelectedRelationBean!!.subjectName}/${mCurrentSelectedRelationBean!!.gradeName}/${sources[lastSourceId]}")
    }

    fun initRecyclerView(rv: RecyclerView?, type: Int, onClick: ((selectSubject: AllRelationBean, b:Boolean) -> Unit)? = null) {
        val adapter = SelectSubjectAdapter(type,onClick)
        rv?.adapter = adapter
        // A new decoration is added on every call; here each list is initialised exactly once.
        rv?.addItemDecoration(GridSpaceItemDecoration(4, DensityUtil.dp2px(8f),true))
        rv?.isNestedScrollingEnabled = true
        rv?.layoutManager = GridLayoutManager(mContext,4).apply {
            // labels longer than 7 characters take two columns
            this.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
                // For example, a 9-character label gets span 2, so at most two such labels fit in
                // a row of 4. A null label counts as empty and gets span 1.
                override fun getSpanSize(position: Int): Int {
                    if(adapter.data.isEmpty()){
                        return 1
                    }
                    val text =
                        when(type){
                        0-> {
                           adapter.data[position].stageName
                        }
                        1 ->{
                            adapter.data[position].gradeName
                        }
                        2 ->{
                            adapter.data[position].subjectName
                        }
                        3 ->{
                            adapter.data[position].textVersionName
                        }
                        else->{
                            adapter.data[position].name
                        }
                    }
                    return if((text?:"").length > 7) 2 else 1
                }

            }
        }
    }


    /**
     * type selects which field a row shows and compares: 0 is stage, 1 grade, 2 subject, 3
     * textbook, and any other value is source.
     */
    inner class SelectSubjectAdapter(val type: Int,val onClick: ((selectSubject: AllRelationBean,b:Boolean) -> Unit)? = null) : BaseQuickAdapter<AllRelationBean, BaseViewHolder>(R.layout.wrong_answer_item_select_subject) {
        /**
         * Adapter position of the row this adapter currently shows as selected, or -1. Each
         * adapter keeps its own value.
         */
        private var position = -1
        override fun convert(holder: BaseViewHolder, item: AllRelationBean) {
            val tvName: TextView = holder.getView(com.syrelix.R.id.tvName)
            tvName.text = when(type){
                0-> {
                    item.stageName
                }
                1 ->{
                    item.gradeName
                }
                2 ->{
                    item.subjectName
                }
                3 ->{
                    item.textVersionName
                }
                else->{
                    item.name
                }
            }
            val isSelect = when(type){
                0-> {
                    item.stageId == lastStageId
                }
                1 ->{
                    item.gradeId == lastGradeId
                }
                2 ->{
                    item.subjectId == lastSubjectId
                }
                3 ->{
                    item.textVersionId == lastTextBookId
                }
                else->{
                    item.sourceId == lastSourceId
                }
            }
            tvName.isSelected = isSelect
            // A rebound row that no longer matches drops the tracked position, so a later tap on
            // it selects it instead of clearing it.
            if(!isSelect && position == holder.absoluteAdapterPosition){
                position = -1
            }
            if(isSelect){
                position = holder.absoluteAdapterPosition
                // Binding a selected row fires the callback, which is how restored ids cascade. It
                // fires again every time that row is rebound.
                onClick?.invoke(item,true)
            }
            holder.itemView.setOnClickListener {
                // the source selection cannot be cleared by tapping it again
                if(position == holder.absoluteAdapterPosition && type>3){
                    return@setOnClickListener
                }
                // Tapping the selected row clears it: the id becomes -1, so no row of this level
                // matches on rebind.
                if(position == holder.absoluteAdapterPosition){
                    tvName.isSelected = false
                    position = -1
                    when(type){
                        0-> {
                            lastStageId = -1
                        }
                        1 ->{
                            lastGradeId = -1
                        }
                        2 ->{
                            lastSubjectId = -1
                        }
                        3 ->{
                            lastTextBookId = -1
                        }
                        else->{
                            lastSourceId = 0
                        }
                    }
                }else{
                    when(type){
                        0-> {
                            lastStageId = item.stageId
                        }
                        1 ->{
                            lastGradeId = item.gradeId
                        }
                        2 ->{
                            lastSubjectId = item.subjectId
                        }
                        3 ->{
                            lastTextBookId = item.textVersionId
                        }
                        else->{
                            lastSourceId = item.sourceId
                        }
                    }
                    // Rebinds the previously selected row. Its id no longer matches the stored
                    // one, so it redraws as unselected.
                    notifyItemChanged(position)
                    tvName.isSelected = true
                    position = holder.absoluteAdapterPosition
                }
                // Reports true after a select and false after a clear, which drives the loading or
                // clearing handlers set up in the bind methods.
                onClick?.invoke(item,position == holder.absoluteAdapterPosition)
            }
        }

    }
}
