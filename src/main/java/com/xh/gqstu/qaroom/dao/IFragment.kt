/*
 * Commands an activity issues to a fragment; selectAll reports its outcome back through the
 * boolean callback.
 */
package com.xh.gqstu.qaroom.dao

import com.xh.gqstu.main.view.condition.bean.SortBean

/**
 * 用于activity与fragment 的通信
 */
interface IFragment{
    fun setUseList(list : List<String>)

    fun selectAll(select:Boolean,back:(size : Boolean)->Unit)

    fun clearAll()

    fun upload()

    fun update(selectionsBean : SortBean)
}
