/*
 * Carries a response's raw catalog list and bookId, and derives resultList in flattened display
 * order. handleCatalogList should run after workCatalogList is set; the helper reorders and
 * mutates that list. When the raw list is null, resultList is left unchanged. The companion builds
 * sample data spanning four levels.
 */
package com.xh.common.networkapi.response

/** 章节目录信息 */
data class WorkCatalogResponse(
    //目录列表
    var workCatalogList:MutableList<WorkCatalog>? =null,
    //bookId
    var bookId:String? =null,
    //结果列表
    var resultList:MutableList<WorkCatalog>? =null
    ){
    /** 层级结构化结果 */
    fun handleCatalogList(){
        // This call sits outside the try, so an exception from the helper reaches the caller. Only
        // the copy below is guarded.
        val result = WorkCatalogHelper.handleCatalogList(workCatalogList)
        try {
            if (result!= null) {
                // A fresh list is made on every call, so a repeat call replaces the earlier result
                // rather than appending to it.
                resultList = mutableListOf()
                resultList?.addAll(result)
            }
        }catch (e:Throwable){
            //忽略异常
        }
    }

    companion object {
        fun mock(): MutableList<WorkCatalog> {
            val list =  mutableListOf<WorkCatalog>()
            val one1 = WorkCatalog(catalogName = "catalogName-1", catalogId = "catalogId1",catalogIndex = 1)
            val two1 = WorkCatalog(catalogName = "catalogName-1-1", parentCatalogId = "catalogId1",catalogId = "catalogId1-1",catalogIndex = 4)
            val two2 = WorkCatalog(catalogName = "catalogName-1-2", parentCatalogId = "catalogId1",catalogId = "catalogId1-1",catalogIndex = 5)

            val one2 = WorkCatalog(catalogName = "catalogName-2", catalogId = "catalogId2",catalogIndex = 2)
            val two3 = WorkCatalog(catalogName = "catalogName-2-1", parentCatalogId = "catalogId2",catalogId = "catalogId2-1",catalogIndex = 6)
            val two4 = WorkCatalog(catalogName = "catalogName-2-2", parentCatalogId = "catalogId2",catalogId = "catalogId2-2",catalogIndex = 7)

            val three1 = WorkCatalog(catalogName = "catalogName-2-2-1", parentCatalogId = "catalogId2-2",catalogId = "catalogId2-2-1",catalogIndex = 8)
            val three2 = WorkCatalog(catalogName = "catalogName-2-2-2", parentCatalogId = "catalogId2-2",catalogId = "catalogId2-2-2",catalogIndex = 9)
            // Shares catalogIndex 9 with three2; the stable sort keeps three2 first.
            val three3 = WorkCatalog(catalogName = "catalogName-2-2-3", parentCatalogId = "catalogId2-2",catalogId = "catalogId2-2-3",catalogIndex = 9)

            val four1 = WorkCatalog(catalogName = "catalogName-2-2-3-1", parentCatalogId = "catalogId2-2-3",catalogId = "catalogId2-2-3-1",catalogIndex = 44)
            val four2 = WorkCatalog(catalogName = "catalogName-2-2-3-2", parentCatalogId = "catalogId2-2-3",catalogId = "catalogId2-2-3-2",catalogIndex = 45)

            // Added out of display order. After the helper runs, the names read 1, 1-1, 1-2, 2,
            // 2-1, 2-2, 2-2-1, 2-2-2, 2-2-3, 2-2-3-1, 2-2-3-2, with the last two at level 4.
            list.add(one1)
            list.add(one2)
            list.add(two1)
            list.add(two2)
            list.add(two3)
            list.add(two4)
            list.add(three1)
            list.add(three2)
            list.add(three3)
            list.add(four1)
            list.add(four2)
            return list
        }
    }
}
