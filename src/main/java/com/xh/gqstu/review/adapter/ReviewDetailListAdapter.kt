/*
 * Binds review-list rows of two kinds: an online question drawn from locally stored content, and
 * an offline one shown as an image. It also runs a selection mode over the rows. convert tags each
 * row with its item, sets up the checkbox, then branches on view type. The online branch loads
 * content in a coroutine on the owner's lifecycle and writes the views on Main only if the row
 * still holds that item. Selection lives in each item's checked flag; showCheckBox and
 * checkedAllCheckBox change those flags and push values through two LiveData that every bound
 * checkbox observes.
 */
package com.xh.gqstu.review.adapter

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R
import com.xh.gqstu.questiondetail.TopicHelper
import com.xh.gqstu.review.bean.SubjectQuestionBean
import com.xh.questiontype.QTHelper
import com.xh.questiontype.QTQuestionView
import com.xh.xhcore.common.util.DensityUtil

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The owner scopes both the loading coroutines and the checkbox observers. Passing null to the
 * base adapter starts it with no data.
 */
class ReviewDetailListAdapter(var owner: LifecycleOwner) :
    BaseMultiItemQuickAdapter<SubjectQuestionBean, BaseViewHolder>(null) {


    /**
     * Called after a checkbox toggle, with whether every unreviewed row is now checked.
     */
    interface ICheckChanged {
        fun isAllChecked(isAll: Boolean)
    }

    var iCheckChanged: ICheckChanged? = null

    /**
     * Read at bind time for a checkbox's first visibility. showCheckBox keeps it in step with
     * showCb, so rows bound later match rows already on screen.
     */
    var showCbCheck = false

    init {
        // convert branches on SubjectQuestionBean.ONLINE_FLAG and OFFLINE_FLAG. A view type
        // matching neither gets only its checkbox bound.
        addItemType(0, R.layout.item_review_detail_online)
        addItemType(1, R.layout.item_review_detail_offline)
    }

    override fun convert(holder: BaseViewHolder, item: SubjectQuestionBean) {
        // The row remembers the item it shows, so a late result for an earlier item is dropped.
        holder.itemView.tag = item
        // 多选框
        val cbCheck = holder.getView<CheckBox>(com.syrelix.R.id.cb_check)
        // Checkbox setup runs before the type branch, so both row kinds share the same selection
        // behaviour.
        checkboxDeal(cbCheck, item)

        when (holder.itemViewType) {
            SubjectQuestionBean.ONLINE_FLAG -> {
                convertOnline(holder, item)
            }
            SubjectQuestionBean.OFFLINE_FLAG -> {
                convertOffline(holder, item)
            }
        }
    }

    private fun convertOnline(holder: BaseViewHolder, item: SubjectQuestionBean) {
        // The load runs off the main thread. lifecycleScope cancels the coroutine when the owner
        // is destroyed, so its result is then never applied.
        owner.lifecycleScope.launch(Dispatchers.IO) {
            val content = QuestionContentHelper.queryQuestionContentById(item.questionId)
            // Holds the value of the Main-thread block below (the result of ivMastery?.apply), not
            // the dictionary entry. It is null when no content is stored, the mastery view is
            // absent or the row shows another item by then, and null triggers the fallback at the
            // end.
            val queryUserType = if (content == null) {
                null
            } else {
                // Both the renderable question and the type name from the dictionary are built on
                // IO, before switching to Main.
                val question = TopicHelper.getQuestion(
                    6,
                    content,
                    true
                )
                val queryUserType = DictionaryHelper.queryUserType(
                    question.qtQuestionEntity.questionContent.questionSystemType
                )
                question.textSize = DensityUtil.sp2px(8f)
                withContext(Dispatchers.Main) {
                    if (holder.itemView.tag !== item) return@withContext null
                    // 题型
                    val tvTitle = holder.getView<TextView>(com.syrelix.R.id.tv_title)
                    // The number is the 1-based adapter position, so position 0 with type name X
                    // shows "1.X". With no dictionary entry, the interpolated name prints as
                    // "null".
                    tvTitle?.text = "${holder.absoluteAdapterPosition + 1}.${queryUserType?.name}"
                    val qtContent = holder.getView<QTQuestionView>(R.id.qt_content)
                    qtContent?.visibility = View.VISIBLE
                    qtContent?.question = question
                    QTHelper.setQtOnClickListener(qtContent,
                        object : QTQuestionView.IQTonClickListener {
                            override fun onClick(subIndex: Int, index: Int) {
                                // Taps inside the rendered question go to the adapter's item click
                                // listener. The index comes from a questionId lookup rather than
                                // the holder position.
                                getOnItemClickListener()?.onItemClick(
                                    this@ReviewDetailListAdapter, holder.itemView, getIndex(item)
                                )
                            }
                        })

                    // 复习标签
                    val tvReviewed = holder.getView<ImageView>(R.id.tv_reviewed)
                    tvReviewed?.visibility = if (item.reviewed == 1) View.VISIBLE else View.GONE

                    // 收录来源
                    val tvFrom = holder.getView<TextView>(R.id.tv_from)
                    // A null collectCreateTime counts as 0 and hides the source line. A null scene
                    // becomes -1, which getSenceSource maps to its default label.
                    if ((item.collectCreateTime ?: 0) > 0) {
                        tvFrom.visibility = View.VISIBLE
                        tvFrom.text = TimeUtils.formatTime(
                            Date(item.collectCreateTime!!)
                        ) + "收录于" + getSenceSource(item.scene ?: -1)
                    } else {
                        tvFrom.visibility = View.GONE
                    }

                    // 掌握程度
                    val ivMastery = holder.getView<ImageView>(com.xh.study_helper.R.id.iv_mastery)
                    ivMastery?.apply {
                        ivMastery.visibility = View.VISIBLE
                        // Mastery values 1 to 4 each pick a tag image. Any other value hides the
                        // view, and the image set in that case is never seen.
                        val masteryId = when (item.masteryId) {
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
                                ivMastery.visibility = View.GONE
                                R.mipmap.tag_budong
                            }
                        }
                        ivMastery.setImageResource(masteryId)
                    }
                }
            }
            // The fallback clears the title and hides the question view, so a recycled row does
            // not keep the previous item's question. The reviewed tag is still set for this item.
            if (queryUserType == null) {
                withContext(Dispatchers.Main) {
                    if (holder.itemView.tag !== item) return@withContext
                    val tvTitle = holder.getView<TextView>(com.syrelix.R.id.tv_title)
                    tvTitle?.text = ""
                    val qtContent = holder.getView<QTQuestionView>(R.id.qt_content)
                    qtContent?.visibility = View.GONE
                    // 复习标签
                    val tvReviewed = holder.getView<ImageView>(R.id.tv_reviewed)
                    tvReviewed?.visibility = if (item.reviewed == 1) View.VISIBLE else View.GONE

                }
            }
        }
    }

    /**
     * Pushes checkbox visibility to every bound row. LiveData replays the latest value to a new
     * observer, so a newly bound checkbox takes it as well.
     */
    val showCb = MutableLiveData<Boolean>()

    /**
     * Signals a select-all change. Each row's observer reads its own item's flag rather than this
     * value.
     */
    val allChecked = MutableLiveData<Boolean>()


    /**
     * Removes every row observer registered with owner at once. Rows bound afterwards register
     * their own again.
     */
    fun clearLiveData() {
        showCb.removeObservers(owner)
        allChecked.removeObservers(owner)
    }

    /**
     * Linear scan by questionId that returns the first match, so duplicate ids resolve to the
     * earliest row. With no match it returns 0. TextUtils.equals treats two null ids as equal.
     */
    private fun getIndex(item: SubjectQuestionBean): Int {
        var index = 0
        data?.let {
            for ((i, q) in it.withIndex()) {
                if (TextUtils.equals(item.questionId, q.questionId)) {
                    index = i
                    break
                }
            }
        }
        return index
    }

    /**
     * Maps a scene code to a source label. Code 2 depends on the current user info. Unknown codes,
     * including -1, use the same label as the default branch of code 2.
     */
    private fun getSenceSource(scene: Int): String {
        return when (scene) {
            3 -> context.getString(R.string.ketang)
            2 -> {
                val userInfo = UserInfoHelper.getUserInfo()
                if (userInfo != null && userInfo.isZheEduHighSchool()) {
                    "题舟练"
                } else {
                    context.getString(R.string.tizhou)
                }
            }
            5 -> context.getString(R.string.liankao)
            4 -> context.getString(R.string.moni)
            1 -> context.getString(R.string.yunzuoye)
            else -> context.getString(R.string.tizhou)
        }
    }

    private fun convertOffline(holder: BaseViewHolder, item: SubjectQuestionBean) {
        // Offline rows bind synchronously, so they need no tag check. Glide loads the image into
        // the row's ImageView.
        Glide.with(context).load(item.offlineUrl).into(holder.getView<ImageView>(R.id.iv_content))
        // 题型
        val tvTitle = holder.getView<TextView>(com.syrelix.R.id.tv_title)
        tvTitle?.text = "${holder.absoluteAdapterPosition + 1}.线下错题"
        // 复习标签
        val tvReviewed = holder.getView<ImageView>(R.id.tv_reviewed)
        tvReviewed?.visibility = if (item.reviewed == 1) View.VISIBLE else View.GONE

        // 掌握程度
        val ivMastery = holder.getView<ImageView>(com.xh.study_helper.R.id.iv_mastery)
        ivMastery?.apply {
            ivMastery.visibility = View.VISIBLE
            val masteryId = when (item.masteryId) {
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
                    ivMastery.visibility = View.GONE
                    R.mipmap.tag_budong
                }
            }
            ivMastery.setImageResource(masteryId)
        }
    }

    private fun checkboxDeal(cbCheck: CheckBox?, item: SubjectQuestionBean) {
        cbCheck?.visibility =
            if (showCbCheck) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // The listener is cleared before isChecked is restored. Otherwise restoring a recycled
        // checkbox would fire the previous bind's listener, writing into the previous item and
        // recomputing select-all.
        cbCheck?.setOnCheckedChangeListener(null)
        if (item.reviewed == 0) {
            cbCheck?.isClickable = true
            cbCheck?.isChecked = item.checked
            cbCheck?.setOnCheckedChangeListener { buttonView, isChecked ->
                item.checked = isChecked
                isAllChecked(isChecked)
            }
        } else {
            // Reviewed rows are forced unchecked and made unclickable, but their item.checked flag
            // is left as it is.
            cbCheck?.isChecked = false
            cbCheck?.isClickable = false
        }

        // Each bind replaces the observers that the checkbox's previous bind added, so only this
        // item's ones update it. They stay until clearLiveData or the owner's destruction.
        (cbCheck?.tag as? Pair<*, *>)?.let {
            showCb.removeObserver(it.first as Observer<Boolean>)
            allChecked.removeObserver(it.second as Observer<Boolean>)
        }
        val showObserver = Observer<Boolean> {
            cbCheck?.visibility = if (it) View.VISIBLE else View.GONE
        }
        val allObserver = Observer<Boolean> {
            if (item.reviewed == 0) {
                // Only unreviewed rows follow select-all. Reviewed rows stay unchecked and not
                // clickable. The row takes its item's flag, which checkedAllCheckBox has set, as
                // the value replayed to a new observer is no longer select-all once a row was
                // unchecked.
                cbCheck!!.isChecked = item.checked
            }
        }
        // The pair is stored in the checkbox's tag so the next bind of this CheckBox can find and
        // remove these observers.
        cbCheck?.tag = Pair(showObserver, allObserver)
        showCb?.observe(owner, showObserver)
        allChecked?.observe(owner, allObserver)
    }

    /**
     * Unchecking any box reports false at once. Checking one scans the data. For example, with
     * items (reviewed 0, checked), (reviewed 1), (reviewed 0, unchecked), the third item sets
     * allChecked false and false is reported.
     */
    private fun isAllChecked(boolean: Boolean) {
        if (boolean) {
            if (data == null) {
                return
            }
            var allChecked = true
            var noNeedReview = true
            // The loop breaks only on an unreviewed item, which has already cleared noNeedReview.
            // So noNeedReview stays true only when no item is unreviewed, and in that case false
            // is reported.
            for (datun in data) {
                if (datun.reviewed == 0) {
                    noNeedReview = false
                }
                if (!datun.checked && datun.reviewed == 0) {
                    allChecked = false
                    break
                }
            }
            iCheckChanged?.isAllChecked(if (noNeedReview) false else allChecked)
        } else {
            iCheckChanged?.isAllChecked(false)
        }
    }

    /**
     * Only unreviewed items count here, matching the rows whose checkboxes are clickable.
     */
    fun hasChecked(): Boolean {
        data?.forEach {
            if (it.checked && it.reviewed == 0) {
                return true
            }
        }
        return false
    }

    /**
     * Collects id for every checked item with a non-null id. Unlike hasChecked, it does not filter
     * on reviewed.
     */
    fun getCheckedIds(): MutableList<String> {
        val list = ArrayList<String>()
        data?.forEach {
            if (it.checked && it.id != null) {
                list.add(it.id!!)
            }
        }
        return list
    }

    /**
     * Same walk as getCheckedIds but collects questionId, again skipping nulls.
     */
    fun getRemoveCheckedIds(): MutableList<String> {
        val list = ArrayList<String>()
        data?.forEach {
            if (it.checked && it.questionId != null) {
                list.add(it.questionId!!)
            }
        }
        return list
    }

    fun showCheckBox(show: Boolean) {
        showCbCheck = show
        // postValue dispatches on the main thread later. If several posts arrive before dispatch,
        // observers see only the last one.
        showCb.postValue(show)
    }

    fun checkedAllCheckBox(isCheck: Boolean) {
        // Flags are set before posting, so each row's observer reads the new item.checked when it
        // runs. Reviewed items keep their flags.
        data?.forEach {
            if (it.reviewed == 0) {
                it.checked = isCheck
            }
        }
        allChecked.postValue(isCheck)
    }
}
