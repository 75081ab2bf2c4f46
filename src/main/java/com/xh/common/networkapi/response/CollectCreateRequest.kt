/*
 * Mutable request with an optional primary id, a subject and a type name.
 */
package com.xh.common.networkapi.response

class CollectCreateRequest {
    var primaryId: String? = null

    //所属科目
    var subjectId: Int? = null
    //名称
    var typeName: String = ""

}
