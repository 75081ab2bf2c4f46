/*
 * Stores a total integral and its entry list; the init block copies both constructor parameters
 * into mutable properties.
 */
package com.xh.common.networkapi.response

class RecordListResponese (
    totalIntegral:Int,
    integralInfoList:List<IntegralInfoDto>
){
    var totalIntegral : Int
    var integralInfoList : List<IntegralInfoDto>
    
    init {
        this.totalIntegral = totalIntegral;
        this.integralInfoList = integralInfoList;
    }
}
