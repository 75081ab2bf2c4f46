package com.xh.common.networkapi.request

/**
 * Description :修改收藏夹
 *
 */
data class UpdateCollectTypeReqBean(val subjectId:Int?, val questionIdList:List<String>?,val newCategoryId:String?)
