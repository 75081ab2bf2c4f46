package com.xh.gqstu.qaroom.adapter

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.xh.common.utils.PicUtils
import com.xh.common.utils.ResourceUtils
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean

/**
 * 问答室上交：在线错题选择列表
 *
 * A tap checks or unchecks a question (child click type 9); questions already handed in
 * ([uses]) can't be picked, and at most [maxNumber] questions can be (0 means no limit).
 */
class OnQARoomHandInAdapter(context: Context) : QARoomHandInAdapter<CollectedQuestionBean>(context) {

    //已上交的题目id
    var uses: List<String>
        get() = handedIn
        set(value) {
            handedIn = value
        }

    override fun questionIdOf(data: CollectedQuestionBean): String? = data.questionId

    override fun setChecked(data: CollectedQuestionBean, checked: Boolean) {
        data.isChecked = checked
    }

    override fun loadImage(data: CollectedQuestionBean, imageView: ImageView) {
        val path = data.bigBitmapPath
        if (!path.isNullOrEmpty()) {
            PicUtils.loadImageFile(context, path, imageView)
        } else {
            imageView.setImageDrawable(ColorDrawable(ResourceUtils.getColor(context, R.color.color_white)))
        }
    }
}
