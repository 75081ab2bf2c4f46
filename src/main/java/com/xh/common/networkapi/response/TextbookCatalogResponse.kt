/*
 * Holds a textbook catalog response; handleCatalogList passes catalogCoachDto through
 * WorkCatalogHelper and stores the processed tree in resultList.
 */
package com.xh.common.networkapi.response

data class TextbookCatalogResponse(

    var grade: Int,

    /**
     * 教材版本id
     */
    var textBookVersion: Int,

    /**
     * 教材id
     */
    var bookId: String?,

    var catalogCoachDto: MutableList<WorkCatalog>?,

    var resultList: List<WorkCatalog>? = null

) {

    /**
     * 处理树形目录
     */
    fun handleCatalogList() {
        val catalogList = WorkCatalogHelper.handleCatalogList(catalogCoachDto)
        runCatching {
            // A null helper result leaves resultList unchanged; otherwise it is replaced by a
            // fresh list copy.
            catalogList?.let { item ->
                // 每次都用新列表替换结果
                resultList = ArrayList<WorkCatalog>()
                (resultList as? MutableList<WorkCatalog>)?.addAll(item)
            }
        }
    }
}
