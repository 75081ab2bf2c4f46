/*
 * Contract for uploading a subject's pending annotation changes through a listener.
 */
package com.xh.gqstu.questiondetail.model

import com.xh.common.networkapi.listener.AbstractOnApiListener

interface IQuestionDetailModel {
    fun uploadAnnotations(subjectId:Int,listener: AbstractOnApiListener<String>)
}
