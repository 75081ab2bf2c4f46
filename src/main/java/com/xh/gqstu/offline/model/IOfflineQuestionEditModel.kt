/*
 * Declares the operations for editing offline wrong questions. A record can be saved with tag data
 * from a single path or from a source and enhanced path pair. A list of save requests can be saved
 * at once, and automatic supplementation can be requested. Every operation reports back through an
 * API listener.
 */
package com.xh.gqstu.offline.model

import com.xh.common.bean.OfflineQuestionAutoSupplyBatchReq
import com.xh.common.bean.OfflineQuestionAutoSupplyResponse
import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.offline.dialogfragment.CacheTagBean

interface IOfflineQuestionEditModel {
    /**
     * 网络请求录入错题
     *
     */
    fun recordOfflineQuestion(path: String, it: CacheTagBean,
                              listener: AbstractOnApiListener<String>)
    fun recordOfflineQuestion(sourcePath: String, enhancedPath: String, it: CacheTagBean,
                              listener: AbstractOnApiListener<String>)


    /**
     * The whole list shares one listener, so success or failure is reported once for the batch.
     */
    fun recordOfflineQuestionBatch(list: List<OfflineQuestionSaveRequest>,
                              listener: AbstractOnApiListener<String>)


    /**
     * 智能补全
     */
    fun smartAppendSupplement(req: OfflineQuestionAutoSupplyBatchReq,
                              abstractOnApiListener: AbstractOnApiListener<OfflineQuestionAutoSupplyResponse>)
}
