/*
 * Acts as the presenter for one question's detail view. It reads the stored wrong-question record
 * and pushes its content, tags, mastery and wrong reasons to the attached view. setArgs must run
 * before loadData, because loadData looks the record up by the subjectId and curTopicId it fills.
 * The record loaded into curCollectQuestion is the shared state that the tag, label, save and
 * reason methods read and change. Tag and annotation edits are written back through DetailDbUtils,
 * while label edits go to the server through the model first and reach the local record only after
 * success.
 */
package com.xh.gqstu.questiondetail.presenter.impl

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.xh.android.bean.RequestFailBean
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.databaseapi.table.bean.WrongLabelDto
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.networkapi.RequestCallback
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.Task
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionBean
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.offline.flex.FlexItem
import com.xh.gqstu.questiondetail.model.IQuestionFragmentModel
import com.xh.gqstu.questiondetail.model.impl.QuestionFragmentModel
import com.xh.gqstu.questiondetail.presenter.IQuestionFragmentPresenter
import com.xh.gqstu.questiondetail.ui.IDetailFragmentView
import com.xh.gqstu.questiondetail.utils.DetailDbUtils
import com.xh.gqstu.questiondetail.utils.DetailQuestionUtils
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.questiontype.bean.QTQuestion
import com.xh.xhcore.common.base.XhBasePresenter
import com.xh.xhcore.common.http.strategy.LogUtils
import java.io.Serializable
import com.syrelix.R as PaintsR

class QuestionFragmentPre : XhBasePresenter<IDetailFragmentView>(), IQuestionFragmentPresenter {
    private val model: IQuestionFragmentModel = QuestionFragmentModel()
    /**
     * Null until loadData finds the record, or when it is not found; the later methods reach it
     * through safe calls, so they quietly do nothing while it is null.
     */
    var curCollectQuestion: CollectQuestion? = null
    // 题目类型名称
    var typeName: String? = null
    // 当前题目信息
    var curQuestionBean: QuestionDetailData? = null
    // 当前题目id
    var curTopicId: String? = null
    /**
     * Set only by setArgs, and 0 when the argument bean or its subject is missing.
     */
    var subjectId = 0
        private set
    /**
     * Snapshot taken by setLabelData; the one-argument checkTagModify compares against it.
     */
    var curTagSet: ArrayList<Int>? = null
    // 是否正在加载数据中
    var isRequesting = false
    var tagList: List<StudentTagBean>? = null

    /**
     * Holds only the latest dialog from showAddition, and each call replaces it.
     */
    private var dialog: Dialog? = null


    fun setArgs(arg: Bundle) {
        // A missing key gives null here, which leaves curTopicId null and subjectId 0.
        curQuestionBean = arg.getSerializable("detail_fragment_topic_id") as QuestionDetailData?
        curTopicId = curQuestionBean?.questionId
        subjectId = curQuestionBean?.subjectId ?: 0
        if (subjectId == 0) {
            LogUtils.d("Detail", "subjectId is 0")
        }
        // Queries with a one-element id list and keeps the nodes of the first result; an empty
        // result gives null, so loadData later skips initKnowledge.
        tagList = QuestionContentHelper.queryQuestionContentByIds(curTopicId?.let { mutableListOf(it) })?.let {
            if (it.isNotEmpty()) it[0].nodes else null
        }
    }

    override fun loadData() {
        // Blocks re-entry while a load is running. The flag is cleared once the load finishes.
        if (isRequesting){
            return
        }
        isRequesting = true
        mView?.showProgress("加载题目中...")
        val questionId = curTopicId
        curCollectQuestion = DetailDbUtils.getQuestionById(subjectId, questionId)
        // The stored type id is converted to Int for the dictionary lookup; a missing id or name
        // leaves typeName null, and initTitle then receives "".
        typeName = curCollectQuestion?.questionUserType?.let {
            DictionaryHelper.queryUserType(it.toInt())?.name
        }
        // Nothing is rendered when the question is not in the local store. The progress shown
        // above is hidden on this path.
        if (curCollectQuestion == null) {
            isRequesting = false
            mView?.hideProgress()
            LogUtils.d("查询到的错题本数据为null")
            return
        }

        curCollectQuestion?.let {
            val catalogText = TextbookCatalogHelper.getTextbookAndCatalogText(
                it.subjectId,
                it.grade,
                it.textBookVersion,
                it.catalogName
            )
            mView?.setShowCatalogueContent(catalogText)
        }

        // When no bean was passed, there is no micro-lecture flag and closeAnswer defaults to
        // true, so the answer-display flag !closeAnswer is false.
        val hasTag = curQuestionBean?.hasMicroLecture ?: false


        val closeAnswer = curQuestionBean?.closeAnswer ?: true

        // Conversion runs through Task's executor; both callbacks reset isRequesting, since a path
        // that skipped it would leave loadData blocked for good.
        Task.getInstance().executor {
            // The non-null assertion relies on the null check above returning early.
            DetailQuestionUtils.dealCollectQuestionData(curCollectQuestion!!, !closeAnswer, object : RequestCallback<List<QTQuestion>>() {
                override fun onSuccess(t: List<QTQuestion>) {
                    val childUserTypeMap = DetailQuestionUtils.getChildUserTypeMap(curCollectQuestion)
                    // Defaults to index 0 when no bean was passed.
                    val qIndex = curQuestionBean?.realIndex ?: 0
                    mView?.initTitle(typeName ?: "", hasTag, qIndex)
                    // Only the first converted question supplies the explanation; an empty list or
                    // missing content yields "".
                    val explainText = t?.getOrNull(0)?.qtQuestionEntity_2?.questionContent_2?.explainContent
                    mView?.setData(t, curCollectQuestion?.answerDto?.annotationContent, curCollectQuestion?.collectVersion, getUserTypeMap(childUserTypeMap),!closeAnswer,qIndex)

                    mView?.setExplainText(explainText ?: "",!closeAnswer)

                    // 显示知识点
                    tagList?.let {
                        mView?.initKnowledge(it)
                    }
                    // 隐藏进度动画
                    isRequesting = false
                    mView?.hideProgress()
                }

                override fun onFail(messages: Array<String>) {
                    isRequesting = false
                    mView?.hideProgress()
                }
            })
        }
    }

    /**
     * Collects every Long value as an Int id, resolves the names in one dictionary query, then
     * rebuilds the map in the input's key order, using "" for unknown ids. Example: {"a":5,"b":7}
     * with names {5:"X"} gives {"a":"X","b":""}. A null input gives an empty map.
     */
    private fun getUserTypeMap(userTypeMap: Map<String, Long>?): Map<String, String>{
        val typeIds= mutableListOf<Int>()
        userTypeMap?.values?.forEach {
            typeIds.add(it.toInt())
        }
        val typeNames = DictionaryHelper.queryUserType(typeIds)
        val map: LinkedHashMap<String, String> = LinkedHashMap()
        userTypeMap?.let {
            it.entries.forEach {item->
                map[item.key] = typeNames[item.value.toInt()] ?: ""
            }
        }
        return map
    }



    /**
     * Nothing is written unless a flag is true. An annotation change sets the new path only when
     * both the path and answerDto exist, but still marks the record modified. A tag change
     * replaces tagList even with null. Any change sets uploadState to 3 and writes the record
     * locally.
     */
    override fun saveInfoToLocal(
        newStuAnnotationPath: String?,
        tagSet: ArrayList<Int>?,
        annotationChange: Boolean,
        tagSetChange: Boolean
    ) {
        val needUpdate = annotationChange || tagSetChange
        if (annotationChange) {
            val dto = curCollectQuestion?.answerDto
            if (newStuAnnotationPath != null && dto!=null) {
                dto.annotationUrl = newStuAnnotationPath
            }
            curCollectQuestion?.setModifyAll(true)
        }
        if (tagSetChange) {
            curCollectQuestion?.tagList = tagSet
        }
        if (needUpdate) {
            curCollectQuestion?.uploadState = 3
            DetailDbUtils.updateLocalCollection(curCollectQuestion)
        }
    }

    /**
     * Compares by size and membership, not order: null against non-null is a change and two nulls
     * are not. Examples: [1,2] against [2,1] gives false; [1,1] against [1,2] gives true because 2
     * is absent; [1,2] against [1,1] gives false because each new element is found.
     */
    fun checkTagModify(originTagSet: ArrayList<Int>?, newTagSet: ArrayList<Int>?): Boolean {
        if (newTagSet == null && originTagSet != null) {
            return true
        }
        if (newTagSet != null && originTagSet == null) {
            return true
        }
        if (newTagSet?.size != originTagSet?.size) {
            return true
        }
        newTagSet?.forEach {
            if (originTagSet?.contains(it) == false) {
                return true
            }
        }
        return false
    }

    /**
     * Uses curTagSet as the baseline, so setLabelData should run first; otherwise any non-null
     * list counts as a change.
     */
    fun checkTagModify(newTagSet: ArrayList<Int>?): Boolean {
        return checkTagModify(curTagSet, newTagSet)
    }

    /**
     * TextUtils.equals treats two nulls as equal, but null and "" as different.
     */
    fun checkStrokeModify(originStroke: String?, newStuStroke: String?): Boolean {
        return !TextUtils.equals(newStuStroke, originStroke)
    }

    override fun getCurShowTopicId(): String? {
        return curTopicId
    }

    override fun setLabelData() {
        curTagSet = curCollectQuestion?.tagList as ArrayList<Int>?
        mView?.setTagData(curTagSet)
    }

    /**
     * Maps mastery ids 1 to 4 to an id string and a label; any other id, including the 0 used when
     * mastery is missing, gives null.
     */
    private fun updateMastery(id: Int): FlexItem? {
        return when (id) {
            1 -> FlexItem("1", "不懂")
            2 -> FlexItem("2", "生疏")
            3 -> FlexItem("3", "基本掌握")
            4 -> FlexItem("4", "完全掌握")
            else -> null
        }
    }

    /**
     * Builds the mastery item first, then one item per wrong label with a null id, then a closing
     * item: "empty" alone when nothing was added, otherwise "end" with ">". Example: masteryId 2
     * and one label "a" give [2 生疏, a, end].
     */
    override fun updateWrongReasonList() {
        val reasons = ArrayList<FlexItem>()
        val item = updateMastery(curCollectQuestion?.masteryId ?: 0)
        item?.let { reasons.add(it) }
        curCollectQuestion?.wrongLabelList?.forEach {
            reasons.add(FlexItem(null, it.label))
        }
        if (reasons.isEmpty()) {
            reasons.add(FlexItem("empty"))
        } else {
            reasons.add(FlexItem("end", ">"))
        }
        mView?.initWrongReason(reasons)
    }

    fun initTagDialog() {
        // Prefills the dialog from the record: the first category id or "", mastery 0 when absent,
        // and labels with nulls dropped.
        val bean = CacheTagBean().apply {
            subjectId = this@QuestionFragmentPre.subjectId
            sortId = curCollectQuestion?.categoryIdList?.firstOrNull() ?: ""
            mastery = curCollectQuestion?.masteryId ?: 0
            wrongReasonList = curCollectQuestion?.wrongLabelList?.mapNotNull { it.label }?.toMutableList()
        }

        mView?.showTagDialogImpl(subjectId, bean)
    }

    fun updateQuestionLables(tagBean: CacheTagBean) {
        mView?.showDefaultProgress()
        // Sends "" as the question id when no record is loaded.
        model.updateCategoryType(subjectId = subjectId, questionIdList = mutableListOf(curCollectQuestion?.questionId ?: ""), tagBean,object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String) {
                mView?.onUpdateQuestionLablesSuccess()

                // The local record changes only after the server succeeds. The category list is
                // reduced to the chosen sortId, saved through the model, and the reason list is
                // rebuilt so the view shows the new values.
                curCollectQuestion?.categoryIdList = mutableListOf(tagBean.sortId)
                curCollectQuestion?.masteryId = tagBean.mastery
                curCollectQuestion?.wrongLabelList = tagBean.wrongReasonList?.map { WrongLabelDto(label = it) }
                model.updateCollectQuestion(curCollectQuestion)
                updateWrongReasonList()
            }

            // On failure the record stays unchanged; only the progress is hidden and the failure
            // is passed to the view.
            override fun onError(bean: RequestFailBean?) {
                mView?.hideDefaultProgress()
                mView?.httpFailed(bean)
            }
        })
    }

    /**
     * Builds a new full-screen dialog on every call. The edit button hands an Intent to the view
     * through goAddition rather than starting it here.
     */
    fun showAddition(
        activity: Activity,
        answerNoteFile: String?,
        answerText: String?,
        answerUrl: String?,
        question: CollectQuestion,
        type: Int? = 0
    ) {
        dialog = Dialog(activity, R.style.FullScreen_transparent)
        dialog?.setContentView(R.layout.dialog_addition_show)
        dialog?.setCancelable(true)
        dialog?.findViewById<TextView>(PaintsR.id.tv_edit)?.shakeClickNoMsg {
            val intent = Intent(activity, AdditionActivity::class.java)
            // answerUrl goes into the second slot when answerNoteFile is empty and into the third
            // slot otherwise. Example: note "n" and url "u" give (text, null, "u", "n").
            val addition = AdditionBean(
                answerText,
                if (!TextUtils.isEmpty(answerNoteFile)) null else answerUrl,
                if (TextUtils.isEmpty(answerNoteFile)) null else answerUrl, answerNoteFile
            )
            // Any type other than TYPE_ANSWER, including the default 0 and null, gets the 补充心得
            // title.
            val addName = if (type == AdditionActivity.TYPE_ANSWER) "补充答案" else "补充心得"
            intent.putExtra(AdditionActivity.ADDITION_TITLE, addName)
            intent.putExtra(AdditionActivity.ADDITION_BEAN, addition as Serializable)
            intent.putExtra(AdditionActivity.ADDITION_UPDATE, true)
            intent.putExtra(AdditionActivity.ADDITION_TYPE, type as Serializable?)
            intent.putExtra(AdditionActivity.QUESTION_ID, question.questionId)
            intent.putExtra(AdditionActivity.SUBJECT_ID, question.subjectId)
            mView?.goAddition(intent)
        }
        dialog?.findViewById<TextView>(PaintsR.id.tv_cancel)?.shakeClickNoMsg {
            dialog?.dismiss()
        }
        val tvContent = dialog?.findViewById<TextView>(R.id.tv_content)
        // The text view is shown only for non-empty answer text.
        if (!TextUtils.isEmpty(answerText)) {
            tvContent?.visibility = View.VISIBLE
            tvContent?.text = answerText
        } else {
            tvContent?.visibility = View.GONE
        }
        val ivPic = dialog?.findViewById<ImageView>(PaintsR.id.iv_pic)
        // Posted so the load runs from the view's message queue; the image is shown whenever
        // answerUrl is non-null.
        ivPic?.post {
            if (answerUrl != null) {
                ivPic.visibility = View.VISIBLE
                Glide.with(activity)
                    .load(answerUrl)
                    .into(ivPic)
            } else {
                ivPic.visibility = View.GONE
            }
        }
        dialog?.show()
    }

    /**
     * Dismisses only the most recent dialog and does nothing when none was shown.
     */
    fun dialogDismiss() {
        dialog?.dismiss()
    }

}
