package com.xh.gqstu.exported.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.xh.gqstu.exported.adapter.ExportedAdapter
import com.xh.questiontype.bean.QTQuestion

/**
 *描述：题目bean
 *
 */
class QuesBean : MultiItemEntity {
    /**
     * 题目
     */
    var ques: QTQuestion? = null

    /**
     * 图片url（拍照题）
     */
    var imgUrl: String? = null

    /**
     * 题目来源
     */
    var source: String? = null

    /**
     * Returns ExportedAdapter.QUESTION so the multi-type adapter shows this item as a question row.
     */
    override val itemType: Int
        get() = ExportedAdapter.QUESTION
}
