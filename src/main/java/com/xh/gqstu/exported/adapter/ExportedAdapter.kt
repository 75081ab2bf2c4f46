/*
 * Builds the exported-notes preview as a list with two row types: a title row and question rows.
 * convert picks the branch by itemType, casts the item to TitleBean or QuesBean to match, and
 * fills the layout registered for that type in init. Question rows render the parsed question
 * through bindQtQuestion, load the question image with Glide, and number themselves from their
 * adapter position.
 */
package com.xh.gqstu.exported.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.common.manager.UserManager
import com.xh.gqstu.R
import com.xh.gqstu.exported.bean.QuesBean
import com.xh.gqstu.exported.bean.TitleBean
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion
import com.xh.view.ToastUtil
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import com.xh.xhcore.common.util.DensityUtil
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 打印笔记页面适配器
 */
class ExportedAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>() {
    /**
     * 将一个item转成view
     *
     * @param holder ViewHolder
     * @param item   item
     */
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        AppMethodBeat.i(1227)
        val viewType = item.itemType
        if (viewType == TITLE) {
            //标题布局
            holder.getView<TextView>(R.id.tv_export_title).text = "${UserManager.getInstance().userName}的错题本-${(item as TitleBean).subject}"
            val simpleDateFormat = SimpleDateFormat("yyyy.MM.dd")
            holder.getView<TextView>(R.id.tv_export_time).text = "导出日期：${simpleDateFormat.format(Date())}"
        } else if (viewType == QUESTION) {
            //题目布局
            val quesBean: QuesBean = item as QuesBean
            val qtQuestion = quesBean.ques
            qtQuestion?.let { bindQtQuestion(it, holder.getView(com.xh.study_helper.R.id.qt_question)) }
            val imgUrl = quesBean.imgUrl
            Glide.with(context).load(imgUrl).into(holder.getView<ImageView>(R.id.iv_img))
            // Uses the adapter position, so with a title at position 0 the first question at
            // position 1 shows as 第1题.
            holder.getView<TextView>(com.xh.study_helper.R.id.tv_question_num).text = "第${holder.absoluteAdapterPosition}题"
            val source = quesBean.source
            holder.getView<TextView>(R.id.tv_from).text = source
        }
        AppMethodBeat.o(1227)
    }

    //绑定题目
    private fun bindQtQuestion(questionBean: QTQuestion, questionView: QTQuestionView) {
        AppMethodBeat.i(1232)
        TextViewAdaptationUtil.isNoteCreatedNewVersion()

        //设置最终的字号
        val textSize = DensityUtil.sp2px(12f)
        // Set before the question is assigned so the view lays out with this size.
        questionBean.textSize = textSize
        // A failure while rendering one question is shown as a long toast instead of escaping
        // convert.
        try {
            questionView.question = questionBean
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showLong(questionView.context, e.message)
        }
        AppMethodBeat.o(1232)
    }

    /**
     * Compared with item.itemType in convert; items of any other type get no binding.
     */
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
     * Each type id is tied to its layout here; ExportedDetailAdapter registers the same two
     * preview layouts.
     */
    init {
        AppMethodBeat.i(1193)
        addItemType(TITLE, R.layout.item_preview_title)
        addItemType(QUESTION, R.layout.item_preview_question)
        AppMethodBeat.o(1193)
    }
}
