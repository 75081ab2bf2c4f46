/*
 * Binds collected questions into a two-column staggered grid with load-more support, where each
 * card's height follows its image's aspect ratio. Changing inManageMode notifies every item with a
 * payload, and onBindViewHolder then refreshes only the checkbox instead of rebinding the card.
 * Clicks on the card, the updated marker or the checkbox go to onItemChildViewClick with codes 4,
 * 6 and 9. In manage mode the first two instead toggle isChecked and report 9.
 */
package com.xh.gqstu.collectedquestions.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.chu.adapter.BaseLoadMoreRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.common.utils.PicUtils
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.ViewUtils
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import kotlinx.android.synthetic.main.item_collected_question_stagger.view.*

/**
 * 瀑布流，每列宽度相同，高度不定
 */
class CollectedQuestionStaggerAdapter(context: Context) : BaseLoadMoreRecyclerViewAdapter<CollectedQuestionBean>(context) {
    // Any assignment, even of the same value, re-notifies all items with a non-empty payload, so
    // only checkbox visibility and state are redrawn.
    var inManageMode: Boolean = false
        set(value) {
            field = value
            // 立即刷新
            notifyItemRangeChanged(0, itemCount, 0)
        }

    override fun getViewHolder(viewType: Int): StaggerCollectQuestionHolder = StaggerCollectQuestionHolder(context)

    inner class StaggerCollectQuestionHolder(val context: Context) : BaseRecyclerViewHolder<CollectedQuestionBean>(context) {
        // Holds one tag ImageView per tag value for this holder and reuses it across binds. It can
        // be re-added because layout_tags is cleared before each bind.
        private val tagMap = SparseArray<ImageView>()
        override fun layoutId(): Int = R.layout.item_collected_question_stagger

        override fun initListener() {
            super.initListener()
            itemView.cv_question.setOnClickListener {
                // 管理模式下，点图片等价于点check
                if (inManageMode) {
                    onCbCheckClick(itemView, it)
                } else {
                    onItemChildViewClick(it, 4)
                }
            }
            itemView.iv_question_updated.setOnClickListener {
                if (inManageMode) {
                    onCbCheckClick(itemView, it)
                } else {
                    onItemChildViewClick(it, 6)
                }
            }
            itemView.cb_check_status.setOnClickListener {
                onCbCheckClick(itemView, it)
            }
        }

        private fun onCbCheckClick(itemView: View, it: View) {
            // A negative adapterPosition means the holder no longer maps to an item, so the click
            // is ignored.
            if (adapterPosition < 0) return
            val item = list[adapterPosition]
            // The model is flipped first and the checkbox is then set from it, so both agree
            // before code 9 is reported.
            item.isChecked = !item.isChecked
            itemView.cb_check_status.isChecked = item.isChecked
            onItemChildViewClick(it, 9)
        }


        override fun update(question: CollectedQuestionBean?) {
            if (question == null) return
            itemView.iv_question_updated.visibility = if (!question.newQuestionId.isNullOrEmpty() && question.newQuestionId != question.questionId) View.VISIBLE else View.GONE
            fixImageSize(question)
            if (!question.questionBitmapPath.isNullOrEmpty()) {
                question.questionBitmapPath?.let {
                    PicUtils.loadImageFile(context, it, itemView.iv_question)
                }
            } else {
                itemView.iv_question.setImageDrawable(ColorDrawable(ResourceUtils.getColor(context, R.color.color_white)))
            }
            // Items without isCheckDetailEnable get a mask and a card that cannot be clicked.
            // Through setCheckStatus they also get no checkbox, even in manage mode.
            itemView.layout_mask.visibility = if (!question.isCheckDetailEnable) View.VISIBLE else View.GONE
            itemView.cv_question.isClickable = question.isCheckDetailEnable
            setCheckStatus(question)

            itemView.layout_tags.removeAllViews()
            // The early return comes after removeAllViews, so an item without tags keeps no tags
            // from the previous binding.
            if (question.collectQuestion?.tagList.isNullOrEmpty()) return
            question.collectQuestion?.tagList?.forEach {
                val imageView = if (tagMap[it] == null) {
                    val tmp = CollectedQuestionUtils.generateTagImageView(it, context)
                    tagMap.put(it, tmp)
                    tmp
                } else {
                    tagMap[it]
                }
                itemView.layout_tags.addView(imageView)
            }
        }

        private fun fixImageSize(parentQuestion: CollectedQuestionBean) {
            val params: FrameLayout.LayoutParams
            if (parentQuestion.questionBitmapPath.isNullOrEmpty()) {
                // Without an image, a fixed dp_300 height keeps the white placeholder card
                // visible.
                val h = context.resources.getDimension(R.dimen.dp_300).toInt()
                params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h)
            } else {
                //2列，每列宽度相同，屏幕宽度减去三段间距l后平分
                val l = context.resources.getDimension(R.dimen.dp_24)
                // If the screen is 1080 px wide and dp_24 is 36 px, then w = (1080 - 108) / 2 =
                // 486 px.
                val w = (ViewUtils.getScreenSize(context).first!! - l * 3) / 2
                val opt = BitmapFactory.Options()
                // Decoding only the bounds reads outWidth and outHeight without loading any
                // pixels.
                opt.inJustDecodeBounds = true
                BitmapFactory.decodeFile(parentQuestion.questionBitmapPath, opt)
                // The scale is a float so the aspect ratio holds: a 972 × 600 image gives a scale
                // of 0.5 and a height of 300 px.
                val scale = w / opt.outWidth
                val h = (opt.outHeight * scale).toInt()
                params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h)
            }
            itemView.iv_question.layoutParams = params
        }

        fun setCheckStatus(collectedQuestionBean: CollectedQuestionBean) {
            itemView.cb_check_status.run {
                // The checkbox shows only in manage mode and only for items whose detail can be
                // opened.
                visibility = if (inManageMode && collectedQuestionBean.isCheckDetailEnable) View.VISIBLE else View.GONE
                isChecked = collectedQuestionBean.isChecked
            }
        }
    }

    /**
     * 带payload时只刷新选中状态，不重绘整个item
     */
    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<CollectedQuestionBean>, position: Int, payloads: MutableList<Any>) {
        // With no payload, the full holder update runs. A payload, like the one inManageMode
        // sends, limits the work to setCheckStatus.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val item: CollectedQuestionBean? = getItem(position)
            // A position that has no item is skipped.
            if (item == null) return
            (holder as StaggerCollectQuestionHolder).setCheckStatus(item)
        }
    }
}
