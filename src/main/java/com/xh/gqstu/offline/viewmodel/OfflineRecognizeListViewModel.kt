package com.xh.gqstu.offline.viewmodel

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.bean.RequestFailBean
import com.xh.common.base.BaseResBean
import com.xh.common.base.BaseVM
import com.xh.common.bean.OfflineQuestionAutoSupplyBatchReq
import com.xh.common.bean.OfflineQuestionAutoSupplyResponse
import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.util.ContextMessage
import com.xh.gqstu.offline.bean.OffResBean
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.offline.model.IOfflineQuestionEditModel
import com.xh.gqstu.offline.model.OfflineQuestionEditModel
import com.xh.gqstu.offline.ui.OfflineRecognizeListActivity
import com.xh.gqstu.qaroom.dto.StuSubmitTopicParam
import com.xh.gqstu.qaroom.model.UpLoadModel
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.home.model.SubmitInfo
import com.xh.xhcore.common.util.JsonUtil

class OfflineRecognizeListViewModel : BaseVM() {
    /**
     * Optional submit context; recordOfflineQuestionBatch checks it to decide whether a topic
     * upload follows the save.
     */
    var info: SubmitInfo? = null
    private val mModel: IOfflineQuestionEditModel

    init {
        AppMethodBeat.i(3312)
        mModel = OfflineQuestionEditModel()
        AppMethodBeat.o(3312)
    }

    fun getSubjectId(): Int? {
        AppMethodBeat.i(3314)
        val it = info?.subjectId
        AppMethodBeat.o(3314)
        return it
    }

    /**
     * Shows progress, then either requests supplements directly or uploads local images first. An
     * empty list passes the all() check, so it goes straight to the supplement request.
     */
    fun autoAppendSupplement(
        mView: OfflineRecognizeListActivity,
        list: List<OfflineQuestionSaveRequest>
    ) {
        AppMethodBeat.i(3316)
        mView.showProgress()
        if (list.all { it.offlineUrl!!.startsWith("http") }) {  //所有图片链接都是网络链接，不需要上传图片
            doAutoAppendSupplement(mView, list)
        } else {
            //先上传图片
            val urlList = list.mapNotNull { it.offlineUrl }
            // The upload result maps each path that was sent to its remote URL; requests with a
            // null offlineUrl are left out of urlList.
            NetworkApiFactoryImpl.getInstance().commonApi.batchUploadFile(urlList,
                object : AbstractOnApiListener<Map<String, String>>() {
                    override fun onSuccess(data: Map<String, String>?) {
                        AppMethodBeat.i(3325)
                        // Replaces each local path with its mapped remote URL in place; a path
                        // missing from the map becomes null, and updateOfflineUrl becomes "".
                        list.forEach {
                            it.offlineUrl = data?.get(it.offlineUrl)
                            it.updateOfflineUrl = it.offlineUrl ?: ""
                        }
                        doAutoAppendSupplement(mView, list)
                        AppMethodBeat.o(3325)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        AppMethodBeat.i(3329)
                        mView.hideProgress()
                        mView.httpFailed(bean)
                        // After reporting an upload failure, the screen is left instead of
                        // continuing with local paths.
                        mView.onBackPressed()
                        AppMethodBeat.o(3329)
                    }
                })
        }
        AppMethodBeat.o(3316)
    }

    private fun doAutoAppendSupplement(
        mView: OfflineRecognizeListActivity,
        list: List<OfflineQuestionSaveRequest>
    ) {
        AppMethodBeat.i(3317)
        mModel.smartAppendSupplement(
            OfflineQuestionAutoSupplyBatchReq(list.map {
                it.offlineUrl!!
            }), object : AbstractOnApiListener<OfflineQuestionAutoSupplyResponse>() {
                override fun onSuccess(data: OfflineQuestionAutoSupplyResponse?) {
                    AppMethodBeat.i(3310)
                    // When data is null the view gets no result, only the hidden progress.
                    data?.let {
                        // zip pairs request i with result i and stops at the shorter list: 3
                        // requests with 2 results give 2 pairs, and a null result gives none.
                        mView.onAutoAppendSupplementSuccess(
                            list.zip(it.result ?: emptyList())
                        )
                    }
                    mView.hideProgress()
                    AppMethodBeat.o(3310)
                }

                override fun onError(bean: RequestFailBean?) {
                    AppMethodBeat.i(3311)
                    mView.hideProgress()
                    mView.httpFailed(bean)
                    mView.onAutoAppendSupplementFailed()
                    AppMethodBeat.o(3311)
                }
            })
        AppMethodBeat.o(3317)
    }


    /**
     * Fills only the unset labels from the cached tag, changing the passed requests in place, then
     * saves them all in one call.
     */
    fun recordOfflineQuestionBatch(
        mView: OfflineRecognizeListActivity,
        cacheTag: CacheTagBean,
        list: List<OfflineQuestionSaveRequest>
    ) {
        AppMethodBeat.i(3320)
        //为空则用缓存的标签赋值
        list.forEach {
            if (it.subjectId == null) {
                it.subjectId = cacheTag.subjectId
            }
            if (it.masteryId == null) {
                it.masteryId = cacheTag.mastery
            }
            if (it.categoryIdList == null) {
                // The cached sortId becomes a one-element category list.
                it.categoryIdList = listOf(cacheTag.sortId)
            }
            if (it.wrongLabelList == null) {
                it.wrongLabelList = cacheTag.wrongReasonList
            }
            // Unlike the fields above, this flag is always overwritten: 1 when isAddReview is set,
            // otherwise 0.
            it.repeatLearnJoin = if (cacheTag.isAddReview) 1 else 0
        }
        mView.showProgress()
        mModel.recordOfflineQuestionBatch(list, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                AppMethodBeat.i(3322)
                // Progress stays visible on the else path; the upload callbacks in
                // recordOfflineQuestion hide it.
                if (info == null || data == null) {
                    mView.hideProgress()
                    mView.onRecordQuestionSuccess()
                } else {
                    recordOfflineQuestion(mView, data)
                }
                AppMethodBeat.o(3322)
            }

            override fun onError(bean: RequestFailBean?) {
                AppMethodBeat.i(3324)
                mView.hideProgress()
                mView.httpFailed(bean)
                AppMethodBeat.o(3324)
            }
        })
        AppMethodBeat.o(3320)
    }

    /**
     * Parses the batch-save reply as OffResBean and builds one topic per saved item, using ""
     * where offlineId or url is null. The topics go to the room and task from info, and the screen
     * closes whatever the outcome.
     */
    fun recordOfflineQuestion(
        mView: OfflineRecognizeListActivity,
        data: String
    ) {
        AppMethodBeat.i(3327)
        val offListBean = JsonUtil.parseObject(data, OffResBean::class.java)
        val topicList = mutableListOf<StuSubmitTopicParam>()
        offListBean.offlineQuestionSaveResponseList?.forEach {
            topicList.add(
                StuSubmitTopicParam(
                    it.offlineId ?: "",
                    "",
                    2,
                    it.url ?: ""
                )
            )
        }
        UpLoadModel.upLoadTopic(
            info?.qaRoomId ?: 0L,
            info?.taskId ?: 0,
            topicList,
            object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) {
                    AppMethodBeat.i(3319)
                    mView.hideProgress()
                    val parseObject = JsonUtil.parseObject(data, BaseResBean::class.java)
                    // Success requires a parsed body whose code equals 200; any other code, or a
                    // body that does not parse, takes the failure toast.
                    if (parseObject != null && 200 == parseObject.code) {
                        ContextMessage.sendMsg(CommonConstant.ACTION_STU_SUBMIT_SUCCESS, "")//发送上传成功广播
                        mView.showToast("上交成功")
                        mView.closeActivity()
                        mView.finish()
                    } else {
                        // When parsing yields null, the message ends with the text "null".
                        mView.showToast("上交失败" + parseObject?.msg)
                        mView.closeActivity()
                        mView.finish()
                    }
                    AppMethodBeat.o(3319)
                }

                override fun onError(bean: RequestFailBean?) {
                    AppMethodBeat.i(3321)
                    mView.hideProgress()
                    mView.httpFailed(bean)
                    mView.showToast("上交失败")
                    mView.closeActivity()
                    mView.finish()
                    AppMethodBeat.o(3321)
                }
            })
        AppMethodBeat.o(3327)
    }
}
