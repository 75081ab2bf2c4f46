/*
 * Reports new question-type support for collect version 2 or higher, counting null as 0.
 */
package com.telvitia

object CollectVersionUtils {

    fun supportNewQT(collectVersion: Int?) = (collectVersion ?: 0) >= 2

}
