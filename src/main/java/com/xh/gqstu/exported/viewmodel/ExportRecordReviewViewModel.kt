/*
 * Fetches one export record's detail for the current user and publishes it through previewResult.
 * The network response goes to queryData, which works on an IO thread. Unless exportFormat is 4,
 * it rebuilds the record's question list from the local collected-question table. It then posts
 * the result. Observers only hear about successful requests: no user or a failed request leaves
 * previewResult untouched.
 */
package com.xh.gqstu.exported.viewmodel

import androidx.lifecycle.MutableLiveData

import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.base.BaseVM
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.exported.bean.ExportDetailResBean
import com.xh.gqstu.greendao.CollectQuestionDao
import com.xh.questiontype.bean.QTQuestion

import java.util.Locale

class ExportRecordReviewViewModel : BaseVM() {

    /**
     * Filled with postValue because queryData runs off the main thread; it can carry null when the
     * server returned no body.
     */
    val previewResult = MutableLiveData<ExportDetailResBean>()

    fun getPreviewDetail(exportId: String) {
        // With no user in UserManager, no request is sent and nothing is ever posted.
        if (UserManager.getInstance().isNotEmpty) {
            // The user id sits in the path, e.g. user "42" gives "/api/v1/export/users/42/detail";
            // exportId travels in the parameter map.
            val url = String.format(
                Locale.getDefault(), "/api/v1/export/users/%s/detail", UserManager.getInstance().userId
            )
            getRequest("SA101018", url, mapOf(
                "exportId" to exportId
            ), object : AbstractOnApiListener<ExportDetailResBean>() {
                override fun onSuccess(data: ExportDetailResBean?) {
                    queryData(data)
                }

                override fun onError(bean: RequestFailBean?) {
                    // Errors only produce a toast; observers of previewResult get no signal.
                    ToastUtils.showShort(Utils.getHttpFailedMsg(bean))
                }
            })
        }
    }

    fun queryData(data: ExportDetailResBean?) {
        RxBusinessHelper.runIo({
            // 导出格式为 4 时不从本地收藏表还原题目
            if (data == null || data.exportFormat != 4) {
                // Each export entry keeps at most the first tiled question built from its local
                // rows, so entries with no local row drop out: three entries with one missing
                // locally yield two questions.
                val tempList = arrayListOf<QTQuestion>()
                data?.exportInfoList?.forEach {
                    val collectQuestionList = DBUtil.getCollectQuestionTable()
                        .queryBuilder()
                        .where(CollectQuestionDao.Properties.QuestionId.eq(it.questionId))
                        .build()
                        .list()

                    val qtTempList = arrayListOf<QTQuestion>()
                    collectQuestionList.forEach { item ->
                        qtTempList.addAll(
                            CollectedQuestionUtils.buildQtQuestionListOfTiled(
                                parentQuestion = item,
                            )
                        )
                    }
                    if (qtTempList.isNotEmpty()) {
                        tempList.add(qtTempList[0])
                    }
                }
                // Replaces any list the server sent; with null data this branch runs but changes
                // nothing.
                data?.qtQuestionList = tempList
            }

            // Posted even when data is null.
            previewResult.postValue(data)
        })
    }
}
