/*
 * Pushes a subject's pending local edits to the server and then marks them synced in the local
 * database. Pending questions become upload beans. Any local annotation files are uploaded first
 * so their paths can be swapped for server paths, and then all edits go in one request.
 * Per-question server results drive the local write-back and a change event. Failures are only
 * logged.
 */
package com.xh.gqstu.questiondetail.model.impl

import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.Utils
import com.xh.common.bean.EventMsg
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.networkapi.DetailUpdateApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.UpdateModifyBean
import com.xh.common.networkapi.response.UploadUpdateBackBean
import com.xh.gqstu.questiondetail.model.IQuestionDetailModel
import com.xh.xhcore.common.http.strategy.LogUtils

import org.greenrobot.eventbus.EventBus

class QuestionDetailModel : IQuestionDetailModel {

    /**
     * Returns without calling the listener when nothing is pending. Only beans with a non-empty
     * path add a file to upload. For example, if A holds a local image path and B holds none, one
     * file is uploaded and both beans are sent.
     */
    override fun uploadAnnotations(subjectId: Int, listener: AbstractOnApiListener<String>) {
        val updateModifyBeans = queryWaitUploadData(subjectId)
        if (Utils.isListEmpty(updateModifyBeans)) {
            return
        }
        /*准备需要上传的修改内容，并记录下*/
        val localFilePaths = ArrayList<String>()
        updateModifyBeans.forEach {
            val localFilePath = it.annotationUrl
            if (localFilePath == null || TextUtils.isEmpty(localFilePath)) {
                return@forEach
            }
            localFilePaths.add(localFilePath)
        }
        if (localFilePaths.isEmpty()) {
            /*直接上传本地修改数据，不需要检查是否有图片上传*/
            LogUtils.d("Detail", "没有需要上传的文件---->" + updateModifyBeans.size);
            uploadStuModify(subjectId, updateModifyBeans, listener);
            return
        }
        val detailUpdateApi = DetailUpdateApiImpl()
        detailUpdateApi.uploadAnnotationFiles(
                localFilePaths, object : AbstractOnApiListener<Map<String, String>>() {
            // On upload failure the edits are not sent, the listener is not called and local
            // records are left unchanged.
            override fun onError(bean: RequestFailBean?) {
                val readMsg = if (bean == null || bean.tipInfo == null) "" else bean.tipInfo;
                Log.e("Detail", readMsg);
            }

            // The returned map is keyed by local path. A bean whose path has no entry keeps its
            // local value.
            override fun onSuccess(data: Map<String, String>?) {
                updateModifyBeans.forEach {
                    val serverPath = data?.get(it.annotationUrl)
                    if (serverPath == null) {
                        /* 服务端未返回对应路径时不更新 */
                        return@forEach
                    }
                    it.annotationUrl = serverPath
                }
                uploadStuModify(subjectId, updateModifyBeans, listener)
            }
        });
    }

    private fun uploadStuModify(subjectId: Int, modifyBeans: List<UpdateModifyBean>, listener: AbstractOnApiListener<String>) {
        // Indexes the beans by question id so results can be matched to the tags and paths sent. A
        // repeated id keeps the last bean.
        val uploadMap = LinkedHashMap<String, UpdateModifyBean?>()
        modifyBeans.forEach {
            uploadMap[it.questionId] = it
        }
        val detailUpdateApi = DetailUpdateApiImpl()
        detailUpdateApi.updateStuModify(modifyBeans, object : AbstractOnApiListener<String>() {
            override fun onError(bean: RequestFailBean?) {
                LogUtils.d("Detail", "error--->" + bean?.tipInfo);
            }

            // The listener gets an empty success whenever the request succeeds, even if the body
            // was empty and nothing local changed. A request error only logs.
            override fun onSuccess(data: String?) {
                if (!TextUtils.isEmpty(data)) {
                    val updateBackBean: UploadUpdateBackBean = Gson().fromJson<UploadUpdateBackBean>(
                            data, object : TypeToken<UploadUpdateBackBean>() {
                    }.type
                    );
                    updateLocalData(subjectId, updateBackBean, uploadMap);
                } else {
                    LogUtils.d("Detail", "服务端更新数据失败，返回数据为空");
                }
                listener.onSuccess("")
            }
        })
    }

    /**
     *更新本地的修改状态
     * @param backBean 从服务端返回来的数据，需要更新本地的标记
     */
    private fun updateLocalData(subjectId: Int, backBean: UploadUpdateBackBean, map: Map<String, UpdateModifyBean?>) {
        /*保存需要更新本地的问题id、更新时间*/
        val succList = LinkedHashMap<String, Long?>()
        val errorList = LinkedHashMap<String, Long?>()
        // A result with no error message counts as success. The maps are keyed by question id, so
        // a repeated id keeps its last time.
        backBean.questionUpdateResultDtoList.forEach {
            /*更新数据时的错误消息*/
            if (it.errorMessage == null) {
                succList[it.questionId] = it.updateTime
            } else {
                LogUtils.d("Detail", "服务端更新数据失败,questionId--->" + it.questionId + ",msg--->" + it.errorMessage);
                errorList[it.questionId] = it.updateTime
            }
        }
        if (!succList.isEmpty()) {
            /*把上传成功的数据更新到本地*/
            var list: List<CollectQuestion>?
            if (subjectId == 0) {
                // A subject id of 0 queries by question ids alone. Any other value also passes the
                // subject.
                list = CollectionQuestionHelper.queryUploadData(succList.keys)
            } else {
                list = CollectionQuestionHelper.queryUploadData(subjectId,succList.keys)
            }
            list?.forEach {
                /*对本次上传成功的数据，重置状态,更新时间*/
                val time: Long? = succList.get(it.questionId)
                // The stored update time is overwritten only when the server returned one.
                if (time != null) {
                    it.updateTime = time
                }
                // After a file upload the bean holds the server path, so that path replaces the
                // stored annotation URL. The tags are copied from what was sent.
                map.get(it.questionId)?.let { item ->
                    /*更新图片上传后的图片地址*/
                    it.answerDto.annotationUrl = item.annotationUrl
                    it.tagList = item.tagList
                }
                /*更新uploadState状态*/
                it.uploadState = 0
            }
            CollectionQuestionHelper.insertOrUpdateList(list)
            /*通知界面有数据更新,根据topicId进行更新*/
            var topicList = mutableListOf<String>()
            topicList.addAll(succList.keys)
            // The event carries only the ids that succeeded, and it is posted after the rows are
            // saved.
            var msg = EventMsg("EVENT_ACTION_QUESTION_CHANGED", topicList)
            EventBus.getDefault().post(msg)
        }
        if (!errorList.isEmpty()) {
            LogUtils.e("Detail", "has update error");
            CollectionQuestionHelper.queryUploadData(errorList.keys)
        }
    }

    /**
     * Builds one bean per pending question. It copies the answer's annotation content into
     * annotationUrl (null when there is no answer) and copies the tag list. A null query result
     * gives an empty list.
     */
    private fun queryWaitUploadData(subjectId: Int): MutableList<UpdateModifyBean> {
        val list = CollectionQuestionHelper.queryWaitUploadData(subjectId)
        val updateModifyBeans = ArrayList<UpdateModifyBean>()
        list?.forEach {
            val answerDto = it.answerDto
            val modifyBean = UpdateModifyBean(it.questionId,it.subjectId)
            LogUtils.d("Detail", "annotationContent--->" + answerDto?.annotationContent);
            modifyBean.annotationUrl = answerDto?.annotationContent
            modifyBean.tagList = it.tagList
            updateModifyBeans.add(modifyBean)
        }
        return updateModifyBeans
    }
}
