/*
 * Request body identifying a catalog and its book by their string ids.
 */
package com.xh.gqstu.http.req

data class workQuestionInfoRequest(var catalogId: String, var bookId: String)
