/*
 * Turns a collected question record into a list of QTQuestion objects for display, fetching its
 * answer files first when needed. dealCollectQuestionData picks one of two routes from
 * CollectedQuestionUtils.parseWithYunzuoyeMode. The first route checks the four file fields of the
 * record's AnswerDtoBean (childrenUrl, proofsUrl, annotationUrl, correctedUrl), downloads any that
 * are still remote and overwrites those fields with local save paths, then builds questions in
 * getQTQuestionList. That method reads the child JSON, loads stored question content through
 * getQuestionBeans and, for collectVersion 0, attaches the saved answers. The second route
 * downloads the answer files and builds questions through CollectedQuestionUtils, then sets each
 * question's scene.
 */
package com.xh.gqstu.questiondetail.utils

import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.QuestionContent
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.exception.TypeException
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.networkapi.RequestCallback
import com.xh.common.utils.CompressUtil
import com.xh.common.utils.FileUtils
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.questiondetail.TopicHelper
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionContent
import com.xh.xhcore.common.http.strategy.LogUtils

import org.json.JSONArray

/**
 * 处理问题类
 */
object DetailQuestionUtils {

    /**
     * @param collectQuestion 问题bean
     * @param isShowAnswer    是否显示解析
     * @param callback        回调
     */
    fun dealCollectQuestionData(collectQuestion: CollectQuestion, isShowAnswer: Boolean, callback: RequestCallback<List<QTQuestion>>) {
        // Both routes read and may rewrite this same AnswerDtoBean, so later readers of
        // collectQuestion see local paths instead of URLs.
        val answerDto = collectQuestion.answerDto
        //去做对应的下载
        if (CollectedQuestionUtils.parseWithYunzuoyeMode(answerDto)) {
            //检测资源是否下载
            if (checkCollectDownloaded(collectQuestion)) {
                // When every file is already local, checkCollectDownloaded has just replaced the
                // URL fields with local paths, so the list is built from disk and the callback
                // fires synchronously.
                callback.callbackSuccess(getQTQuestionList(collectQuestion))
            } else {
                // On success downloadAnswerInfo has already written local paths into answerDto,
                // which is why getQTQuestionList can read the files right after.
                downloadAnswerInfo(answerDto, object : RequestCallback<String>() {
                    override fun onSuccess(t: String) {
                        callback.callbackSuccess(getQTQuestionList(collectQuestion))
                    }

                    override fun onFail(messages: Array<String>) {
                        // The failure messages are dropped; the caller always gets code 0 with a
                        // fixed text.
                        callback.callbackFail(0, "文件下载出错")
                    }
                })
            }
        } else {
            downloadQuestionBoatInfo(collectQuestion, object : ResourceDownloadManager.ResourceDownloadListener {
                override fun onSuccess(answer: String?) {
                    // Only this route uses isShowAnswer; the first route builds questions without
                    // it.
                    val qtQuestions = CollectedQuestionUtils.buildQtQuestionListOfTizhou(collectQuestion, isShowAnswer, false)
                    // Scenes are set before the list reaches the callback, so the caller receives
                    // questions already switched to finish or question-bank mode.
                    dealYunQuestion(qtQuestions)
                    callback.callbackSuccess(qtQuestions)
                }

                override fun onError(t: Throwable?) {
                    LogUtils.e("下载文件出错")
                    callback.callbackFail(0, "文件下载出错")
                }

                // Progress events are ignored; no UI is shown for this download.
                override fun showProgress(vararg args: String?) {

                }

                override fun hideProgress() {

                }
            })
        }
    }

    //处理云作业
    private fun dealYunQuestion(qtQuestions: List<QTQuestion>?) {
        // A null list does nothing.
        if (qtQuestions != null) {
            for (qtQuestion in qtQuestions) {
                //有作答结果的题目就是已完成的题目 走已完成界面
                val resultDataSparse = qtQuestion.qtQuestionEntity.resultDataSparse
                // For example, a question whose resultDataSparse holds 2 entries goes to the
                // finish scene; a null or empty one goes to the question-bank scene.
                if (resultDataSparse != null && resultDataSparse.size() > 0) {
                    QuestionUtils.setQtQuestionToFinishScene(qtQuestion)
                } else {
                    QuestionUtils.setQtQuestionToQuestionBankScene(qtQuestion)
                }
            }
        }
    }

    /**
     * 检测收藏的文件是否已经下载完毕
     * true -> 代表下载完毕
     * false -> 未下载完毕
     */
    private fun checkCollectDownloaded(collectQuestion: CollectQuestion): Boolean {
        // Each field goes through checkDownloaded, which yields null for an empty value, the local
        // path when the saved file exists, or the original text otherwise.
        val answerDto = collectQuestion.answerDto
        val childrenUrl = answerDto.childrenUrl
        //检测是否下载
        val checkDownloadChildUrl = checkDownloaded(childrenUrl)
        val proofsUrl = answerDto.proofsUrl
        //检测是否下载
        val checkDownloadProof = checkDownloaded(proofsUrl)
        val annotationUrl = answerDto.annotationUrl
        val checkDownloadAnnotation = checkDownloaded(annotationUrl)
        val correctedUrl = answerDto.correctedUrl
        //检测是否下载
        val checkDownloadonRecord = checkDownloaded(correctedUrl)
        //有任意一个没有下载
        if (FileUtils.checkIsUrl(checkDownloadProof) || FileUtils.checkIsUrl(checkDownloadonRecord) || FileUtils.checkIsUrl(checkDownloadChildUrl) || FileUtils.checkIsUrl(checkDownloadAnnotation)) {
            // Returning here, before the writes below, leaves answerDto untouched whenever any
            // file is still remote, so only a full set of resolved values is stored.
            return false
        }
        // Empty fields are stored as null here, because checkDownloaded returns null for them.
        answerDto.childrenUrl = checkDownloadChildUrl
        answerDto.proofsUrl = checkDownloadProof
        answerDto.annotationUrl = checkDownloadAnnotation
        answerDto.correctedUrl = checkDownloadonRecord
        return true
    }

    fun getQTQuestionList(collectQuestion: CollectQuestion): List<QTQuestion> {
        // The Boolean result is ignored; the call only matters for its side effect of swapping in
        // local paths when all files exist.
        checkCollectDownloaded(collectQuestion)
        val result = mutableListOf<QTQuestion>()
        //收藏版本
        val collectVersion = collectQuestion.collectVersion
        val answerDto = collectQuestion.answerDto
        //子题数据地址
        val childUrl = answerDto.childrenUrl
        //questionIds
        val questionIds = answerDto.questionIds
        //构建所有题目的 map 表
        val questionBeanMap = getQuestionBeans(questionIds)
        //存放所有有题目内容的类型数据
        val fileContent = LinkedHashMap<String, String>()
        // Both maps are keyed by questionId and keep insertion order, so the parent is processed
        // first, then the children in JSON order; a child sharing the parent's id would overwrite
        // the parent's entry.
        val fileCorrect = LinkedHashMap<String, String>()
        //父问题
        val parentFileContent = answerDto?.questionJsonContent ?: ""
        val parentFileCorrect = answerDto?.correctContent ?: ""
        // The parent's entry holds its JSON content text, while each child entry below holds the
        // proofs value taken from the child JSON.
        fileContent[collectQuestion.questionId] = parentFileContent
        fileCorrect[collectQuestion.questionId] = parentFileCorrect

        //所有的子题目
        val childQuestions = getChildQuestions(FileUtils.readString(childUrl))
        // With no child JSON, or unreadable child JSON, getChildQuestions returns an empty list
        // and only the parent is built.
        for (childQuestion in childQuestions) {
            val childAnswerDto = childQuestion.answerDto
            fileContent[childQuestion.questionId] = childAnswerDto.proofsUrl
            fileCorrect[childQuestion.questionId] = childAnswerDto.correctedUrl
        }
        for ((questionId, questionJson) in fileContent) {
            val questionFromJson = TopicHelper.getQuestionFromJson(questionJson)
            //15 为收藏题目的模块类型
            val qtQuestion = TopicHelper.initQuestion(questionFromJson, null, 15)
            // A questionId missing from the database lookup leaves questionContent null.
            qtQuestion?.qtQuestionEntity?.questionContent = questionBeanMap[questionId]
            //收藏数据是否已经读取了最后的作答
            if (collectVersion != null && collectVersion == 0) {
                val contentFile = fileCorrect[questionId]
                //读取对应的作答数据
                TopicHelper.readTopicAllData(qtQuestion, answerDto.studentWorkId, contentFile)
            }
            // A null from initQuestion is skipped, so the result can be shorter than fileContent.
            qtQuestion?.let { result.add(it) }
        }
        return result
    }

    /**
     * Maps each child questionId to its questionUserType widened to Long, in JSON order; if the
     * read text is null or blank the map is empty.
     */
    fun getChildUserTypeMap(collectQuestion: CollectQuestion?): Map<String, Long> {
        val childQuestions = getChildQuestions(FileUtils.readString(collectQuestion?.answerDto?.childrenUrl))
        val userTypeMap = LinkedHashMap<String, Long>()
        for (childQuestion in childQuestions) {
            userTypeMap[childQuestion.questionId] = childQuestion.questionUserType.toLong()
        }
        return userTypeMap
    }

    /**
     * A new ResourceDownloadManager is created per call, and each of its four events is forwarded
     * unchanged to the caller's listener.
     */
    private fun downloadQuestionBoatInfo(collectQuestion: CollectQuestion, listener: ResourceDownloadManager.ResourceDownloadListener) {
        val answerUrlFromAnswerDto = QuestionUtils.getAnswerUrlFromAnswerDto(collectQuestion.answerDto)
        val downloadManager = ResourceDownloadManager()
        downloadManager.downloadAnswerFiles(answerUrlFromAnswerDto, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onSuccess(answer: String?) {
                listener.onSuccess(answer)
            }

            override fun onError(t: Throwable?) {
                listener.onError(t)
            }

            override fun hideProgress() {
                listener.hideProgress()
            }

            override fun showProgress(vararg args: String?) {
                listener.showProgress(*args)
            }
        })
    }

    /**
     * For example, an empty value gives null; a URL whose save path exists gives that path;
     * otherwise the input comes back unchanged, and callers test it with checkIsUrl. Base64 input
     * is ungzipped before the save path is derived.
     */
    private fun checkDownloaded(childrenUrl: String?): String? {
        if (TextUtils.isEmpty(childrenUrl)) return null
        //去除掉gzip压缩的base64
        val md5Name = FileUtils.getAnswerFileSavePath(if (CompressUtil.isBase64(childrenUrl)) CompressUtil.unGzip(childrenUrl) else childrenUrl)
        if (FileUtils.isFileExist(md5Name)) {
            return md5Name
        }
        return childrenUrl
    }

    /**
     * Collects the fields that are URLs, downloads them in one batch and on success maps each URL
     * back to the fields that held it.
     */
    private fun downloadAnswerInfo(answerDto: AnswerDtoBean, callback: RequestCallback<String>) {
        //下载答案数据
        val childrenUrl = answerDto.childrenUrl
        var proofsUrl = answerDto.proofsUrl
        val annotationUrl = answerDto.annotationUrl
        val correctedUrl = answerDto.correctedUrl
        val allUrlList = ArrayList<String>()
        if (FileUtils.checkIsUrl(childrenUrl)) {
            allUrlList.add(childrenUrl)
        }
        if (FileUtils.checkIsUrl(proofsUrl)) {
            allUrlList.add(proofsUrl)
        } else {
            if (CompressUtil.isBase64(proofsUrl)) {
                val unGzip = CompressUtil.unGzip(proofsUrl)
                // The decoded proofsUrl is written back even when it is not a URL; the local
                // variable is updated too, so the matching in onSuccess compares against the
                // decoded value.
                answerDto.proofsUrl = unGzip
                proofsUrl = unGzip
                if (FileUtils.checkIsUrl(unGzip)) {
                    allUrlList.add(unGzip)
                }
            }
        }
        if (FileUtils.checkIsUrl(correctedUrl)) {
            allUrlList.add(correctedUrl)
        }
        if (FileUtils.checkIsUrl(annotationUrl)) {
            allUrlList.add(annotationUrl)
        }
        // With nothing remote, success is reported at once with an empty string, and no download
        // starts.
        if (allUrlList.isEmpty()) {
            callback.callbackSuccess("")
            return
        }
        val downloadManager = ResourceDownloadManager()
        downloadManager.downloadAnswerFiles(allUrlList, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onSuccess(answer: String?) {
                // Every field equal to a downloaded URL gets that URL's save path, so two fields
                // sharing one URL both get the same path; fields that were not URLs keep their
                // values.
                for (url in allUrlList) {
                    val md5Name = FileUtils.getAnswerFileSavePath(url)
                    if (TextUtils.equals(childrenUrl, url)) {
                        answerDto.childrenUrl = md5Name
                    }
                    if (TextUtils.equals(proofsUrl, url)) {
                        answerDto.proofsUrl = md5Name
                    }
                    if (TextUtils.equals(annotationUrl, url)) {
                        answerDto.annotationUrl = md5Name
                    }
                    if (TextUtils.equals(correctedUrl, url)) {
                        answerDto.correctedUrl = md5Name
                    }
                }
                callback.callbackSuccess("")
            }

            override fun onError(t: Throwable?) {
                LogUtils.e("download detail question error --->$t")
                callback.callbackFail(0, "文件下载出错")
            }

            override fun showProgress(vararg args: String?) {

            }

            override fun hideProgress() {

            }

        })
    }

    /**
     * 返回当前子Question列表
     */
    private fun getChildQuestions(childJson: String?): List<CollectQuestion> {
        // Returns a new list every time, empty for null or blank input.
        val questions = mutableListOf<CollectQuestion>()
        if (childJson == null || childJson.isBlank()) {
            return questions
        }
        try {
            // Child JSON may arrive as gzipped base64 and is decoded before parsing.
            val wikiContent = if (CompressUtil.isBase64(childJson)) CompressUtil.unGzip(childJson) else childJson
            val jsonArray = JSONArray(wikiContent)
            val length = jsonArray.length()
            for (i in 0 until length) {
                val jsonObject = jsonArray.getJSONObject(i)
                // optString yields an empty string when the key is absent, so these fields are
                // never null.
                val proofs = jsonObject.optString("proofs")
                val records = jsonObject.optString("correctedUrl")
                val answerDtoBean = AnswerDtoBean()
                answerDtoBean.proofsUrl = proofs
                answerDtoBean.correctedUrl = records
                // After Gson parsing, each child is marked collect 1 and scene 1, and its
                // answerDto is replaced by a bean holding only the proofs and correctedUrl values.
                val collectQuestion = Gson().fromJson<CollectQuestion>(jsonObject.toString(), object : TypeToken<CollectQuestion>() {
                }.type)
                collectQuestion.collect = 1
                collectQuestion.scene = 1
                collectQuestion.answerDto = answerDtoBean
                questions.add(collectQuestion)
            }
        } catch (e: Exception) {
            // Any parse error ends the loop, and the children parsed before it are still returned.
            e.printStackTrace()
        }
        return questions
    }


    /**
     * 获取所有的题目数据
     */
    @Throws(TypeException::class)
    private fun getQuestionBeans(questionIds: List<String>): Map<String, QTQuestionContent> {
        // Loads content rows for the given ids and maps each questionId to display content built
        // by TopicHelper with module type 15.
        val questionMap = LinkedHashMap<String, QTQuestionContent>()
        val questionContentList = QuestionContentHelper.queryQuestionContentByIds(questionIds)
        val allQuestionContent = mutableListOf<QuestionContent>()
        allQuestionContent.addAll(questionContentList)
        // Holds the id of the most recent layout-type-2 parent; empty until one is seen.
        var parentId: String = ""
        for (questionContent in allQuestionContent) {
            val stem = questionContent.stem
            //当前是属于子题目不处理 用来提高处理速度(主要是处理有子题目的父题分发)
            if (!TextUtils.isEmpty(parentId) && TextUtils.equals(parentId, stem.parentId)) {
                // break leaves the loop, so this row and every row after it go unprocessed once a
                // row naming the latest parent as its parentId is reached.
                break
            }
            //是否是父题(布局类型 2) 然后查询对应的子题
            if (stem.questionLayoutType == 2) {
                parentId = questionContent.questionId
                val parentList = mutableListOf<QuestionContent>()
                parentList.add(questionContent)
                val childList = QuestionContentHelper.queryChild(questionContent.questionId)

                // With ids, for example [P, C1] and children C1 and C2 of P, parentList becomes
                // [P, C1].
                if (!questionIds.isEmpty()) {
                    //只保留需要的子题
                    val availableChildList = childList?.filter {
                        questionIds.contains(it.questionId)
                    }
                    availableChildList?.let { parentList.addAll(it) }
                } else {
                    childList?.forEach {
                        parentList.add(questionContent)
                    }
                }
                //如果是父问题
                val mergeChildQuestion = TopicHelper.mergeChildQuestion(parentList, 15)
                // Every merged item is stored under the parent's questionId, so only the last
                // merged item remains in the map.
                mergeChildQuestion?.forEach {
                    val questionE = TopicHelper.getQuestion(15, it, false).qtQuestionEntity.questionContent
                    questionMap.put(questionContent.questionId, questionE)
                }
            } else {
                // Rows that are not layout type 2 are stored under their own id, with true as the
                // last argument instead of false.
                val questionE = TopicHelper.getQuestion(15, questionContent, true).qtQuestionEntity.questionContent
                questionMap.put(questionContent.questionId, questionE)
            }
        }
        return questionMap
    }


    /**
     * Runs the same scan as getQuestionBeans, but stores QuestionBean values and adds entries only
     * for layout-type-2 parents.
     */
    fun getChildTypeLayoutQuestion(questionIds: List<String>, sceneType: Int): Map<String, QuestionBean> {
        val questionMap = LinkedHashMap<String, QuestionBean>()
        val questionContentList = QuestionContentHelper.queryQuestionContentByIds(questionIds)
        val allQuestionContent = mutableListOf<QuestionContent>()
        allQuestionContent.addAll(questionContentList)
        var parentId: String = ""
        for (questionContent in allQuestionContent) {
            val stem = questionContent.stem
            //当前是属于子题目不处理 用来提高处理速度(主要是处理有子题目的父题分发)
            if (!TextUtils.isEmpty(parentId) && TextUtils.equals(parentId, stem.parentId)) {
                break
            }
            //是否是父题(布局类型 2) 然后查询对应的子题
            if (stem.questionLayoutType == 2) {
                parentId = questionContent.questionId
                val parentList = mutableListOf<QuestionContent>()
                parentList.add(questionContent)
                val childList = QuestionContentHelper.queryChild(questionContent.questionId)

                if (!questionIds.isEmpty()) {
                    //只保留需要的子题
                    val availableChildList = childList?.filter {
                        questionIds.contains(it.questionId)
                    }
                    availableChildList?.let { parentList.addAll(it) }
                } else {
                    childList?.forEach {
                        parentList.add(questionContent)
                    }
                }
                //如果是父问题
                val mergeChildQuestion = TopicHelper.mergeChildQuestion(parentList, 15)
                mergeChildQuestion?.forEach {
                    val questionE = TopicHelper.getQuestionBeanEntity(it, false)
                    // As above, each merged item overwrites the previous one under the parent's
                    // id.
                    questionMap.put(questionContent.questionId, questionE)
                }
            } else {
                // Rows that are not layout type 2 are only logged and never appear in the returned
                // map.
                LogUtils.e("Detail", "非小题类布局题目")
            }
        }
        return questionMap
    }
}
