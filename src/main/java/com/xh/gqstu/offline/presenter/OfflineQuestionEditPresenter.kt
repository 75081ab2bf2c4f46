/*
 * Loads the captured image and the submit info passed to the launching Activity, records the
 * picture as an offline wrong question through the model, and then, only when submit info exists,
 * hands the recorded question in to a room through UpLoadModel. init must run before recording,
 * because it is the only place info gets set. The two-step flow shows progress once at the start,
 * and every branch that ends it hides progress and reports to the view.
 */
package com.xh.gqstu.offline.presenter

import android.app.Activity

import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.base.BaseResBean
import com.xh.common.bean.OffBean
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.util.ContextMessage
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.offline.model.IOfflineQuestionEditModel
import com.xh.gqstu.offline.model.OfflineQuestionEditModel
import com.xh.gqstu.offline.ui.IOfflineQuestionEditView
import com.xh.gqstu.qaroom.dto.StuSubmitTopicParam
import com.xh.gqstu.qaroom.model.UpLoadModel
import com.xh.imaging.help.ImageHelper
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.home.model.SubmitInfo
import com.xh.xhcore.common.util.JsonUtil

class OfflineQuestionEditPresenter : BasePresenter<IOfflineQuestionEditView>() {

    private val mModel: IOfflineQuestionEditModel = OfflineQuestionEditModel()

    /**
     * Parsed from the CAMERA_INFO extra; it stays null when that extra is absent, and then
     * recording ends after the local step with no upload.
     */
    private var info: SubmitInfo? = null

    fun init(context: Activity) {
        // The bitmap is shown even if no submit info came with the Intent.
        val bitmap = ImageHelper.getBitmap(context, "IMAGE_SOURCE")
        val data = context.intent.getStringExtra("CAMERA_INFO")
        if (data != null) {
            info = JsonUtil.parseObject(data, SubmitInfo::class.java)
        }
        mView?.setBitmap(bitmap)
    }

    fun getSubjectId(): Int? = info?.subjectId


    /**
     * 记录离线错题，有提交信息时继续上交
     */
    fun recordOfflineQuestion(it: CacheTagBean, sourcePath: String?, enhancedPath: String) {
        // A null or empty source path returns before progress is shown, so the view gets no
        // callback at all.
        if (sourcePath.isNullOrEmpty()) return
        mView?.showProgress()
        mModel.recordOfflineQuestion(sourcePath, it, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                // Both the info and the returned record JSON are needed to go on to upload.
                // Progress stays visible, because the upload callbacks hide it.
                if (info != null && data != null) {
                    recordOfflineQuestion(data)
                } else {
                    mView?.hideProgress()
                    mView?.onRecordQuestionSuccess()
                }
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }

    /**
     * 将记录好的离线错题上交
     */
    fun recordOfflineQuestion(data: String) {
        // Builds a single-topic list from the recorded OffBean. A missing id or url becomes an
        // empty string rather than aborting.
        val recordBean = JsonUtil.parseObject(data, OffBean::class.java)
        val topicList = mutableListOf<StuSubmitTopicParam>()
        val topic = StuSubmitTopicParam(
            recordBean?.offlineId ?: "",
            "",
            2,
            recordBean?.url ?: ""
        )
        topicList.add(topic)
        // Without info, both the room id and the task id fall back to 0.
        val roomId: Long = info?.qaRoomId ?: 0
        UpLoadModel.upLoadTopic(roomId, info?.taskId ?: 0, topicList, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                mView?.hideProgress()
                val result = JsonUtil.parseObject(data, BaseResBean::class.java)
                // Only a parsed body with code 200 counts as handed in, and it broadcasts
                // ACTION_STU_SUBMIT_SUCCESS. Both branches close the screen.
                if (result != null && 200 == result.code) {
                    ContextMessage.sendMsg(CommonConstant.ACTION_STU_SUBMIT_SUCCESS, "")
                    mView?.showToast("上交成功")
                    mView?.closeActivity()
                } else {
                    mView?.showToast("上交失败" + result?.msg)
                    mView?.closeActivity()
                }
            }

            // A network failure also closes the screen after reporting, so the user never stays on
            // it after an upload attempt.
            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
                mView?.showToast("上交失败")
                mView?.closeActivity()
            }
        })
    }

}
