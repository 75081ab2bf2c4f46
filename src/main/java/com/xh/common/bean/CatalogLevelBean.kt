/*
 * Mutable catalog tree node: child holds nested nodes of the same type, and two computed flags
 * treat an empty id or the string "0" as no id.
 */
package com.xh.common.bean

/**
 * @Package com.xh.common.bean
 * 试题目录类
 */
open class CatalogLevelBean {
    var parentCatalogId: String? = null
    var catalogName: String? = null              //目录名称
    var systemCatalogId: String? = null          // System name
    var catalogIndex: Int = 0                     //目录序号
    var questionCount: Int = 0
    var notShowQuestionCount: Boolean = false
    var isChecked: Boolean = false               //目录是否选中
    var offlineQuestionCount: Int = 0
    var onlineQuestionCount: Int = 0
    var child: List<CatalogLevelBean>? = null
    /**
     * Starts empty, so isEmptyCatalogId is true until an id is assigned.
     */
    var catalogId: String = ""

    /**
     * 是否是空的id（为空或为"0"）
     */
    val isEmptyCatalogId: Boolean
        get() = catalogId.isEmpty() || "0" == catalogId

    /**
     * parent id为空或为"0"时认定为顶层
     */
    val isTopLevel: Boolean
        get() {
            val parent = parentCatalogId
            // Null, empty and "0" parents all count as top level.
            return parent.isNullOrEmpty() || "0" == parent
        }
}
