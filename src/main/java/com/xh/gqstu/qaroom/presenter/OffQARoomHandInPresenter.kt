/*
 * Lists offline questions page by page and uploads a chosen set as a Q&A room task submission.
 * init must run first: it reads the subject, room, task, question count and sort settings from the
 * launch bundle. onRefresh sends the current subjectId and sortBean to OffLineModel and passes
 * each page to the view. recordOfflineQuestion turns the picked questions into submit parameters,
 * uploads them, and on success broadcasts the result and closes the view.
 */
package com.xh.gqstu.qaroom.presenter

import android.os.Bundle

import com.xh.android.bean.RequestFailBean
import com.xh.common.base.BaseResBean
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.util.ContextMessage
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.offline.model.OffLineModel
import com.xh.gqstu.qaroom.contract.OffQARoomHandInContract
import com.xh.gqstu.qaroom.dto.StuSubmitTopicParam
import com.xh.gqstu.qaroom.model.UpLoadModel
import com.xh.wronganswer.base.CommonConstant
import com.zalnerex.provider.utils.JsonUtil

class OffQARoomHandInPresenter : OffQARoomHandInContract.IQARoomHandInPresenter<OffQARoomHandInContract.IQARoomHandInView>() {

    private val tag = "OffQARoomHandInPresenter"

    var subjectId = 2
    var qaRoomId: Long = 1
    var taskId: Long = 1

    /**
     * The model is created with subjectId as it is when the presenter is constructed (2); init
     * changes only the field, while each page request carries the current subjectId in its
     * selection.
     */
    val model = OffLineModel(subjectId)

    var sortBean: SortBean = SortBean()
    private var pageIndex: Int? = null

    var questionNum = 0

    fun init(bundle: Bundle?) {
        subjectId = bundle?.getInt("SUBJECTID", subjectId) ?: subjectId//科目id 进入问答室才有
        qaRoomId = bundle?.getLong("QAROOMID", qaRoomId) ?: qaRoomId//问答室的id id 进入问答室才有
        taskId = bundle?.getLong("TASKID", taskId) ?: taskId//上交那个作业id 进入问答室才有
        questionNum = bundle?.getInt("QUESTIONNUM", questionNum) ?: questionNum//布置作业的时候需要几题

        val tempSort = bundle?.getSerializable("SORTBEAN") as SortBean
        sortBean = tempSort
    }

    /**
     * 分页获取数据
     */
    override fun onRefresh(pageIndex: Int) {
        this.pageIndex = pageIndex
        val selectionBean = OffLineSelectionsBean()
        selectionBean.subjectId = subjectId
        selectionBean.sortBean = sortBean
        model.getDataByPageNum(selectionBean, pageIndex, object :
            OffLineModel.DataCallBack {
            override fun successData(dataList: List<OffLineQuestion>?) {
                // Clears every checked flag so a freshly loaded page shows no selection.
                dataList?.forEach { it.isChecked = false }
                // A null result becomes an empty list, so the view always receives a list.
                mView?.bindData(dataList ?: arrayListOf())
            }
        })
    }

    /**
     * 提交离线 指定题目
     */
    override fun recordOfflineQuestion(sources: List<OffLineQuestion>) {
        val submitList = arrayListOf<StuSubmitTopicParam>()
        // One parameter is built per question, in the same order as sources, with an empty string
        // and 2 as fixed arguments.
        sources.forEach { source ->
            val bean = StuSubmitTopicParam(
                source.questionId, "", 2,
                source.updateOfflineUrl
            )
            submitList.add(bean)
        }

        UpLoadModel.upLoadTopic(qaRoomId, taskId, submitList, object :
            AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                val bean = JsonUtil.parseJson(data, BaseResBean::class.java)

                // Only a parsed body with code 200 counts as success; otherwise the server message
                // is shown, and it is null when parsing failed.
                if (bean != null && 200 == bean.code) {
                    //提交成功
                    ContextMessage.sendMsg(CommonConstant.ACTION_STU_SUBMIT_SUCCESS, "")
                    mView?.showToast("上交成功")
                    // The broadcast is sent before the view closes.
                    mView?.finish()
                } else {
                    mView?.showToast(bean?.msg)
                }

            }

            override fun onError(bean: RequestFailBean?) {
                mView?.httpFailed(bean)
            }
        })
    }
}
