/*
 * Builds an add-to-review request from the holder's bound question (URL, question id, and subject
 * id falling back to 0) and submits it, with the holder's addListener receiving the result.
 */
package com.xh.gqstu.offline.adapter

import android.view.View
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.AddReviewReq

/**
 * 点击后提交加入复习的请求
 */
internal class AddReviewClickListener(private val holder: OffLineQuestionAdapter.OffLineQuestionHolder) :
    (View) -> Unit {
    override fun invoke(view: View) {
        AddReviewModel.addReview(
            AddReviewReq(
                1,
                holder.mData.offlineUrl,
                holder.mData?.questionId,
                holder.mData?.subjectId ?: 0
            ), holder.addListener
        )
    }
}
