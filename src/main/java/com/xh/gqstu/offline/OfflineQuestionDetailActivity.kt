/*
 * Shows one offline question. The presenter loads it by the id passed in the intent and hands it
 * back through update, which fills the photo, date, mastery icon, flex label row, tag list and the
 * answer and experience buttons. User actions either go back to the presenter (tag edits, adding
 * to review, next question) or open other screens: re-answer, picture preview, textbook directory
 * and the addition editor. A successful addition result, a successful tag update or a textbook
 * choice event each make the presenter reload the question by update time. Subclasses can extend
 * the class and override setReviewed.
 */
package com.xh.gqstu.offline

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.xh.android.refresh.BaseRefreshActivity
import com.xh.common.adapter.TagAdapter
import com.xh.common.bean.EventMsg
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.events.ChooseTextbookEvent
import com.xh.common.ext.gone
import com.xh.common.ext.show
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.PhotoRouter
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionBean
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.offline.contract.OfflineQuestionDetailView
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.offline.dialogfragment.TagDialogFragment
import com.xh.gqstu.offline.flex.FlexItem
import com.xh.gqstu.offline.presenter.OfflineQuestionDetailPresenter
import com.xh.gqstu.offline.ui.OfflineReanswerActivity
import com.xh.gqstu.sendquestion.SendQuestionDialogFragment
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.bean.TopicCatalogBean
import com.xh.questiontype.ext.ViewExt.onClick

import kotlinx.android.synthetic.main.activity_offline_question_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class OfflineQuestionDetailActivity : BaseRefreshActivity(), OfflineQuestionDetailView {

    /**
     * Set by initPresenter. refreshData calls through this field, while the click handlers cast
     * the base class presenter instead.
     */
    var detailPresenter: OfflineQuestionDetailPresenter? = null
    private var tagDialogFragment: TagDialogFragment? = null
    /**
     * Created on first use. Each update attaches it to flow_tag_view and replaces all of its
     * contents.
     */
    private val mTagAdapter by lazy { TagAdapter<StudentTagBean>() }
    /**
     * Holds the last question passed to update and stays null until then. Before that, re-answer
     * passes a null URL and the send button does nothing.
     */
    var question: OffLineQuestion? = null

    override fun initPresenter(): OfflineQuestionDetailPresenter {
        detailPresenter = OfflineQuestionDetailPresenter()
        return detailPresenter as OfflineQuestionDetailPresenter
    }

    override fun initView() {
        super.initView()
        setTitle("题目详情")
        // Pull-down refresh is switched off, but refreshData is still registered as the refresh
        // listener further down.
        refreshController.setPullDownRefreshEnabled(false)
    }

    override fun initListener() {
        super.initListener()
        tv_re_answer.onClick {
            startActivity(Intent(this@OfflineQuestionDetailActivity, OfflineReanswerActivity::class.java).apply {
                putExtra(OfflineReanswerActivity.IMAGE_URL, question?.offlineUrl)
            })
        }
        // text2 and text1 act as a two-way switch: the tapped one turns blue with the highlight
        // background, and the other turns grey with none. This tab loads the image at Glide's
        // default size for the view, while text1 requests SIZE_ORIGINAL as update does. Any
        // exception Glide throws is swallowed by runCatching.
        text2.setOnClickListener {
            text2.setTextColor(Color.parseColor("#3684F7"))
            text2.setBackgroundResource(R.drawable.shape_question_detail_yh)
            text1.setTextColor(Color.parseColor("#999999"))
            text1.background = null
                    runCatching {
                        Glide.with(context).load(question?.offlineUrl)
                            .into(showImage)
                    }
        }
        text1.setOnClickListener {
            text1.setTextColor(Color.parseColor("#3684F7"))
            text1.setBackgroundResource(R.drawable.shape_question_detail_yh)
            text2.setTextColor(Color.parseColor("#999999"))
            text2.background = null

            runCatching {
                Glide.with(context).load(question?.offlineUrl)
                    .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                    .into(showImage)
            }

        }

        setOnRefreshListener {
            refreshData()
        }


        // Any child opens the tag dialog, whichever position is tapped, including the trailing ">"
        // item.
        flexLayoutView.setOnChildViewClickListener { _, position, view ->
            showTagDialog()
        }

        llCatalogue?.shakeClickNoMsg {
            showLinkToDirectory()
        }

        iv_send_question.setOnClickListener {
            question?.let {
                SendQuestionDialogFragment.newInstance(it).show(supportFragmentManager)
            }

        }

        tv_shelve?.shakeClickNoMsg {
            (presenter as OfflineQuestionDetailPresenter).nextQuestion()

        }
        tv_add_review?.shakeClickNoMsg {
            (presenter as OfflineQuestionDetailPresenter).addReview()
        }

    }


    /**
     * Returns early without a presenter or a loaded question. Otherwise it wraps the question's
     * book position in a one-entry TopicCatalogBean list inside a TextbookCatalogBean for the same
     * subject, and opens the textbook chooser with it. A choice later arrives back through
     * onChooseTextbookEvent.
     */
    private fun showLinkToDirectory() {
        if (presenter == null) return
        val questionBean = (presenter as OfflineQuestionDetailPresenter).questionBean ?: return
        val subjectId = questionBean.subjectId
        val topicCatalogs = java.util.ArrayList<TopicCatalogBean>()
        topicCatalogs.add(
            TopicCatalogBean(
                questionBean.questionId,
                subjectId,
                questionBean.grade,
                questionBean.textBookVersion,
                questionBean.bookId,
                questionBean.catalogId
            )
        )
        val catalogBean = TextbookCatalogBean(subjectId, 1, topicCatalogs)

        TextbookCatalogHelper.toChooseTextbookView(this@OfflineQuestionDetailActivity, catalogBean)
    }

    /**
     * Without a "questionId" extra nothing loads, and the screen keeps whatever it last showed.
     */
    override fun refreshData() {
        val questionId = intent.getStringExtra("questionId") ?: return
        detailPresenter?.onRefresh(questionId)
    }

    /**
     * Reloads this question, then posts an EventMsg keyed "EVENT_OFFLINE_QUESTION" with no payload
     * so that other EventBus subscribers can react.
     */
    override fun updateDetail() {
        refreshData()
        EventBus.getDefault().post(EventMsg("EVENT_OFFLINE_QUESTION", null))

    }

    /**
     * A null or empty message hides the whole catalogue row rather than showing a blank label.
     */
    override fun setShowCatalogueContent(msg: String?) {
        if (msg.isNullOrEmpty()) {
            llCatalogue?.gone()
        } else {
            llCatalogue?.show()
            tvCatalogue?.text = msg
        }

    }


    /**
     * The result returns to the register callback, which reloads the question on RESULT_OK.
     */
    override fun goAddition(intent: Intent) {
        register?.launch(intent)
    }

    /**
     * Hides the already-reviewed row together with the shelve and add-review buttons.
     */
    override fun setAddReviewed() {
        ll_had_add_reviewed.visibility = View.GONE
        tv_shelve.visibility = View.GONE
        tv_add_review.visibility = View.GONE
    }


    /**
     * Needs a loaded question, and its categoryIdList must hold at least one entry, because the
     * first one becomes the cached sort id. A single dialog instance is reused across opens, but
     * its cache and callback are rebuilt every time so that they match the current question.
     */
    private fun showTagDialog() {
        val question = (presenter as OfflineQuestionDetailPresenter?)?.questionBean ?: return

        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }
        tagDialogFragment?.isShowSubject = true
        val cacheTagBean = CacheTagBean()
        cacheTagBean.subjectId = question.subjectId
        cacheTagBean.sortId = question.categoryIdList[0]
        cacheTagBean.mastery = question.masteryId
        cacheTagBean.wrongReasonList = question.wrongLabelList
        tagDialogFragment?.cacheTagBean = cacheTagBean
        tagDialogFragment?.showAddReview = false
        // On submit the dialog closes first, then the presenter saves the new category. Its
        // success path, onUpdateCategoryTypeSuccess, reloads the question.
        tagDialogFragment?.submitCallBack = {
            tagDialogFragment?.dismiss()

            (presenter as OfflineQuestionDetailPresenter?)?.updateCategoryType(it)
        }
        tagDialogFragment?.setSubjectId(question.subjectId)?.show(supportFragmentManager)
    }


    /**
     * Registered as a property initializer, so it exists during construction, before the activity
     * starts, as the Activity Result API requires. Cancelled or failed results are ignored.
     */
    val register: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            (presenter as OfflineQuestionDetailPresenter).dialogDismiss()
            (presenter as OfflineQuestionDetailPresenter).getOffLineQuestionByUpdateTime()
        }
    }

    /**
     * A null question leaves the screen unchanged.
     */
    override fun update(questionBean: OffLineQuestion?) {
        if (questionBean == null) return

        question = questionBean
        // realCreateTime of 0 falls back to createTime, and then to 0 if createTime is null. For
        // example, realCreateTime 0 with createTime 1700000000000 formats 1700000000000.
        dateText.text = TimeUtils.getYMDTime(if (0L == questionBean.realCreateTime) questionBean.createTime ?: 0L else questionBean.realCreateTime)

        runCatching {
            Glide.with(context).load(questionBean.offlineUrl)
                .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                .into(showImage)
        }
        // Posted to the image view's queue, so these steps run after the current pass. The preview
        // click, the mastery icon and the visibility of the whole content appear together.
        showImage.post {
            showImage?.shakeClickNoMsg {
                PhotoRouter.openPicPreview(questionBean.offlineUrl, supportFragmentManager)

            }
            iv_mastery.visibility = View.VISIBLE
            // Mastery 1 to 4 picks an icon. Any other value hides the icon, and the resource is
            // set only to give the when a value.
            val iv = when (questionBean.masteryId) {
                1 -> {
                    R.mipmap.tag_budong
                }
                2 -> {
                    R.mipmap.tag_shengshu
                }
                3 -> {
                    R.mipmap.tag_jibenzhangwo
                }
                4 -> {
                    R.mipmap.tag_wanquanzhangwo
                }
                else -> {
                    iv_mastery.visibility = View.GONE
                    R.mipmap.tag_budong
                }
            }
            iv_mastery.setImageResource(iv)
            contentView.visibility = View.VISIBLE
        }


        // Label row order: the mastery label if masteryId is 1 to 4, then each wrong label with a
        // null key, then a fixed ">" item keyed "end". With masteryId 2 and two wrong labels, that
        // is four items.
        val tagList = arrayListOf<FlexItem>()
        updateMastery(questionBean.masteryId)?.run {
            tagList.add(this)
        }

        questionBean.wrongLabelList?.forEach {
            tagList.add(FlexItem(null, it))
        }
        tagList.add(FlexItem("end", ">"))

        flexLayoutView.update(tagList)
        refreshController.refreshComplete()

        // If the question already has an answer, the presenter shows it for editing. Otherwise an
        // empty AdditionBean in update mode opens the answer editor.
        tv_answer.shakeClickNoMsg {
            questionBean.offlineQuestionAnswer?.let {
                (presenter as OfflineQuestionDetailPresenter).showAddition(
                    this@OfflineQuestionDetailActivity,
                    it.answerNoteFile,
                    it.answerText,
                    it.answerUrl,
                    questionBean,
                    AdditionActivity.TYPE_ANSWER
                )
            } ?: run {
                goAddition(
                    Intent(this@OfflineQuestionDetailActivity, AdditionActivity::class.java)
                        .apply {
                            putExtra(
                                AdditionActivity.ADDITION_TITLE,
                                "补充答案"
                            )
                            putExtra(
                                AdditionActivity.ADDITION_BEAN,
                                AdditionBean("", null, null, null)
                            )
                            putExtra(AdditionActivity.ADDITION_UPDATE, true)
                            putExtra(AdditionActivity.ADDITION_TYPE, AdditionActivity.TYPE_ANSWER)
                            putExtra(AdditionActivity.QUESTION_ID, questionBean.questionId)
                            putExtra(AdditionActivity.SUBJECT_ID, questionBean.subjectId)
                        })
            }
        }

        // Same pattern as the answer button, but using the question's experience data and
        // TYPE_EXPERIENCE.
        tv_xinde.shakeClickNoMsg {
            questionBean.questionExperience?.let {
                (presenter as OfflineQuestionDetailPresenter).showAddition(
                    this@OfflineQuestionDetailActivity,
                    it.experienceNoteFile,
                    it.experienceText,
                    it.experienceUrl,
                    questionBean,
                    AdditionActivity.TYPE_EXPERIENCE
                )
            } ?: run {
                goAddition(
                    Intent(this@OfflineQuestionDetailActivity, AdditionActivity::class.java)
                        .apply {
                            putExtra(
                                AdditionActivity.ADDITION_TITLE,
                                "补充心得"
                            )
                            putExtra(
                                AdditionActivity.ADDITION_BEAN,
                                AdditionBean("", null, null, null)
                            )
                            putExtra(AdditionActivity.ADDITION_UPDATE, true)
                            putExtra(AdditionActivity.ADDITION_TYPE, AdditionActivity.TYPE_EXPERIENCE)
                            putExtra(AdditionActivity.QUESTION_ID, questionBean.questionId)
                            putExtra(AdditionActivity.SUBJECT_ID, questionBean.subjectId)
                        })
            }
        }

        // A lastRepeatLearnTime still in the future goes through setAddReviewed. Otherwise the
        // same three views are hidden directly and the setReviewed hook runs, so only that branch
        // gives subclasses a chance to change them.
        if (System.currentTimeMillis() < questionBean.lastRepeatLearnTime) {
            setAddReviewed()
        } else {
            ll_had_add_reviewed.visibility = View.GONE
            tv_shelve.visibility = View.GONE
            tv_add_review.visibility = View.GONE
            setReviewed()
        }

        // Each tag becomes a StudentTagBean with its list index as the third argument. A null
        // tagList gives an empty list, which clears the adapter.
        val studentTags = questionBean.tagList?.mapIndexed { index, questionTag ->
            StudentTagBean(
                1,
                questionTag.tagCode,
                index,
                questionTag.tagName
            )
        } ?: emptyList()

        flow_tag_view.adapter = mTagAdapter
        mTagAdapter.clearAndAddAll(studentTags)
    }


    /**
     * Reloads by update time so that the label row reflects the saved category.
     */
    override fun onUpdateCategoryTypeSuccess() {
        (presenter as OfflineQuestionDetailPresenter).getOffLineQuestionByUpdateTime()
    }

    /**
     * Maps mastery 1 to 4 to a label item whose key is the same number as a string. Any other
     * value returns null, and update then leaves the mastery label out.
     */
    private fun updateMastery(masteryId: Int): FlexItem? {
        return when (masteryId) {
            1 -> {
                FlexItem("1", "不懂")
            }
            2 -> {
                FlexItem("2", "生疏")
            }
            3 -> {
                FlexItem("3", "基本掌握")
            }
            4 -> {
                FlexItem("4", "完全掌握")
            }

            else -> {
                null
            }
        }
    }

    // 选择教材章节后，刷新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseTextbookEvent(event: ChooseTextbookEvent) {
        (presenter as OfflineQuestionDetailPresenter?)?.getOffLineQuestionByUpdateTime()
    }


    override fun isRegisterEventBus(): Boolean = true

    override fun getLayoutResId(): Int = R.layout.activity_offline_question_detail

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Empty hook, called from update only when lastRepeatLearnTime is not in the future.
     */
    open fun setReviewed() {
    }

}
