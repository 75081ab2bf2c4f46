/*
 * Fetches the student's saved review nodes for each subject and fills in each entry's subject name
 * from the local subject dictionary before publishing the list. Success goes to result, and a
 * failure's business message goes to error.
 */
package com.xh.gqstu.review.viewmodel

import androidx.lifecycle.MutableLiveData
import com.xh.android.bean.RequestFailBean
import com.xh.common.base.BaseVM
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.review.bean.SelectNodeResBean
import com.xh.gqstu.review.bean.SelectedNodeInfo

class ReviewSettingViewModel : BaseVM() {
    val result = MutableLiveData<List<SelectedNodeInfo>?>()
    val error = MutableLiveData<String?>()

    fun getReviewCountList() {
        // The current user's id fills the path. SetIntervalViewModel posts to this same path when
        // saving nodes.
        val url = String.format(
            "/api/v1/repeat/learn/studentId/%s/node",
            UserManager.getInstance().userId
        )
        getRequest(
            "SA101018",
            url,
            null,
            object : AbstractOnApiListener<SelectNodeResBean>() {
                override fun onSuccess(data: SelectNodeResBean) {
                    // 更新下科目名称
                    val list = data.selectedNodeInfoList
                    val subjects = MmkvUtils.getSubjectIdList()
                    // If no subject ids are stored, an empty list is passed. No names are then
                    // filled in, and each entry keeps the subjectName it arrived with.
                    val subjectList = DictionaryHelper.getDictionaryList(subjects ?: ArrayList(), "subject")
                    // Every entry is compared with every dictionary item. An entry matching no id
                    // keeps its old name, and if an id appears twice the last match wins.
                    list?.forEach { selectedNodeInfo ->
                        subjectList.forEach {
                            if (selectedNodeInfo.subjectId == it.id) {
                                selectedNodeInfo.subjectName = it.name
                            }
                        }
                    }
                    result.value = list
                }

                override fun onError(bean: RequestFailBean?) {
                    error.value = bean?.businessErrorMsg
                }
            })
    }
}
