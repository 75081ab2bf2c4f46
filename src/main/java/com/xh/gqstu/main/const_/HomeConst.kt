/*
 * Defines shared constants for the home screen: a display limit of 15, a click code, the key for
 * the cached statistics, and four codes for sort actions.
 */
package com.xh.gqstu.main.const_

class HomeConst {
    companion object {

        //最多显示15个排序类型
        const val MAX_COUNT = 15

        const val HOME_ITEM_CLICK = 1

        /**
         * 首页数据缓存key
         */
        const val HOME_STATISTICS_CACHE = "HOME_STATISTICS_CACHE"

        /**
         * 编辑顺序
         */
        const val SORT_EDIT = 1

        /**
         * 添加顺序移除
         */
        const val SORT_DELETE = 2

        /**
         * 添加顺序创建
         */
        const val SORT_CREATE = 3

        /**
         * 初始化选择的顺序
         */
        const val SORT_CHOOSE = 4
    }
}
