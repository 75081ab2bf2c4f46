/*
 * Lets the user pick a study stage, grade, subject, textbook version and source in a dialog, then
 * hands the result to a callback and optionally saves it. A stage choice fills the grade row, a
 * grade tap fills the subject row, and a subject tap fills the textbook row; each step clears the
 * rows below it. The four tag rows read from the lists mStage, mGrades, mSubjects and mTextbooks,
 * and each list change is followed by onChanged on its row. Any earlier choice is turned into
 * start indexes by initPreChooseTextbook. The OK button stays disabled until a textbook tag is
 * selected.
 */
package com.xh.gqstu.textbook.bean

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.xh.android.base.BaseDialogFragment
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.AllRelationBean
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.utils.ResourceUtils
import com.xh.common.widget.OptionsPopupWindow
import com.xh.common.widget.tagflowlayout.AbstractTagAdapter
import com.xh.common.widget.tagflowlayout.FlowLayout
import com.xh.common.widget.tagflowlayout.TagFlowLayout
import com.xh.gqstu.R
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.xhcore.common.util.DensityUtil

class SelectedSubjectTextbookAndGradeDialog(private var preTextbook: ChooseTextbookBean?,
                                            private val autoSaveChoose: Boolean = false,
                                            private val callBack: (chooseTextbookBean: ChooseTextbookBean, textbookName: String) -> Unit) : BaseDialogFragment() {


    companion object {

        /**
         * Java callers can call this through the companion class; it builds the dialog and shows
         * it right away, so callers never hold the instance.
         */
        @JvmStatic
        fun showSelectedTextBookDialog(
            fm: FragmentManager,
            preTextbook: ChooseTextbookBean?,
            autoSaveChoose: Boolean = false,
            callBack: (chooseTextbookBean: ChooseTextbookBean, textbookName: String) -> Unit
        ) {
            newInstance(fm, preTextbook, autoSaveChoose, callBack)
        }

        @JvmStatic
        private fun newInstance(
            fm: FragmentManager,
            preTextbook: ChooseTextbookBean?,
            autoSaveChoose: Boolean = false,
            callBack: (chooseTextbookBean: ChooseTextbookBean, textbookName: String) -> Unit
        ) {

            SelectedSubjectTextbookAndGradeDialog(preTextbook, autoSaveChoose, callBack).show(fm)
        }
    }

    // The system re-creates a dialog that was showing through this constructor when its screen is
    // re-created. The callback is lost then, so that dialog closes.
    constructor() : this(null, false, { _, _ -> })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance has the no-op callback and null preTextbook, so it closes at once
        // instead of showing an empty picker.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_selected_subject_textbook_and_grade
    }

    /**
     * Kotlin lazy keeps its first result, including null, so these views must not be read before
     * rootView exists.
     */
    private val tvCancel by lazy { rootView?.findViewById<TextView>(R.id.tvCancel) }
    private val tvOk by lazy { rootView?.findViewById<TextView>(R.id.tvOk) }
    private val llChooseXueDuan by lazy { rootView?.findViewById<LinearLayout>(R.id.llChooseXueDuan) }
    private val tvXueDuan by lazy { rootView?.findViewById<TextView>(R.id.tvXueDuan) }
    private val tlSubjects by lazy { rootView?.findViewById<TagFlowLayout>(R.id.tlSubjects) }
    private val tlGrades by lazy { rootView?.findViewById<TagFlowLayout>(R.id.tlGrades) }
    private val tlTextbooks by lazy { rootView?.findViewById<TagFlowLayout>(R.id.tlTextbooks) }
    private val tlSources by lazy { rootView?.findViewById<TagFlowLayout>(R.id.tlSources) }

    /**
     * These lists are only changed in place with clear and addAll, and each change is followed by
     * onChanged on the matching row.
     */
    private val mStage = ArrayList<AllRelationBean>()
    private val mGrades = ArrayList<AllRelationBean>()
    private val mSubjects = ArrayList<AllRelationBean>()
    private val mTextbooks = ArrayList<AllRelationBean>()

    override fun initView() {
        super.initView()
        // OK starts disabled; only a textbook tap can enable it.
        switchSubmitState(false)
        // Each row allows one selection, so selectedList holds at most one index and firstOrNull
        // later reads that one.
        tlGrades?.setMaxSelectCount(1)
        tlSubjects?.setMaxSelectCount(1)
        tlTextbooks?.setMaxSelectCount(1)
        tlSources?.setMaxSelectCount(1)
        bindGradeData()
        bindSubjectData()
        bindTextbookData()
        bindSourceData()
    }

    override fun initData() {
        super.initData()
        // getStage has to run first, because it fills the pre-selected indexes that the
        // setSelected calls below apply.
        getStage()
        tlGrades?.setSelected(preSelectedGradeIndex)
        tlSubjects?.setSelected(preSelectedSubjectIndex)
        tlTextbooks?.setSelected(preSelectedTextbookIndex)
        tlSources?.setSelected(preSelectedLine)
    }

    /**
     * Loads the stage list, works out the start indexes from preTextbook, shows the chosen stage
     * name and then loads grades for that stage.
     */
    private fun getStage() {
        val stageList = DictionaryHelper.getStageList()
        mStage.clear()

        if (stageList != null) {
            mStage.addAll(stageList)
        }

        initPreChooseTextbook()

        if (preSelectedStageIndex < 0) {
            preSelectedStageIndex = 0
        }
        var stageBean: AllRelationBean? = null
        // runCatching swallows any exception from the lookup or the text update; stageBean then
        // stays null and getGrades queries with ids 0.
        runCatching {
            if (mStage.size > preSelectedStageIndex) {
                val bean = mStage[preSelectedStageIndex]
                stageBean = bean
                // The stage bean has its subjectId set so that getGrades looks up grades for that
                // stage and subject. With no preTextbook it uses subject 1.
                bean.subjectId = preTextbook?.subject ?: 1
                setCurrentChooseStageText(bean)
            }
        }

        getGrades(stageBean)
    }


    /**
     * Row indexes that initData selects first. They stay 0 when there is no earlier choice or no
     * match is found; preSelectedLine is the index into sources.
     */
    private var preSelectedStageIndex: Int = 0
    private var preSelectedSubjectIndex: Int = 0
    private var preSelectedGradeIndex: Int = 0
    private var preSelectedTextbookIndex: Int = 0
    private var preSelectedLine: Int = 0

    /**
     * Maps the ids in preTextbook to positions in the stage, subject, grade and textbook lists. It
     * runs after mStage is filled and before the stage index is read.
     */
    private fun initPreChooseTextbook() {

        //初始化学段、课程、教材、版本选中位置信息
        val defaultId = -1
        var subjectId = defaultId
        var stageId = defaultId
        var gradeId = defaultId
        var textbookId = defaultId
        preTextbook?.let {
            subjectId = it.subject
            stageId = it.stageId
            gradeId = it.gradeId
            textbookId = it.textbookId
            // lineType is copied before the id check, so the source row is restored even when the
            // other ids are missing.
            preSelectedLine = it.lineType

        }

        // A null preTextbook leaves all ids at -1 and returns here, so every index except
        // preSelectedLine stays 0.
        if (gradeId < 0 || textbookId < 0 || subjectId < 0) {
            return
        }

        // A stage id of 0 or less is looked up from the other three ids; if that lookup finds
        // nothing, stage 2 is used.
        if (stageId <= 0) {
            val gradeAndTextbookData =
                DictionaryHelper.getGradeAndTextbookData(subjectId, gradeId, textbookId)
            stageId = gradeAndTextbookData?.stageId ?: 2
        }

        // Each search stops at the first matching id. If no id matches, the index keeps its
        // earlier value.
        run stageLoop@{
            mStage.forEachIndexed { index, it ->
                if (stageId == it.stageId) {
                    preSelectedStageIndex = index
                    return@stageLoop
                }
            }
        }

        // The subject index is measured against the list for this stage and grade, the grade index
        // against the list for this stage and subject, and the textbook index against all three.
        val subjects = DictionaryHelper.getSubjects(stageId, gradeId)
        run subjectLoop@{
            subjects?.forEachIndexed { index, it ->
                if (subjectId == it.subjectId) {
                    preSelectedSubjectIndex = index
                    return@subjectLoop
                }
            }
        }
        val grades = DictionaryHelper.getGradeList(stageId, subjectId)
        run gradeLoop@{
            grades?.forEachIndexed { index, it ->
                if (gradeId == it.gradeId) {
                    preSelectedGradeIndex = index
                    return@gradeLoop
                }
            }
        }
        val textbooks = DictionaryHelper.getTextbookList(stageId, subjectId, gradeId)
        run textbookLoop@{
            textbooks?.forEachIndexed { index, it ->
                if (textbookId == it.textVersionId) {
                    preSelectedTextbookIndex = index
                    return@textbookLoop
                }
            }
        }
    }

    private fun bindGradeData() {

        tlGrades?.adapter = object : AbstractTagAdapter<AllRelationBean>(mGrades) {
            override fun getView(parent: FlowLayout, position: Int, t: AllRelationBean?): View {
                val mInflater = LayoutInflater.from(context)
                val v = mInflater.inflate(R.layout.item_selected_tag_flow, parent, false)
                if (v is TextView) {
                    v.text = t?.gradeName
                }
                return v
            }
        }

        // Tapping the selected grade again leaves selectedList empty. The rows below are then
        // cleared, because their contents depended on that grade.
        tlGrades?.setOnTagClickListener { _, position, _ ->
            switchSubmitState(false)
            if ((tlGrades?.selectedList?.size ?: 0) <= 0) {
                mSubjects.clear()
                tlSubjects?.onChanged()

                mTextbooks.clear()
                tlTextbooks?.onChanged()

                return@setOnTagClickListener true
            }

            // position is the index of the tapped tag, and it matches mGrades because the adapter
            // was built from that list.
            getSubjects(mGrades[position])
            return@setOnTagClickListener true
        }
    }

    private fun bindSubjectData() {

        tlSubjects?.adapter = object : AbstractTagAdapter<AllRelationBean>(mSubjects) {
            override fun getView(parent: FlowLayout, position: Int, t: AllRelationBean?): View {
                val mInflater = LayoutInflater.from(context)
                val v = mInflater.inflate(R.layout.item_selected_tag_flow, parent, false)
                if (v is TextView) {
                    v.text = t?.subjectName
                }
                return v
            }
        }

        tlSubjects?.setOnTagClickListener { _, position, _ ->
            switchSubmitState(false)
            if ((tlSubjects?.selectedList?.size ?: 0) <= 0) {
                mTextbooks.clear()
                tlTextbooks?.onChanged()

                return@setOnTagClickListener true
            }

            // The id is kept so that getSubjects can select the same subject again after another
            // grade is picked.
            lastSubjectId = mSubjects[position].subjectId
            getTextbooks(mSubjects[position])

            return@setOnTagClickListener true
        }
    }

    private fun bindTextbookData() {
        tlTextbooks?.adapter = object : AbstractTagAdapter<AllRelationBean>(mTextbooks) {
            override fun getView(parent: FlowLayout, position: Int, t: AllRelationBean?): View {
                val mInflater = LayoutInflater.from(context)
                val v = mInflater.inflate(R.layout.item_selected_tag_flow, parent, false)
                if (v is TextView) {
                    v.text = t?.textVersionName
                }
                return v
            }
        }
        tlTextbooks?.setOnTagClickListener { _, position, _ ->
            switchSubmitState(false)
            val selectedList = tlTextbooks?.selectedList
            if ((selectedList?.size ?: 0) <= 0) {
                // When the textbook tag is deselected, the stored choice is cleared so that
                // onChooseDataComplete returns early.
                setCurrentTextbook(null)
                switchSubmitState(false)
                return@setOnTagClickListener true
            }
            // The id is kept so that getTextbooks can select the same version again when the list
            // is reloaded.
            lastTextBookId = mTextbooks[position].textVersionId
            setCurrentTextbook(mTextbooks[position])
            switchSubmitState(true)
            return@setOnTagClickListener true

        }
    }

    private fun bindSourceData() {
        // This row has no click listener; onChooseDataComplete reads its selection directly, and
        // the index is the lineType saved in the result.
        tlSources?.adapter = object : AbstractTagAdapter<String>(sources) {
            override fun getView(parent: FlowLayout, position: Int, t: String?): View {
                val mInflater = LayoutInflater.from(context)
                val v = mInflater.inflate(R.layout.item_selected_tag_flow, parent, false)
                if (v is TextView) {
                    v.text = t ?: ""
                }
                return v
            }
        }
    }

    private var mCurrentSelectedRelationBean: AllRelationBean? = null

    /**
     * Position matters: index 0 and index 1 are the only lineType values this dialog produces.
     */
    private val sources: MutableList<String> = mutableListOf("线下错题", "线上错题")
    private var sourceText: String = "线上错题"

    private fun setCurrentChooseStageText(stageBean: AllRelationBean?) {
        tvXueDuan?.text = stageBean?.stageName

    }

    /**
     * The stored bean carries every id and name that onChooseDataComplete copies into the result.
     */
    private fun setCurrentTextbook(textbookBean: AllRelationBean?) {
        mCurrentSelectedRelationBean = textbookBean
    }

    /**
     * Subjects and textbooks are cleared. All three rows are refreshed so they match their lists.
     */
    private fun getGrades(bean: AllRelationBean?) {
        // A null bean queries with stage 0 and subject 0.
        val gradeList = DictionaryHelper.getGradeList(bean?.stageId ?: 0, bean?.subjectId ?: 0)

        mGrades.clear()
        mSubjects.clear()
        mTextbooks.clear()

        if (gradeList != null) {
            mGrades.addAll(gradeList)
        }
        tlGrades?.onChanged()
        tlSubjects?.onChanged()
        tlTextbooks?.onChanged()
    }

    private var lastSubjectId = 0

    /**
     * Loads subjects for the grade in bean and clears textbooks. It then selects the last subject
     * the user tapped, if that subject is in the new list.
     */
    private fun getSubjects(bean: AllRelationBean?) {
        val subjects = DictionaryHelper.getSubjects(bean?.stageId ?: 0, bean?.gradeId ?: 0)
        mSubjects.clear()
        if (subjects != null) {
            mSubjects.addAll(subjects)
        }
        tlSubjects?.onChanged()
        mTextbooks.clear()
        tlTextbooks?.onChanged()

        // 0 means no subject has been tapped yet, so nothing is selected.
        if (lastSubjectId == 0) {
            return
        }
        //选中当前项
        loop@ for (subject in mSubjects) {
            if (lastSubjectId == subject.subjectId) {
                tlSubjects?.setSelected(mSubjects.indexOf(subject))
                break@loop
            }
        }
    }


    private var lastTextBookId = 0

    /**
     * Loads the textbook versions for the tapped subject and selects the version the user last
     * tapped, if it is in the list. Both paths scroll down so the textbook row is visible.
     */
    private fun getTextbooks(bean: AllRelationBean?) {
        val textbookList = DictionaryHelper.getTextbookList(
            bean?.stageId ?: 0,
            bean?.subjectId ?: 0,
            bean?.gradeId ?: 0
        )

        mTextbooks.clear()
        if (textbookList != null) {
            mTextbooks.addAll(textbookList)
        }
        tlTextbooks?.onChanged()
        if (lastTextBookId == 0) {
            scrollToBottom()
            return
        }
        //选中当前项
        loop@ for (textbook in mTextbooks) {
            if (lastTextBookId == textbook.textVersionId) {
                tlTextbooks?.setSelected(mTextbooks.indexOf(textbook))
                break@loop
            }
        }
        scrollToBottom()
    }

    private fun scrollToBottom() {
        // post delays the scroll until after the pending layout, so the scroll reaches the newly
        // added tags.
        view?.findViewById<ScrollView>(R.id.svScrollView)?.post {
            view?.findViewById<ScrollView>(R.id.svScrollView)?.fullScroll(View.FOCUS_DOWN)
        }
    }


    /**
     * 切换学段出题按钮状态
     * @param hasSelected 是否选中了数据项
     */
    private fun switchSubmitState(hasSelected: Boolean) {
        // Color alone does not block taps; isClickable and isEnabled are set together with it.
        tvOk?.apply {
            if (hasSelected) {
                setTextColor(ContextCompat.getColor(this.context, R.color.colorPrimary))
            } else {
                setTextColor(ContextCompat.getColor(this.context, R.color.brush_color_999999))
            }
            isClickable = hasSelected
            isEnabled = hasSelected
        }
    }

    /**
     * 科目、教材、版本选择完成
     */
    private fun onChooseDataComplete() {
        // The field is copied to a local val so Kotlin can smart-cast it after the null check.
        val vMCurrentSelectedRelationBean = mCurrentSelectedRelationBean
        if (vMCurrentSelectedRelationBean == null) {
            //需要选择对应的教材版本
            return
        }
        // The source index defaults to 0 when nothing is selected in the source row. For example,
        // an empty selection saves lineType 0 and shows the first label in sources.
        val bean = ChooseTextbookBean(
            vMCurrentSelectedRelationBean.subjectId,
            vMCurrentSelectedRelationBean.stageId,
            vMCurrentSelectedRelationBean.stageName,
            vMCurrentSelectedRelationBean.gradeId,
            vMCurrentSelectedRelationBean.gradeName,
            vMCurrentSelectedRelationBean.textVersionId,
            vMCurrentSelectedRelationBean.textVersionName,
            tlSources?.selectedList?.firstOrNull() ?: 0
        )

        // Saving happens before the callback, so any code the callback runs can already read the
        // stored choice.
        if(autoSaveChoose){
            TextbookCatalogHelper.saveChooseTextbookData(bean)

        }
        // The name passed to the callback is subject, grade and source label joined by '/', for
        // example "subjectName/gradeName/label".
        callBack.invoke(
            bean,
            StringBuilder().apply {
                append(vMCurrentSelectedRelationBean.subjectName)
                append('/')
                append(vMCurrentSelectedRelationBean.gradeName)
                append('/')
                append(sources[tlSources?.selectedList?.firstOrNull() ?: 0])
            }.toString()
        )
        dismissDialog()
    }

    private fun showChooseStageDialog(view: View, callBack: (stageBean: AllRelationBean) -> Unit) {
        // The popup shows stages sorted by stageId, but preSelectedStageIndex points into mStage,
        // so indexes are converted in both directions. For example, with mStage ids [3,1,2] and
        // index 0, the stage with id 3 is shown at sorted position 2.
        val stageList = mStage.sortedBy { it.stageId }
        view.isSelected = true
        val mWindow = OptionsPopupWindow()
        mWindow.setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))
        val list = ArrayList<String>()
        stageList.forEach {
            val stageName = it.stageName
            // Each name is padded on both sides with a full-width space.
            list.add("　$stageName　")
        }
        mWindow.init(context, list, mStage.getOrNull(preSelectedStageIndex)?.let { stageList.indexOf(it) } ?: preSelectedStageIndex)
        val red = ResourceUtils.getColor(context.resources, R.color.color_white)
        // Checked and unchecked items both use the same white color.
        mWindow.setCheckStatusColors(
            intArrayOf(
                red, red
            )
        )
        // The x offset moves the popup left by twice the view width plus 32dp, and the y offset
        // lifts it by half the view height minus 20px.
        mWindow.showAsDropDown(
            view, -(view.width * 2 + DensityUtil.dp2px(32f)), (-view.height / 2) + 20
        )

        mWindow.setOnItemClickListener { opt1 ->
            preSelectedStageIndex = stageList.getOrNull(opt1)?.let { mStage.indexOf(it) } ?: opt1
            // An empty list skips the callback, so nothing is reloaded.
            if (stageList.isNotEmpty()) {
                callBack.invoke(stageList[opt1])
            }

            mWindow.dismiss()
        }
        // Clears the selected state that was set when the popup opened.
        mWindow.setOnDismissListener {
            view.isSelected = false
        }

    }

    override fun initListener() {
        super.initListener()
        tvCancel?.shakeClickNoMsg {
            dismissDialog()
        }

        tvOk?.shakeClickNoMsg {
            onChooseDataComplete()
        }
        // Picking a stage throws away the current textbook and disables OK. It then reloads
        // grades, which also clears subjects and textbooks, and asks each row to select its first
        // tag.
        llChooseXueDuan?.shakeClickNoMsg {
            tvXueDuan?.let { stageTextView ->
                showChooseStageDialog(stageTextView) {
                    setCurrentChooseStageText(it)
                    setCurrentTextbook(null)
                    switchSubmitState(false)
                    getGrades(it)
                    tlSubjects?.setSelected(0)
                    tlGrades?.setSelected(0)
                    tlTextbooks?.setSelected(0)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
