/*
 * Shows the catalog entries for one subject, grade and textbook version, and lets the user check
 * one entry to link the presenter's questions to it or to cancel an existing link. initPresenter
 * reads the intent extra and works out the starting chooseTextbookBean. initView then shows that
 * choice and asks the presenter for catalog data, which comes back through update. Row clicks keep
 * at most one row checked, tracked by lastPosition. currentLinkToBtnIsCancel tells onLinkTo
 * whether the request built from the checked row and chooseTextbookBean should add or cancel the
 * link.
 */
package com.xh.gqstu.textbook.ui

import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.xh.android.base.BaseActivity
import com.xh.android.utils.StatusBarCompat
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.request.TextbookCatalogReq
import com.xh.common.networkapi.response.WorkCatalog
import com.xh.gqstu.R
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.adapter.ChooseTextbookCatalogAdapter
import com.xh.gqstu.textbook.bean.SelectedTextbookAndGradeDialog
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.contract.IChooseCatalogView
import com.xh.gqstu.textbook.presenter.ChooseCatalogPresenter
import kotlinx.android.synthetic.main.act_choose_textbook_catalog_layout.*

class ChooseTextbookCatalogAct : BaseActivity(),IChooseCatalogView {

    companion object{
        /**
         * Intent extra key under which initPresenter expects a Serializable TextbookCatalogBean.
         */
        const val KEY_TEXTBOOK_PARAMS = "KeyTextbookParams"
    }

    // Set in initPresenter and replaced whenever the grade/textbook dialog returns; initView reads
    // it, so initPresenter must have run first or the lateinit access throws.
    private lateinit var chooseTextbookBean: ChooseTextbookBean
    // True only while the checked row is the presenter's pre-selected catalog; onLinkTo passes it
    // on so the presenter cancels the link instead of adding it.
    private var currentLinkToBtnIsCancel = false
    // Index of the row checked by the last click or pre-check, or -1 when none; every new list
    // resets it because old indices no longer apply.
    private var lastPosition: Int = -1

    private val listAdapter: ChooseTextbookCatalogAdapter by lazy {
        ChooseTextbookCatalogAdapter().apply {
            // Only taps on contentLayout reach the item child click listener set in initListener.
            addChildClickViewIds(R.id.contentLayout)
        }
    }

    override fun initView() {
        super.initView()
        StatusBarCompat.compat(this, ContextCompat.getColor(this, R.color.color_f5f5f5))

        // The button starts in the confirm state and disabled until a row is checked.
        setLinkToButtonState()
        setLinkToButtonEnable(false)
        setDefaultChooseTextbook()
        initList()
        refreshData()
    }

    private fun setDefaultChooseTextbook() {
        setGradeAndTextbook(chooseTextbookBean)
    }

    private fun refreshData() {
        val subjectId = chooseTextbookBean.subject
        val gradeId = chooseTextbookBean.gradeId
        val textbookId = chooseTextbookBean.textbookId
        // If the presenter is missing or of another type, no request is made and the list stays as
        // it was.
        val presenter = presenter as ChooseCatalogPresenter?
        presenter?.requestCatalogData(subjectId,gradeId,textbookId)
    }

    private fun initList() {
        rlList?.apply {
            layoutManager = LinearLayoutManager(context)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = listAdapter
        }
    }

    private fun setGradeAndTextbook(textbookBean: ChooseTextbookBean){
        this.chooseTextbookBean = textbookBean
        var gradeAndTextbookStr = ""
        val gradeName = textbookBean.gradeName
        val textbookName = textbookBean.textbookName
        // For example, gradeName "A" and textbookName "B" give "A/B"; if either is null or empty
        // the label is cleared.
        if(gradeName.isNullOrEmpty().not() && textbookName.isNullOrEmpty().not()){
            gradeAndTextbookStr = "$gradeName/$textbookName"
        }
        tvTextbook?.text = gradeAndTextbookStr
    }

    private fun setLinkToButtonEnable(enable : Boolean = false){
        tvLinkTo?.isEnabled = enable
    }

    private fun setLinkToButtonState(isCancel : Boolean = false){
        currentLinkToBtnIsCancel = isCancel
        tvLinkTo?.apply {
            if(isCancel){
                text = "取消关联"
                setBackgroundResource(R.drawable.selector_rec_round_f6424c_bg)
            }else{
                text = "确定关联"
                setBackgroundResource(R.drawable.selector_rec_round_blue_gray)
            }
        }
    }

    private fun onLinkTo(){
        // Needs a checked row; with none, a toast is shown and nothing is sent.
        val selectedData = listAdapter.data.find {
            it.isChecked
        } ?: return showToast("请选择目录")

        val gradeId = chooseTextbookBean.gradeId
        val textbookId = chooseTextbookBean.textbookId
        val stageId = chooseTextbookBean.stageId
        val subjectId = chooseTextbookBean.subject
        // Ids of zero or below count as not chosen, which catches the all-zero fallback bean from
        // initPresenter.
        if(gradeId <= 0){
            showToast("请选择年级")
            return
        }
        if(textbookId <= 0){
            showToast("请选择教材版本")
            return
        }

        val presenter = presenter as ChooseCatalogPresenter? ?: return

        val questionCatalogList: ArrayList<String> = ArrayList()

        // Collects the question ids from the presenter's topic data; if that data is null the list
        // stays empty and the check below stops the request.
        presenter.getMTopicDataBean()?.topicCatalogList?.forEach { bean ->
            questionCatalogList.add(bean.questionId)
        }

        if(questionCatalogList.isEmpty()){
            showToast("缺少题目数据")
            return
        }

        val textbookCatalogReq = TextbookCatalogReq(
            bookId = presenter.getBookId(),
            catalogId = selectedData.catalogId,
            stage = stageId,
            grade = gradeId,
            subjectId = subjectId,
            textBookVersion = textbookId,
            questionType = presenter.getQuestionTypeView(),
            questionId = questionCatalogList
        )

        presenter.addOrCancelTextbookCatalog(currentLinkToBtnIsCancel, textbookCatalogReq)
    }

    private fun updatePreChecked(){
        // Cleared first so that, if no row matches, onLinkTo still adds rather than cancels.
        currentLinkToBtnIsCancel = false

        val presenter = presenter as ChooseCatalogPresenter?
        val preCheckedCatalogId = presenter?.getMPreSelectedCatalogId()
        // Without a pre-selected id the button keeps the disabled confirm state from initView or
        // an earlier update.
        if(preCheckedCatalogId.isNullOrEmpty()){
            return
        }
        var preChecked = false
        // The run label lets return@loop leave forEachIndexed at the first row whose non-empty id
        // matches, so at most one row is pre-checked.
        run loop@{
            listAdapter.data.forEachIndexed { index, workCatalog ->
                if(workCatalog.catalogId.isNotEmpty() &&
                    TextUtils.equals(preCheckedCatalogId,workCatalog.catalogId)){
                    workCatalog.isChecked = true
                    listAdapter.notifyItemChanged(index)
                    lastPosition = index
                    preChecked = true
                    return@loop
                }
            }
        }

        setLinkToButtonState(preChecked)
        setLinkToButtonEnable(preChecked)
    }

    override fun update(workCatalogList: List<WorkCatalog>?) {

        lastPosition = -1
        if(workCatalogList.isNullOrEmpty()){
            // Clears the data and shows the empty view, skipping the pre-check.
            listAdapter.setNewInstance(ArrayList())
            listAdapter.setEmptyView(R.layout.view_empty_default_center)
        }else{
            listAdapter.setNewInstance(workCatalogList.toMutableList())
            updatePreChecked()
        }

        // Posting waits until the new data has been laid out before scrolling to the top;
        // runCatching swallows any exception from this.
        runCatching {
            rlList?.post {
                rlList?.scrollToPosition(0)
            }
        }
    }

    override fun updateCancelChecked() {
        //取消已选
        val preListIndex = ArrayList<Int>()
        // Unchecks only the first checked row, which is enough while the single-selection rule
        // holds.
        run loop@{
            listAdapter.data.forEachIndexed { index, workCatalog ->
                if(workCatalog.isChecked){
                    workCatalog.isChecked = false
                    preListIndex.add(index)
                    lastPosition = -1
                    return@loop
                }
            }
        }
        if(preListIndex.isNotEmpty()){
            preListIndex.forEach {
                listAdapter.notifyItemChanged(it)
            }
            setLinkToButtonState(false)

            // After the loop no checked row is normally left, so the button usually ends up
            // disabled in the confirm state.
            val selectedCatalog = listAdapter.data.find { it.isChecked }

            setLinkToButtonEnable(selectedCatalog != null)
        }
    }

    override fun finishView() {
        finish()
    }

    override fun initListener() {
        super.initListener()

        ivLeftImage?.shakeClickNoMsg {
            finish()
        }

        rlTextbook?.shakeClickNoMsg {
            showTextbookAndGradeDialog()
        }

        tvLinkTo?.shakeClickNoMsg {
            onLinkTo()
        }

        listAdapter.setOnItemChildClickListener { _, _, position ->
            if(lastPosition != -1 && lastPosition != position){
                val lastPositionCatalog = listAdapter.getItem(lastPosition)
                lastPositionCatalog.isChecked = false
                listAdapter.notifyItemChanged(lastPosition)
            }

            val itemData = listAdapter.getItem(position)

            val presenter = presenter as ChooseCatalogPresenter?
            val preCheckId = presenter?.getMPreSelectedCatalogId()
            // True only when an unchecked row whose id equals the pre-selected id is being
            // checked. With pre-selected id "x", the first tap on row "x" gives the cancel state.
            // A second tap unchecks it, giving the confirm state with the button disabled.
            val isChangeLink = itemData.isChecked.not() && (preCheckId.isNullOrEmpty().not()) && TextUtils.equals(preCheckId,itemData.catalogId)


            itemData.isChecked = !itemData.isChecked

            listAdapter.notifyItemChanged(position)
            // Stored even when the tap unchecked the row; a later tap elsewhere then just unchecks
            // an already unchecked row.
            lastPosition = position
            setLinkToButtonState(isChangeLink)
            val selectedCatalog = listAdapter.data.find { it.isChecked }

            setLinkToButtonEnable(selectedCatalog != null)
        }
    }

    private fun showTextbookAndGradeDialog(){
        // The callback gets the new grade/textbook choice, stores and shows it, then fetches the
        // catalog for it.
        SelectedTextbookAndGradeDialog.showSelectedTextBookDialog(
            supportFragmentManager,
            chooseTextbookBean,
            false
        ){
            setGradeAndTextbook(it)
            refreshData()
        }
    }



    override fun initPresenter() : ChooseCatalogPresenter{
        val chooseCatalogPresenter = ChooseCatalogPresenter()

        val bundle = intent.extras
        val textbookCatalogBean = bundle?.getSerializable(KEY_TEXTBOOK_PARAMS) as? TextbookCatalogBean
        chooseCatalogPresenter.initTextbookCatalogBean(textbookCatalogBean)

        // Grade, version and stage come from the first topic entry, and each falls back to 0 when
        // data is missing.
        val firstTopicCatalog = textbookCatalogBean?.topicCatalogList?.firstOrNull()
        val curGradeId = firstTopicCatalog?.grade ?: 0
        val textbookId = firstTopicCatalog?.textBookVersion ?: 0
        val stageId = firstTopicCatalog?.stageId ?: 0
        val subjectId = textbookCatalogBean?.subjectId ?: 0

        //1、年级和版本都大于0时用此数据当默认值
        val chooseTextbookBean = if( (curGradeId > 0) && (textbookId > 0) && chooseCatalogPresenter.getSubjectId() > 0){
            ChooseTextbookBean(subject = subjectId, stageId = stageId, gradeId = curGradeId, textbookId = textbookId)
        }else{
            //2、否则使用上次选中
            val lastChooseTextbook = TextbookCatalogHelper.readChooseTextbookData(chooseCatalogPresenter.getSubjectId())
            // With no saved choice, a bean with all ids at 0 is used, so onLinkTo refuses to send
            // until the user picks a grade and version.
            lastChooseTextbook ?: ChooseTextbookBean(subject = chooseCatalogPresenter.getSubjectId(), stageId = 0, gradeId = 0, textbookId = 0)
        }
        // The bean chosen above is passed through TextbookCatalogHelper.getDefaultChooseTextbook,
        // and its result becomes the starting choice.
        this.chooseTextbookBean = TextbookCatalogHelper.getDefaultChooseTextbook(chooseTextbookBean)

        return chooseCatalogPresenter
    }

    override fun getLayoutResId(): Int {
        return R.layout.act_choose_textbook_catalog_layout
    }
}
