/*
 * Implements the contract's Model with RxJava Singles. Each method checks for a logged-in user
 * when it is called. If there is none, it returns an already-failed Single carrying
 * UserEmptyException. Otherwise it builds an HTTP request under the user's path and converts it
 * into a Single parsed into the response type. A doOnSuccess step then fills in subject data from
 * the local dictionary, so subscribers receive a response already holding subject beans or names.
 */
package com.xh.gqstu.classpractice.model

import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.exception.UserEmptyException
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.request.ClassPracticeListReq
import com.xh.common.networkapi.response.ClassTrainFilterRes
import com.xh.common.networkapi.response.ClassTrainListResponse
import com.xh.common.networkapi.rx.BaseBrushRxApiImpl
import com.xh.common.networkapi.rx.HTTPRequest
import com.xh.common.networkapi.rx.RxNetHelper
import com.xh.gqstu.classpractice.contract.ClassPracticeContract
import com.google.gson.reflect.TypeToken
import io.reactivex.Single

/**
 * 课堂练习Model实现
 */
class ClassPracticeModel : BaseBrushRxApiImpl(), ClassPracticeContract.Model {

    override fun getFilter(): Single<ClassTrainFilterRes> {
        // The user check runs when getFilter is called, not when the Single is subscribed.
        val single: Single<ClassTrainFilterRes> = if (UserManager.getInstance().isEmpty) {
            Single.error(UserEmptyException())
        } else {
            val request = HTTPRequest.sendGet("/api/v1/train/users/${getUserId()}/filter/info")
            RxNetHelper.convertRxRequest(request.create(),
                    object : TypeToken<ClassTrainFilterRes>() {}.type)
        }
        // On the error path, including UserEmptyException, this step is skipped. On success it
        // changes the response before subscribers see it.
        return single.doOnSuccess { res ->
            res.subjectList = res.classTrainSubjectIdList?.mapNotNull {
                getSubjectById(it)
            } ?: arrayListOf()
        }
    }

    override fun getList(req: ClassPracticeListReq): Single<ClassTrainListResponse> {
        val single: Single<ClassTrainListResponse> = if (UserManager.getInstance().isEmpty) {
            Single.error(UserEmptyException())
        } else {
            val request = HTTPRequest.sendPost("/api/v1/train/users/${getUserId()}/class/train/list")
                    .setData(req)
            RxNetHelper.convertRxRequest(request.create(),
                    object : TypeToken<ClassTrainListResponse>() {}.type)
        }
        return single.doOnSuccess { response ->
            response.trainList?.run {
                for (item in this) {
                    // Items without a subjectId keep their current subjectName. A known id whose
                    // dictionary entry is missing sets the name to null.
                    val subjectId = item.subjectId ?: continue
                    item.subjectName = getSubjectNameById(subjectId)
                }
            }
        }
    }

    /**
     * Returns null when the dictionary has no entry for the id; a missing name becomes an empty
     * string.
     */
    fun getSubjectById(subjectId: Int): ClassTrainFilterRes.SubjectBean? {
        return DictionaryHelper.querySubjectById(subjectId)?.run {
            ClassTrainFilterRes.SubjectBean(subjectId, name.orEmpty())
        }
    }

    /**
     * Uses the same dictionary lookup as getSubjectById but returns only the name, or null.
     */
    fun getSubjectNameById(subjectId: Int): String? {
        return DictionaryHelper.querySubjectById(subjectId)?.name
    }
}
