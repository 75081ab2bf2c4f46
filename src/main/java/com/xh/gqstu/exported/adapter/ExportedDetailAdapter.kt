/*
 * Renders the detail view of a saved export with the same two row types and layouts as the preview
 * adapter. The title row shows only the subject and formats the item's own createTime. Question
 * rows are bound exactly as in the preview: question content through bindQtQuestion, the image
 * through Glide, and a number taken from the adapter position.
 */
package com.xh.gqstu.exported.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.gqstu.R
import com.xh.gqstu.exported.bean.QuesBean
import com.xh.gqstu.exported.bean.TitleBean
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion
import com.xh.view.ToastUtil
import com.xh.xhcore.common.util.DensityUtil
import java.text.SimpleDateFormat

/**
 * 导出预览详情适配器
 */
class ExportedDetailAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>() {
    /**
     * 将一个item转成view
     *
     * @param holder ViewHolder
     * @param item   item
     */
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        AppMethodBeat.i(1194)
        val viewType = item.itemType
        if (viewType == TITLE) {
            //标题布局
            holder.getView<TextView>(R.id.tv_export_title).text = "${(item as TitleBean).subject}"
            val simpleDateFormat = SimpleDateFormat("yyyy.MM.dd")
            // Formats the stored createTime as year.month.day, so the date stays fixed rather than
            // following the current day.
            holder.getView<TextView>(R.id.tv_export_time).text = "导出日期：${simpleDateFormat.format(item.createTime)}"
        } else if (viewType == QUESTION) {
            //题目布局
            val quesBean: QuesBean = item as QuesBean
            val qtQuestion = quesBean.ques
            // Skipped when the item carries no parsed question, so the question view keeps
            // whatever it showed before.
            qtQuestion?.let { bindQtQuestion(it, holder.getView(com.xh.study_helper.R.id.qt_question)) }
            val imgUrl = quesBean.imgUrl
            Glide.with(context).load(imgUrl).into(holder.getView<ImageView>(R.id.iv_img))
            // With the title at position 0, the first question at position 1 is labelled 第1题.
            holder.getView<TextView>(com.xh.study_helper.R.id.tv_question_num).text = "第${holder.absoluteAdapterPosition}题"
            val source = quesBean.source
            holder.getView<TextView>(R.id.tv_from).text = source
        }
        AppMethodBeat.o(1194)
    }

    //绑定题目
    private fun bindQtQuestion(questionBean: QTQuestion, questionView: QTQuestionView) {
        AppMethodBeat.i(1198)
        //设置最终的字号
        val textSize = DensityUtil.sp2px(12f)
        // Set before the question is assigned so the view lays out with this size.
        questionBean.textSize = textSize
        // A rendering failure for one question becomes a long toast instead of propagating out of
        // convert.
        try {
            questionView.question = questionBean
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showLong(questionView.context, e.message)
        }
        AppMethodBeat.o(1198)
    }

    companion object {
        /**
         * 标题
         */
        val TITLE = 1

        /**
         * 题目
         */
        val QUESTION = 2
    }

    /**
     * Ties each type id to its layout; convert's branches assume these two registrations.
     */
    init {
        AppMethodBeat.i(1187)
        addItemType(TITLE, R.layout.item_preview_title)
        addItemType(QUESTION, R.layout.item_preview_question)
        AppMethodBeat.o(1187)
    }
}
