/*
 * Flattens a parent-linked catalog list into display order: each top-level node is followed by its
 * descendants, depth first, down to four levels. It sorts the input list in place and sets
 * catalogLevel and hasSon on the same objects it returns, so the caller's input reflects those
 * changes too.
 */
package com.xh.common.networkapi.response

object WorkCatalogHelper {


    @JvmStatic
    fun handleCatalogList(workCatalogList: MutableList<WorkCatalog>?):List<WorkCatalog>? {
        // An empty input reaches the end and yields an empty list, not null.
        if (workCatalogList ==null) return null
        val result = mutableListOf<WorkCatalog>()

        //按目录序号排序
        if (workCatalogList.size >1) {
            // sortBy is stable, so equal indexes keep their input order. Each filter below walks
            // this sorted list, so siblings come out in catalogIndex order.
            workCatalogList.sortBy { it.catalogIndex }
        }

        // Nodes below level 4, and nodes with no top-level ancestor, never reach the result.
        workCatalogList.filter {    //总目录
            it.isTopLevel()
        }.forEach {
            //添加一级目录
            it.catalogLevel = 1
            // A parent whose catalogId is empty or "0" gets no children attached. Nodes pointing
            // at "0" are therefore listed only once, as top-level nodes.
            result.add(it)
            //添加2级目录
            workCatalogList.filter { w ->
                w.parentCatalogId == it.catalogId && !it.isEmptyCatalogId()
            }.forEach { two ->
                it.hasSon = true
                two.catalogLevel = 2
                result.add(two)
                //添加3级目录
                workCatalogList.filter { t->
                    t.parentCatalogId == two.catalogId && !two.isEmptyCatalogId()
                }.forEach { three ->
                    two.hasSon = true
                    three.catalogLevel = 3
                    result.add(three)

                    //添加4级目录
                    workCatalogList.filter { ct->
                        ct.parentCatalogId == three.catalogId && !three.isEmptyCatalogId()
                    }.forEach { four ->
                        three.hasSon = true
                        four.catalogLevel = 4
                        result.add(four)
                    }
                }


            }
        }

        return result
    }

}
