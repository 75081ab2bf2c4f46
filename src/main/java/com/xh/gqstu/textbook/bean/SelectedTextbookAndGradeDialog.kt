package com.xh.gqstu.textbook.bean

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

/**
 * 选择教材和年级的弹窗
 * @property preTextbook ChooseTextbookBean? 上次选择的教材
 * @property autoSaveChoose Boolean 是否自动保存选择的教材
 * @property callBack Function1<ChooseTextbookBean, Unit> 教材选择完成回调
 * @property preSelectedStageIndex Int 预选中的学段下标
 * @property preSelectedGradeIndex Int 预选中的年级下标
 * @property preSelectedTextbookIndex Int 预选中的教材下标
 * @property mStage MutableList<AllRelationBean> 学段列表
 * @property mGrades MutableList<AllRelationBean> 年级列表
 * @property mTextbooks MutableList<AllRelationBean> 教材列表
 * @property mCurrentSelectedRelationBean AllRelationBean?
 */
class SelectedTextbookAndGradeDialog(private var preTextbook: ChooseTextbookBean?, private val autoSaveChoose: Boolean = false, private val callBack: (ChooseTextbookBean) -> Unit) : BaseDialogFragment() {

    companion object {
        @JvmStatic
        fun showSelectedTextBookDialog(fm: FragmentManager, preTextbook: ChooseTextbookBean?, autoSaveChoose: Boolean = false, callBack: (ChooseTextbookBean) -> Unit) {
            newInstance(fm, preTextbook, autoSaveChoose, callBack)
        }

        @JvmStatic
        private fun newInstance(fm: FragmentManager, preTextbook: ChooseTextbookBean?, autoSaveChoose: Boolean = false, callBack: (ChooseTextbookBean) -> Unit) {
            SelectedTextbookAndGradeDialog(preTextbook, autoSaveChoose, callBack).show(fm)
        }
    }

    /**
     * These views are looked up lazily from rootView, and by lazy caches its first result, even
     * null. They must therefore first be read after rootView exists, or they stay null for the
     * rest of this dialog.
     */
    private val tvCancel by lazy { rootView?.findViewById<TextView>(R.id.tvCancel) }
    private val tvOk by lazy { rootView?.findViewById<TextView>(R.id.tvOk) }
    private val llChooseXueDuan by lazy { rootView?.findViewById<LinearLayout>(R.id.llChooseXueDuan) }
    private val tvXueDuan by lazy { rootView?.findViewById<TextView>(R.id.tvXueDuan) }
    private val tlGrades by lazy { rootView?.findViewById<TagFlowLayout>(R.id.tlGrades) }
    private val tlTextbooks by lazy { rootView?.findViewById<TagFlowLayout>(R.id.tlTextbooks) }

    //预选中的学段下标
    private var preSelectedStageIndex: Int = 0

    //预选中的年级下标
    private var preSelectedGradeIndex: Int = 0

    //预选中的教材下标
    private var preSelectedTextbookIndex: Int = 0

    /**
     * mStage keeps the order the dictionary returns. showChooseStageDialog works on a copy sorted
     * by stageId, so an index into one list is converted to the other with indexOf.
     */
    private val mStage: MutableList<AllRelationBean> = mutableListOf()
    /**
     * mGrades and mTextbooks are the very lists handed to the tag adapters. They are therefore
     * cleared and refilled in place, followed by onChanged, rather than reassigned.
     */
    private val mGrades: MutableList<AllRelationBean> = mutableListOf()
    private val mTextbooks: MutableList<AllRelationBean> = mutableListOf()

    /**
     * Set only from a textbook tag click. onChooseDataComplete does nothing while this is null.
     */
    private var mCurrentSelectedRelationBean: AllRelationBean? = null

    // The system re-creates a dialog that was showing through this constructor when its screen is
    // re-created. The callback is lost then, so that dialog closes.
    constructor() : this(null, false, {})

    /**
     * When the fragment is re-created with saved state, it dismisses itself straight away instead
     * of rebuilding its lists. dismissAllowingStateLoss is used because the state has already been
     * saved at that point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_selected_textbook_and_grade
    }

    /**
     * A max select count of 1 makes each flow layout a single choice. The adapters are bound over
     * still-empty lists and show data once getGrades or getTextbooks refills them and calls
     * onChanged.
     */
    override fun initView() {
        super.initView()
        switchSubmitState(false)
        tlGrades?.setMaxSelectCount(1)
        tlTextbooks?.setMaxSelectCount(1)
        bindGradeData()
        bindTextbookData()
    }

    override fun initData() {
        super.initData()
        // getStage must run before the setSelected calls, since it fills mStage and mGrades and
        // computes the pre-selected indexes. getGrades leaves mTextbooks empty at this point.
        getStage()
        tlGrades?.setSelected(preSelectedGradeIndex)
        tlTextbooks?.setSelected(preSelectedTextbookIndex)
    }


    //获取学段
    private fun getStage() {
        // Falls back to subject 1 when there is no previous textbook. initPreChooseTextbook is
        // called only after mStage is filled, because it searches that list.
        val stageList = DictionaryHelper.getStageList(preTextbook?.subject ?: 1)
        mStage.clear()
        stageList?.let { mStage.addAll(it) }
        initPreChooseTextbook()
        if (preSelectedStageIndex < 0)
            preSelectedStageIndex = 0
        var stageBean: AllRelationBean? = null
        // runCatching swallows any failure while indexing or setting the label. If the index is
        // out of range, stageBean stays null and getGrades then queries with stage 0 and subject
        // 0.
        runCatching {
            if (mStage.size > preSelectedStageIndex) {
                stageBean = mStage[preSelectedStageIndex]
                setCurrentChooseStageText(stageBean)
            }
        }
        getGrades(stageBean = stageBean)
    }

    private fun initPreChooseTextbook() {
        // Missing values become -1. If the grade, textbook or subject is missing, the method
        // returns early and every pre-selected index keeps its current value; the stage is not
        // checked here.
        val subjectId = preTextbook?.subject ?: -1
        val stageId = preTextbook?.stageId ?: -1
        val gradeId = preTextbook?.gradeId ?: -1
        val textbookId = preTextbook?.textbookId ?: -1
        if (gradeId < 0 || textbookId < 0 || subjectId < 0) {
            return
        }
        // A positive stageId is used as is. Otherwise the stage is looked up from subject, grade
        // and textbook, falling back to stage 2 when nothing is found.
        val curStageId = if (stageId > 0) {
            stageId
        } else {
            DictionaryHelper.getGradeAndTextbookData(subjectId, gradeId, textbookId)?.stageId
                    ?: 2
        }
        // If no stage matches, the index is left unchanged. Example: stage ids 2, 3, 4 with
        // curStageId 3 give index 1.
        for (index in mStage.withIndex()) {
            if (curStageId == index.value.stageId) {
                preSelectedStageIndex = index.index
                break
            }
        }
        // The grade index is searched in the list for curStageId and subjectId, which is the same
        // kind of query getGrades later makes for the chosen stage.
        DictionaryHelper.getGradeList(curStageId, subjectId)?.let { gradeList ->
            for (index in gradeList.withIndex()) {
                if (gradeId == index.value.gradeId) {
                    preSelectedGradeIndex = index.index
                    break
                }
            }
        }
        // Textbooks are matched on textVersionId, since that is the field onChooseDataComplete
        // stores as textbookId.
        DictionaryHelper.getTextbookList(curStageId, subjectId, gradeId)?.let { textbookList ->
            for (index in textbookList.withIndex()) {
                if (textbookId == index.value.textVersionId) {
                    preSelectedTextbookIndex = index.index
                    break
                }
            }
        }
    }

    private fun bindGradeData() {
        tlGrades?.setAdapter(object : AbstractTagAdapter<AllRelationBean>(mGrades) {
            // The tag view is inflated from item_selected_tag_flow. The grade name is set only
            // when the inflated root is a TextView.
            override fun getView(parent: FlowLayout, position: Int, t: AllRelationBean?): View {
                return LayoutInflater.from(context).inflate(R.layout.item_selected_tag_flow, parent as ViewGroup, false).apply {
                    if (this is TextView) {
                        this.text = t?.gradeName
                    }
                }
            }
        })

        // The selected list is read after the click has been applied. An empty list means the tag
        // was deselected, so the textbooks are cleared; otherwise the clicked grade's textbooks
        // are loaded. Either way the OK button is disabled until a textbook is picked.
        tlGrades?.setOnTagClickListener { view, position, parent ->
            switchSubmitState(false)
            val selectedSize = tlGrades?.selectedList?.size ?: 0
            if (selectedSize <= 0) {
                mTextbooks.clear()
                tlTextbooks?.onChanged()
            } else {
                getTextbooks(mGrades[position])
            }
            true
        }
    }

    private fun bindTextbookData() {
        tlTextbooks?.setAdapter(object : AbstractTagAdapter<AllRelationBean>(mTextbooks) {
            override fun getView(parent: FlowLayout, position: Int, t: AllRelationBean?): View {
                return LayoutInflater.from(context).inflate(R.layout.item_selected_tag_flow, parent as ViewGroup, false).apply {
                    if (this is TextView) {
                        this.text = t?.textVersionName
                    }
                }
            }
        })

        // OK is enabled only while a textbook tag stays selected. Deselecting clears the current
        // textbook, so OK cannot submit an old choice.
        tlTextbooks?.setOnTagClickListener { view, position, parent ->
            switchSubmitState(false)
            val selectedSize = tlTextbooks?.selectedList?.size ?: 0
            if (selectedSize <= 0) {
                setCurrentTextbook(null)
                switchSubmitState(false)
            } else {
                setCurrentTextbook(mTextbooks[position])
                switchSubmitState(true)
            }
            true
        }
    }

    /**
     * 设置选择学段
     * @param stageBean AllRelationBean?
     */
    private fun setCurrentChooseStageText(stageBean: AllRelationBean?) {
        tvXueDuan?.text = stageBean?.stageName
    }

    /**
     * 设置当前选择的教材
     * @param textbookBean AllRelationBean?
     */
    private fun setCurrentTextbook(textbookBean: AllRelationBean?) {
        mCurrentSelectedRelationBean = textbookBean
    }

    private fun getGrades(stageBean: AllRelationBean?) {
        // A null stage queries with 0 for both stage and subject. Textbooks are cleared as well
        // because they belong to a grade, and both layouts are refreshed.
        val gradeList = DictionaryHelper.getGradeList(stageBean?.stageId ?: 0, stageBean?.subjectId
                ?: 0)
        mGrades.clear()
        mTextbooks.clear()
        gradeList?.let { mGrades.addAll(gradeList) }
        tlGrades?.onChanged()
        tlTextbooks?.onChanged()
    }

    private fun getTextbooks(gradeBean: AllRelationBean?) {
        // The query uses the grade row's own stageId, subjectId and gradeId. The scroll afterwards
        // brings the newly filled textbook rows into view.
        val textbookList = DictionaryHelper.getTextbookList(gradeBean?.stageId ?: 0, gradeBean?.subjectId
                ?: 0, gradeBean?.gradeId ?: 0)
        mTextbooks.clear()
        textbookList?.let { mTextbooks.addAll(textbookList) }
        tlTextbooks?.onChanged()
        scrollToBottom()
    }

    /**
     * 滚动到底部
     */
    private fun scrollToBottom() {
        view?.findViewById<ScrollView>(R.id.svScrollView)?.also {
            // Posting defers the scroll until after the layout pass triggered by onChanged. The
            // view is looked up again inside the runnable because the dialog may be gone by the
            // time it runs.
            it.post {
                view?.findViewById<ScrollView>(R.id.svScrollView)?.fullScroll(ScrollView.FOCUS_DOWN)
            }
        }
    }

    /**
     * Clickable and enabled both follow the flag, and the text colour changes between colorPrimary
     * and grey to match.
     */
    private fun switchSubmitState(hasSelected: Boolean) {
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
     * 教材选择完成
     */
    private fun onChooseDataComplete() {
        // A single textbook row already carries subject, stage, grade and textbook ids and names,
        // so the result is built from it alone. It is saved only when autoSaveChoose is set, then
        // passed to the callback, and the dialog closes last.
        mCurrentSelectedRelationBean?.let { relationBean ->
            val chooseData = ChooseTextbookBean(
                    subject = relationBean.subjectId,
                    stageId = relationBean.stageId,
                    stageName = relationBean.stageName,
                    gradeId = relationBean.gradeId,
                    gradeName = relationBean.gradeName,
                    textbookId = relationBean.textVersionId,
                    textbookName = relationBean.textVersionName
            )
            if (autoSaveChoose) {
                TextbookCatalogHelper.saveChooseTextbookData(chooseData)
            }
            callBack.invoke(chooseData)
            dismissDialog()
        }
    }

    private fun showChooseStageDialog(anchorView: View, callBack: (AllRelationBean) -> Unit) {
        val stageList = mStage.sortedBy { it.stageId }
        anchorView.isSelected = true
        val optionsPopupWindow = OptionsPopupWindow()
        optionsPopupWindow.setBackgroundColor(ResourceUtils.getColor(resources, R.color.color_333333))
        optionsPopupWindow.init(context, mutableListOf<String>().apply {
            stageList.forEach {
                // Each stage name is padded with one ideographic space on each side.
                add("\u3000${it.stageName}\u3000")
            }
        }, mStage.getOrNull(preSelectedStageIndex)?.let { stageList.indexOf(it) } ?: preSelectedStageIndex)
        val checkColor = ResourceUtils.getColor(context.resources, R.color.color_white)
        optionsPopupWindow.setCheckStatusColors(intArrayOf(checkColor, checkColor))
        // The popup is shifted left by 32dp plus twice the anchor width, and up by half the anchor
        // height minus 20px. Example: with a 100px wide, 40px high anchor and 32dp equal to 64px,
        // the offsets are x = -264 and y = 0.
        optionsPopupWindow.showAsDropDown(anchorView, -(DensityUtil.dp2px(32.0f) + (anchorView.width * 2)), (-anchorView.height / 2) + 20
        )

        optionsPopupWindow.setOnItemClickListener { position ->
            preSelectedStageIndex = stageList.getOrNull(position)?.let { mStage.indexOf(it) } ?: position
            if (stageList.isNotEmpty()) callBack.invoke(stageList[position])
            optionsPopupWindow.dismiss()
        }
        // Runs on every dismissal, whether an item was picked or not, so the anchor never stays
        // highlighted.
        optionsPopupWindow.setOnDismissListener {
            anchorView.isSelected = false
        }
    }

    override fun initListener() {
        super.initListener()
        tvCancel?.shakeClickNoMsg {
            dismissDialog()
        }

        //确定
        tvOk?.shakeClickNoMsg {
            onChooseDataComplete()
        }

        //选择学段
        llChooseXueDuan?.shakeClickNoMsg {
            tvXueDuan?.let { anchorView ->
                showChooseStageDialog(anchorView) {
                    setCurrentChooseStageText(it)
                    getGrades(it)
                    tlGrades?.setSelected(0)
                    tlTextbooks?.setSelected(0)
                }
            }
        }
    }


}
