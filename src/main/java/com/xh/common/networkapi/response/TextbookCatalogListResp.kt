/*
 * Textbook catalog for a grade and version; the book id and catalog list may be null.
 */
package com.xh.common.networkapi.response

import com.xh.common.bean.CatalogLevelChildBean

data class TextbookCatalogListResp(
    var grade: Int,
    var textBookVersion: Int,
    var bookId: String?,
    var catalogCoachDto: MutableList<CatalogLevelChildBean>?,
)
