/*
 * Callback that receives a changed multi-level catalog selection, or notice that no catalog
 * exists.
 */
package com.xh.gqstu.main.view.condition.adapter

import com.xh.common.bean.CatalogLevelBean

/**
 * 多级目录筛选监听
 */
interface OnMultipleCatalogChangeListener {

    fun onCatalogChange(bean: List<CatalogLevelBean>)

    /**
     * 没有目录时调用
     */
    fun onWithoutCatalog()
}
