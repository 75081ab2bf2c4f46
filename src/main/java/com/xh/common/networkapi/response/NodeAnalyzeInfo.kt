/*
 * Per-node analysis record whose handleQns fills qnsShow from qns.
 */
package com.xh.common.networkapi.response

data class NodeAnalyzeInfo(
    val classAvgScoringRate: String? = null,
    val nodeId: String? = null,
    val nodeName: String? = null,
    val qns: List<String>? = null,
    val stuScoringRate: String? = null,
    //自定义变量
    var qnsShow: String? = null
){
    /**
     * Joins qns with symbol, e.g. ["1","2","3"] gives "1、2、3"; null or empty qns leaves qnsShow
     * unchanged.
     */
    fun handleQns(symbol: String="、"){
        if (this.qns.isNullOrEmpty()) {
            return
        }
        val sb = StringBuilder()
        qns.forEachIndexed { index, temp ->
            if (index != 0) {
                sb.append(symbol)
            }
            sb.append(temp)
        }
        this.qnsShow = sb.toString()
    }
}
