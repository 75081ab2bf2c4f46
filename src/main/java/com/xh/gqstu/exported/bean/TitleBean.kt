/*
 * Title row item whose creation time and subject both start null.
 */
package com.xh.gqstu.exported.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.xh.gqstu.exported.adapter.ExportedAdapter

/**
 *描述：标题栏bean
 *
 */
class TitleBean: MultiItemEntity {
    /**
     * 创建时间
     */
    var createTime: Long? = null
    /**
     * 科目，如：物理
     */
    var subject: String? = null
    /**
     * Every instance reports ExportedAdapter.TITLE as its item type.
     */
    override val itemType: Int
        get() = ExportedAdapter.TITLE
}
