/*
 * Wraps a nullable list of node analysis entries, defaulting to null.
 */
package com.xh.common.networkapi.response

data class NodeAnalyzeResponse(
    val nodeAnalyzeInfo: List<NodeAnalyzeInfo>? = null
)
