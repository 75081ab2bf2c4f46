/*
 * Wraps a list of UpdateModifyBean question updates as one modify request body.
 */
package com.xh.common.networkapi.request

data class StuModifyRequestBean(val collectQuestionUpdateDtoList: List<UpdateModifyBean>)
