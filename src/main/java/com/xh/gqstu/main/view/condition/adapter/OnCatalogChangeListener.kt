package com.xh.gqstu.main.view.condition.adapter

import com.xh.common.bean.CatalogLevelBean

/**
 * 目录筛选监听
 */
interface OnCatalogChangeListener {

    /**
     * 目录发生变化时调用
     *
     * @param bean CatalogLevelBean? 目录的内容
     * @param catalogIds List<String> 目录ID
     * @param isClick Boolean 是否由点击触发改变
     */
    fun onCatalogChange(bean: CatalogLevelBean, catalogIds: MutableList<String>, isClick: Boolean)

    /**
     * 没有目录时调用
     */
    fun onWithoutCatalog()
}
