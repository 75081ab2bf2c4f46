/*
 * Catalog node subclass that adds level, half-selection, parent-id and book fields; the second
 * constructor copies the base fields from an existing node.
 */
package com.xh.common.bean

/**
 * @Package com.xh.common.bean
 */
class CatalogLevelChildBean : CatalogLevelBean {
    var level = 0
    var levelName = ""

    var halfType = 0  // 半选标示
    var halfTypes: List<Int> = ArrayList()
    var parentIds: List<String> = ArrayList()

    var bookId: String? = null


    constructor() : super()

    /**
     * The subclass fields keep their defaults.
     */
    constructor(bean: CatalogLevelBean) : super() {
        catalogName = bean.catalogName
        systemCatalogId = bean.systemCatalogId
        parentCatalogId = bean.parentCatalogId
        catalogIndex = bean.catalogIndex
        catalogId = bean.catalogId
        isChecked = bean.isChecked
        questionCount = bean.questionCount
        onlineQuestionCount = bean.onlineQuestionCount
        offlineQuestionCount = bean.offlineQuestionCount
        // The child list is shared by reference with the source bean, not copied.
        child = bean.child
        notShowQuestionCount = bean.notShowQuestionCount
    }

}
