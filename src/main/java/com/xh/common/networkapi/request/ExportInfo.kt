/*
 * Serializable holder of a question's ID, source, title and image URLs, with every field nullable.
 */
package com.xh.common.networkapi.request

import java.io.Serializable

data class ExportInfo(
    var imgUrlList: List<String?>? = null,
    var questionId: String? = null,
    var questionSource: String? = null,
    var questionTitle: String? = null
) : Serializable
