package com.xh.gqstu.qaroom.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.xh.common.databaseapi.table.OffLineQuestion

/**
 * 问答室上交：线下错题选择列表
 *
 * A tap checks or unchecks a question (child click type 9); questions already handed in can't
 * be picked, and at most [maxNumber] questions can be (0 means no limit).
 */
class OffQARoomHandInAdapter(context: Context) : QARoomHandInAdapter<OffLineQuestion>(context) {

    fun setUses(uses: List<String>) {
        handedIn = uses
    }

    override fun questionIdOf(data: OffLineQuestion): String? = data.questionId

    override fun setChecked(data: OffLineQuestion, checked: Boolean) {
        data.isChecked = checked
    }

    override fun loadImage(data: OffLineQuestion, imageView: ImageView) {
        // The corrected photo wins over the original one.
        val url = if (data.updateOfflineUrl.isNullOrEmpty()) data.offlineUrl else data.updateOfflineUrl
        Glide.with(context).load(url).into(imageView)
    }
}
