/*
 * Lets the user add to an offline question before saving it. The request arrives as an extra under
 * QUESTION_BEAN; its question image, answer and experience are shown, and a mastery level is
 * picked from tags. Adding or re-adding an answer or experience launches AdditionActivity through
 * register, and the result goes through updateBean, which writes into saveBean and refreshes the
 * views via checkShowAnswer or checkShowExperience. initView must run initMastery before
 * bindMastery, because bindMastery reads the lateinit masteryLabelInfoBean. Saving copies the
 * first selected mastery label into saveBean and returns it under the same key.
 */
package com.xh.gqstu.offline.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.xh.common.base.BaseVM
import com.xh.common.base.BaseVmActivity
import com.xh.common.bean.OfflineQuestionAnswer
import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.common.bean.QuestionExperience
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.response.LabelBean
import com.xh.common.networkapi.response.LabelInfoBean
import com.xh.common.widget.PressEffectTextView
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionBean
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.offline.view.TagFlexLayout
import com.xh.questiontype.ext.ViewExt.onClick

class OfflineQuesSupplementActivity : BaseVmActivity<BaseVM>() {

    /**
     * Mastery tag data loaded from MMKV in initMastery; reading it before that call throws because
     * it is lateinit.
     */
    private lateinit var masteryLabelInfoBean: LabelInfoBean

    /**
     * Lazy, so every access returns the same instance; updateBean and the save click change this
     * object, and the save click returns it. The !! throws if the launching intent lacks the
     * extra.
     */
    val saveBean: OfflineQuestionSaveRequest by lazy {
        intent.getParcelableExtra<OfflineQuestionSaveRequest>(QUESTION_BEAN)!!
    }

    val ivQuestion: ImageView by lazy {
        findViewById(R.id.iv_ques_photo)
    }

    val ivAnswer: ImageView by lazy {
        findViewById(R.id.iv_answer)
    }

    val tvAnswer: TextView by lazy {
        findViewById(com.xh.study_helper.R.id.tv_answer)
    }

    val ivExperience: ImageView by lazy {
        findViewById(R.id.iv_experience)
    }

    val tvExperience: TextView by lazy {
        findViewById(R.id.tv_experience)
    }

    val tvReAddExperience: TextView by lazy {
        findViewById(R.id.tv_re_add_experience)
    }

    val tvReAddAnswer: TextView by lazy {
        findViewById(R.id.tv_re_add_answer)
    }

    val flAnswer: FrameLayout by lazy {
        findViewById(R.id.fl_answer)
    }

    val tvAddAnswer: TextView by lazy {
        findViewById(R.id.tv_add_answer)
    }

    val flExperience: FrameLayout by lazy {
        findViewById(R.id.fl_experience)
    }

    val tvAddExperience: TextView by lazy {
        findViewById(R.id.tv_add_experience)
    }

    /**
     * Last AdditionBean for the answer, either from an AdditionActivity result or rebuilt in
     * initBean; it is handed back to AdditionActivity when re-adding.
     */
    var tempAnswerBean: AdditionBean? = null

    var tempExperienceBean: AdditionBean? = null

    val ivExit: ImageView by lazy {
        findViewById(com.xh.study_helper.R.id.iv_exit)
    }

    val tvSave: PressEffectTextView by lazy {
        findViewById(com.xh.study_helper.R.id.tv_save)
    }

    /**
     * initMastery preselects the cached mastery only when this is non-null.
     */
    var cacheTagBean: CacheTagBean? = null

    val layoutMaster: TagFlexLayout by lazy {
        findViewById(com.xh.study_helper.R.id.layout_master)
    }

    /**
     * Handles an AdditionActivity result: an add type of 0 is treated as an answer, and any other
     * value, including the default -1, as an experience. A handwritten note stores its handwriting
     * url as the note file and the thumbnail as the display url; otherwise the plain image url is
     * used. Text is copied in both cases, the views are refreshed, and the bean is kept for
     * re-editing.
     */
    private fun updateBean(it: Intent) {
        // The cast throws if the result carries no AdditionBean under "data".
        val bean = it.getSerializableExtra("data") as AdditionBean
        val addType = it.getIntExtra(AdditionActivity.ADDITION_TYPE, -1)
        if (addType == 0) {
            Log.d("xhhyj", "添加答案结果:$bean")
            val noTransBean = saveBean
            val offlineQuestionAnswer = OfflineQuestionAnswer()
            bean.handwritingUrl?.let {
                offlineQuestionAnswer.answerNoteFile = it
                offlineQuestionAnswer.answerUrl = bean.thumbnailUrl
            } ?: run {
                offlineQuestionAnswer.answerUrl = bean.imgUrl
            }
            offlineQuestionAnswer.answerText = bean.content
            checkShowAnswer(offlineQuestionAnswer)
            tempAnswerBean = bean
            // noTransBean is saveBean itself, so this replaces the answer that the save click will
            // return.
            noTransBean.offlineQuestionAnswer = offlineQuestionAnswer
        } else {
            Log.d("xhhyj", "添加心得结果:$bean")
            val noTransBean = saveBean
            val questionExperience = QuestionExperience()
            bean.handwritingUrl?.let {
                questionExperience.experienceNoteFile = it
                questionExperience.experienceUrl = bean.thumbnailUrl
            } ?: run {
                questionExperience.experienceUrl = bean.imgUrl
            }
            questionExperience.experienceText = bean.content
            checkShowExperience(questionExperience)
            tempExperienceBean = bean
            // Replaces the experience on saveBean, dropping any earlier one, so only the latest
            // result is saved.
            noTransBean.questionExperience = questionExperience
        }
    }

    /**
     * Decides between the add area and the re-add button, then shows the text and image
     * independently of each other.
     */
    private fun checkShowExperience(questionExperience: QuestionExperience) {
        // The add area is shown only while nothing has been added yet; otherwise offer re-adding
        if (questionExperience.experienceText.isNullOrEmpty()) {
            if (questionExperience.experienceNoteFile.isNullOrEmpty()) {
                if (questionExperience.experienceUrl.isNullOrEmpty()) {
                    flExperience.visibility = View.VISIBLE
                    tvReAddExperience.visibility = View.GONE
                } else {
                    flExperience.visibility = View.GONE
                    tvReAddExperience.visibility = View.VISIBLE
                }
            } else {
                flExperience.visibility = View.GONE
                tvReAddExperience.visibility = View.VISIBLE
            }
        } else {
            flExperience.visibility = View.GONE
            tvReAddExperience.visibility = View.VISIBLE
        }

        // Text and image are handled separately, so an experience with both text and an image url
        // displays both.
        if (!TextUtils.isEmpty(questionExperience.experienceText)) {
            tvExperience.text = questionExperience.experienceText
            tvExperience.visibility = View.VISIBLE
        } else {
            tvExperience.visibility = View.GONE
        }

        // Only a null url hides the image; any non-null url is handed to Glide.
        questionExperience.experienceUrl?.let {
            Glide.with(context)
                .load(it)
                .into(ivExperience)
            ivExperience.visibility = View.VISIBLE
        } ?: run {
            ivExperience.visibility = View.GONE
        }
    }

    /**
     * Same layout decisions as checkShowExperience, applied to the answer views.
     */
    private fun checkShowAnswer(offlineQuestionAnswer: OfflineQuestionAnswer) {
        // The add area is shown only while nothing has been added yet; otherwise offer re-adding
        if (offlineQuestionAnswer.answerText.isNullOrEmpty()) {
            if (offlineQuestionAnswer.answerNoteFile.isNullOrEmpty()) {
                if (offlineQuestionAnswer.answerUrl.isNullOrEmpty()) {
                    flAnswer.visibility = View.VISIBLE
                    tvReAddAnswer.visibility = View.GONE
                } else {
                    flAnswer.visibility = View.GONE
                    tvReAddAnswer.visibility = View.VISIBLE
                }
            } else {
                flAnswer.visibility = View.GONE
                tvReAddAnswer.visibility = View.VISIBLE
            }
        } else {
            flAnswer.visibility = View.GONE
            tvReAddAnswer.visibility = View.VISIBLE
        }

        if (!TextUtils.isEmpty(offlineQuestionAnswer.answerText)) {
            tvAnswer.text = offlineQuestionAnswer.answerText
            tvAnswer.visibility = View.VISIBLE
        } else {
            tvAnswer.visibility = View.GONE
        }

        offlineQuestionAnswer.answerUrl?.let {
            Glide.with(context)
                .load(it)
                .into(ivAnswer)
            ivAnswer.visibility = View.VISIBLE
        } ?: run {
            ivAnswer.visibility = View.GONE
        }
    }

    /**
     * Order matters: initMastery fills masteryLabelInfoBean, which bindMastery then reads;
     * initBean sits between and does not touch it.
     */
    override fun initView() {
        super.initView()
        initMastery()
        initBean()
        bindMastery()
    }

    /**
     * Shows the question image and any answer or experience already on saveBean, and rebuilds the
     * temp beans so re-adding starts from the saved content.
     */
    private fun initBean() {
        Glide.with(context)
            .load(saveBean.offlineUrl)
            .into(ivQuestion)

        // Rebuild the beans used for re-editing: a handwritten note keeps its url as thumbnail,
        // otherwise the url is the plain image
        val questionExperience = saveBean.questionExperience
        if (questionExperience != null) {
            checkShowExperience(questionExperience)
            // A hidden add area means checkShowExperience found text, a note file or a url, so
            // there is something to re-edit.
            if (flExperience.visibility != View.VISIBLE) {
                val answerNoteFile: String?
                val answerUrl: String?
                val answerText: String?
                if (!TextUtils.isEmpty(questionExperience.experienceNoteFile)) {
                    answerNoteFile = questionExperience.experienceNoteFile
                    answerUrl = questionExperience.experienceUrl
                    answerText = null
                } else {
                    answerNoteFile = null
                    answerUrl = null
                    answerText = questionExperience.experienceUrl
                }
                tempExperienceBean = AdditionBean(
                    questionExperience.experienceText,
                    answerText,
                    answerUrl,
                    answerNoteFile
                )
            }
        }
        val offlineQuestionAnswer = saveBean.offlineQuestionAnswer
        if (offlineQuestionAnswer != null) {
            checkShowAnswer(offlineQuestionAnswer)
            // Same rebuild as for the experience above, applied to the answer.
            if (flAnswer.visibility != View.VISIBLE) {
                val answerNoteFile: String?
                val answerUrl: String?
                val answerText: String?
                if (!TextUtils.isEmpty(offlineQuestionAnswer.answerNoteFile)) {
                    answerNoteFile = offlineQuestionAnswer.answerNoteFile
                    answerUrl = offlineQuestionAnswer.answerUrl
                    answerText = null
                } else {
                    answerNoteFile = null
                    answerUrl = null
                    answerText = offlineQuestionAnswer.answerUrl
                }
                tempAnswerBean = AdditionBean(
                    offlineQuestionAnswer.answerText,
                    answerText,
                    answerUrl,
                    answerNoteFile
                )
            }
        }

    }

    override fun initListener() {
        super.initListener()
        // Adding starts AdditionActivity without a bean; the result arrives in register and then
        // updateBean.
        tvAddAnswer.onClick {
            val intent = Intent(context, AdditionActivity::class.java)
            intent.putExtra(AdditionActivity.ADDITION_TITLE, "添加答案")
            intent.putExtra(AdditionActivity.ADDITION_TYPE, AdditionActivity.TYPE_ANSWER)
            register.launch(intent)
        }

        tvAddExperience.onClick {
            val intent = Intent(context, AdditionActivity::class.java)
            intent.putExtra(AdditionActivity.ADDITION_TITLE, "添加心得")
            intent.putExtra(AdditionActivity.ADDITION_TYPE, AdditionActivity.TYPE_EXPERIENCE)
            register.launch(intent)
        }

        // Re-adding passes the current temp bean, so AdditionActivity receives the earlier content
        // for the answer.
        tvReAddAnswer.onClick {
            val intent = Intent(context, AdditionActivity::class.java)
            intent.putExtra(AdditionActivity.ADDITION_TITLE, "添加答案")
            intent.putExtra(AdditionActivity.ADDITION_TYPE, AdditionActivity.TYPE_ANSWER)
            intent.putExtra(AdditionActivity.ADDITION_BEAN, tempAnswerBean)
            register.launch(intent)
        }

        // Same as re-adding an answer, but with the experience type and tempExperienceBean.
        tvReAddExperience.onClick {
            val intent = Intent(context, AdditionActivity::class.java)
            intent.putExtra(AdditionActivity.ADDITION_TITLE, "添加心得")
            intent.putExtra(AdditionActivity.ADDITION_TYPE, AdditionActivity.TYPE_EXPERIENCE)
            intent.putExtra(AdditionActivity.ADDITION_BEAN, tempExperienceBean)
            register.launch(intent)
        }

        ivExit.onClick {
            finish()
        }

        // Only the first selected label counts, and with no selection the existing masteryId is
        // kept. toInt throws NumberFormatException on a non-numeric labelId.
        tvSave.onClick {
            val selectData = layoutMaster.getSelectDataList()
            if (!selectData.isNullOrEmpty()) {
                saveBean.masteryId = selectData[0].labelId.toInt()
            }

            // The request is put back on this activity's own intent under QUESTION_BEAN and
            // returned with result code 0.
            setResult(0, intent.putExtra(QUESTION_BEAN, saveBean))
            finish()
        }
    }

    /**
     * Configures the mastery tag layout and, when saveBean already has a masteryId, selects every
     * label whose string id equals it, e.g. masteryId 2 matches labelId "2".
     */
    private fun bindMastery() {
        layoutMaster.updateData(masteryLabelInfoBean)
        layoutMaster.setNameSize(20f)
        layoutMaster.setNameColor(R.color.black)
        layoutMaster.setNeedVisible(false)
        layoutMaster.setName("掌握程度")
        saveBean?.masteryId?.let {
            masteryLabelInfoBean.labelList.forEach { label: LabelBean ->
                if (label.labelId == it.toString())
                    layoutMaster.updateSingle(label)
            }
        }
    }

    /**
     * Loads the mastery labels stored under KEY_MASTERY and marks at most one as selected: the
     * first label matching cacheTagBean's mastery, or else the first label in the list.
     */
    private fun initMastery() {
        masteryLabelInfoBean = MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_MASTERY)
        masteryLabelInfoBean.name = masteryLabelInfoBean.name.toString()

        var hasCheck = false
        masteryLabelInfoBean.labelList.forEach {
            // hasCheck stops after the first match, so duplicate label ids select only the
            // earliest one.
            if (!hasCheck && cacheTagBean != null) {
                if (cacheTagBean?.mastery.toString() == it.labelId) {
                    it.isSelected = true
                    hasCheck = true
                }
            }
        }

        // Fall back to the first mastery level when nothing cached matched
        if (!hasCheck) {
            // An empty label list leaves nothing selected here.
            if (masteryLabelInfoBean.labelList.isNotEmpty()) {
                masteryLabelInfoBean.labelList[0].isSelected = true
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_offline_ques_supplement
    }

    companion object {
        /**
         * Key used both for the incoming request and for the returned result.
         */
        val QUESTION_BEAN = "QUESTION_BEAN"
    }

    /**
     * Only forwards to the superclass.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Registered in a property initializer so it exists before the activity starts, as
     * registerForActivityResult requires. Results other than RESULT_OK, or without data, are
     * ignored.
     */
    val register: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val intent = it.data
                intent?.let { it1 ->
                    updateBean(it1)
                }
            }
        }
}
