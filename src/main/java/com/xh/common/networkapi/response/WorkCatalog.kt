/*
 * Holds one catalog node from the response, plus client-side fields that the helper fills in. The
 * level chooses the list item type, and both checks treat an empty or "0" id as absent.
 */
package com.xh.common.networkapi.response

import com.chad.library.adapter.base.entity.MultiItemEntity

/** 目录树形结构展示列表 */
data class WorkCatalog(
    //目录名字
    val catalogName:String?=null,
    //目录systemCatalogId
    val systemCatalogId:String?=null,
    //父目录Id
    val parentCatalogId:String?=null,
    //目录序号  ，序号越大越靠后
    val catalogIndex:Int,
    //catalogId
    val catalogId:String,
    //是否选习过 ,客户端属性，不由后端返回
    var isChecked:Boolean = false,
    //catalog层级，客户端自行填写
    var catalogLevel:Int = 1,
    //是否有子集，客户端自行填写
    var hasSon:Boolean = false
): MultiItemEntity {

    /**
     * Level 1 maps to type 0. Levels 2 to 4, which the helper assigns, all map to type 1.
     */
    override val itemType: Int
        get() = if (catalogLevel==1) 0 else 1

    //是否是最上层
    fun isTopLevel():Boolean{
        return parentCatalogId.isNullOrEmpty() || parentCatalogId == "0"
    }
    fun isEmptyCatalogId():Boolean{
        return catalogId.isEmpty() || catalogId == "0"
    }

}
