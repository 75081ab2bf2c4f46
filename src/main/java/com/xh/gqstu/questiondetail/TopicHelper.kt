/*
 * Turns stored question records into the question objects the answering view shows, and restores a
 * student's saved answering data into them. mergeChildQuestion first orders the list and folds the
 * sub-questions of layout-2 parents into one question with one continuous answer list. getQuestion
 * or initQuestion then builds a QTQuestion from a record, decrypting the stem when asked and
 * checking its system type. readTopicAllData and getQuestionFromJson later fill that question's
 * stem, revise and per-answer result entries. The object holds no state of its own, but several
 * methods change the beans passed to them in place.
 */
package com.xh.gqstu.questiondetail

import android.text.TextUtils
import android.util.SparseArray

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.xh.common.adapter.SparseArrayTypeAdapter
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.QuestionContent
import com.xh.common.databaseapi.table.bean.AnswerFilesBean
import com.xh.common.exception.TypeException
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.common.networkapi.response.JudgeQuestion
import com.xh.common.question.IQuestionStem
import com.xh.common.utils.CommonUtils
import com.xh.common.utils.MatchUtil
import com.xh.gqstu.R
import com.xh.gqstu.http.res.QuestionRelation
import com.xh.gqstu.questiondetail.bean.EmptyData
import com.xh.gqstu.questiondetail.bean.TopicData
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionAnswer
import com.xh.questiontype.bean.QTQuestionContent
import com.xh.questiontype.bean.QTQuestionEntity
import com.xh.questiontype.bean.QTResultEntity
import com.xh.questiontype.format.QTMatchResult
import com.xh.storageclient.ExamBookManager
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.http.strategy.LogUtils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

object TopicHelper {
    /**
     * 将具有父子关系的大题、小题合并
     * @param beans 未进行大小题合并的试题列表
     * @param sceneType 当前的场景
     */
    fun mergeChildQuestion(
        beans: List<QuestionContent>?, sceneType: Int
    ): List<QuestionContent>? {
        // A null or empty list is returned as given, without any merging or scene ranking.
        if (beans == null || beans.isEmpty()) {
            return beans
        }
        // Top-level questions keyed by question id, kept in input order, which becomes the order
        // of the result. Sub-questions never enter this map; they only reach the result through
        // their parent's child list.
        val parentQuestions: LinkedHashMap<String, QuestionContent> = LinkedHashMap()
        // 需要合并小题的大题id
        val tempIdSet: LinkedHashSet<String> = LinkedHashSet()
        // Each record is checked twice against this id, in two passes: parents must all be in the
        // map before any child can be attached, because a child may come before its parent in the
        // input.
        var questionParentId: String
        //提前把没有父节点的试题存入Map中
        for (bean in beans) {
            val sq: QuestionContent = bean
            val content: IQuestionStem = sq.stem
            questionParentId = content.parentId
            if (!haveParentId(questionParentId)) {
                val questionId = content.questionId
                // Only top-level questions with layout type 2 are queued for merging; others keep
                // their children as separate entries.
                if (isChildQuestionLayout(content.questionLayoutType)) {
                    tempIdSet.add(questionId)
                }
                parentQuestions[questionId] = sq
            }
        }
        //将有父节点的试题加入各自的父节点中去
        for (bean in beans) {
            val sq: QuestionContent = bean
            val content: IQuestionStem = sq.stem
            questionParentId = content.parentId
            if (haveParentId(questionParentId)) {
                // A child whose parent id is not a top-level question in this list is silently
                // dropped from the result.
                val parent: QuestionContent = parentQuestions[questionParentId] ?: continue
                parent.addChild(sq)
            }
        }

        // Each queued parent is processed in order. Both the type checks inside the child loop and
        // the checks after it end the whole loop, so remaining parents keep their child lists and
        // stay unmerged.
        if (tempIdSet.size > 0) {
            merge@ for (id in tempIdSet) {
                // A missing entry ends the loop rather than skipping to the next id.
                val tem: QuestionContent = parentQuestions[id] ?: break
                val questionBean: IQuestionStem = tem.stem
                val questionId = questionBean.questionId
                val childList: List<QuestionContent>? = tem.childList
                if (childList == null) {
                    // 没有小题时只解密题干
                    tem.stemContent = ExamBookManager.decrypt(questionBean.stemContent)
                    continue
                }
                // Per parent: the merged answer list, the combined stem text, and the maps that
                // let a merged answer be traced back to the sub-question it came from.
                val answerList: MutableList<AnswerFilesBean> = ArrayList()
                val topicDesc: StringBuilder = StringBuilder()
                // 答案在列表中的序号与子题id的对应关系
                val indexQuestionIdsMap: MutableMap<Int, String> = LinkedHashMap()
                val childQuestionIds: MutableSet<String> = HashSet()
                // index runs across all children, so the merged answers are numbered 0..n-1 in
                // child order; childIndex gives the visible sub-question numbers starting at 1.
                var index = 0
                var childIndex = 0
                // The user types and input types of all children are collected so that a merge
                // only goes ahead when each set holds exactly one value.
                val systemTypes: LinkedHashSet<Int> = LinkedHashSet() //判断是不是同一题型
                val answerOptions: LinkedHashSet<Int> = LinkedHashSet()
                topicDesc.append(ExamBookManager.decrypt(questionBean.stemContent))
                for (child in childList) {
                    val sonQuestionNumber: String = (++childIndex).toString()
                    val sonStemContent: IQuestionStem = child.stem
                    val sonAnswerFiles: List<AnswerFilesBean> = child.questionAnswers
                    val userType: Int = sonStemContent.questionUserType
                    if (userType == 3 || userType == 4) {
                        systemTypes.add(userType)
                    } else {
                        // 出现其它题型的小题时停止后续所有合并
                        break@merge
                    }
                    val sonStemText: String = ExamBookManager.decrypt(sonStemContent.stemContent)
                    topicDesc.append(
                        appendQuestionNumberOfHtmlP(
                            sonStemText,
                            sonQuestionNumber
                        )
                    )
                    // Example: parent P with child A (answers at index 0 and 1) and child B (one
                    // answer at index 0) gives merged indices 0, 1, 2 and indexQuestionIdsMap {0:
                    // A, 1: A, 2: B}. The original index and id are also written onto the child's
                    // own answer before copying.
                    for (answer in sonAnswerFiles) {
                        val qid: String = answer.questionId
                        val orgIndex: Int = answer.index
                        answer.orgIndex = orgIndex
                        answer.orgQuestionId = qid
                        indexQuestionIdsMap[index++] = qid
                        childQuestionIds.add(qid)
                        answerOptions.add(answer.inputType)
                        // A deep copy keeps the child's answer unchanged apart from its org
                        // fields; when serialization fails, a new bean is filled by hand with the
                        // main fields instead.
                        var questionAnswer: AnswerFilesBean? = clone(answer)
                        if (questionAnswer == null) {
                            questionAnswer = AnswerFilesBean()
                            questionAnswer.inputType = answer.inputType
                            questionAnswer.answerContent = answer.answerContent
                            questionAnswer.answerContentType = answer.answerContentType
                            questionAnswer.setOptionNum(answer.optionsNum)
                            questionAnswer.setScore(answer.score.toInt())
                            questionAnswer.orgIndex = orgIndex
                            questionAnswer.orgQuestionId = qid
                        }
                        // 合并后答案序号从0开始连续编号
                        questionAnswer.index = index - 1
                        questionAnswer.questionId = questionId //修改为大题id
                        answerList.add(questionAnswer)
                    }
                }
                var questionSystemType = 3
                // 小题题型不同 或者 小题输入方式不同，不予合并
                if (systemTypes.size > 1 || systemTypes.size <= 0) {
                    LogUtils.e("<<<<合并小题>>>>，大题id：$questionId，中有小题题型不相同")
                    break
                }
                if (answerOptions.size > 1 || answerOptions.size <= 0) {
                    LogUtils.e("<<<<合并小题>>>>，大题id：$questionId，中有小题输入方式不相同")
                    break
                }
                // The set holds one element at this point, so the loop just reads that single
                // type, 3 or 4.
                for (s in systemTypes) {
                    questionSystemType = s
                }
                // Clearing the child list is what makes the later ranking treat this parent as a
                // single question; its system type becomes the children's common user type.
                tem.childList = null
                tem.questionSystemType = questionSystemType
                tem.stemContent = topicDesc.toString()
                val stemAnswerList: MutableList<AnswerFilesBean> = tem.questionAnswers
                // The parent's own answers stay first and the merged child answers follow, then
                // the whole list is converted to display answers.
                stemAnswerList.addAll(answerList)
                tem.answerFiles = transformAnswers(stemAnswerList)
                tem.indexQuestionIdsMap = indexQuestionIdsMap
                tem.childQuestionIds = childQuestionIds
            }
        }
        // The map values, in insertion order, are handed to the scene-dependent ordering.
        return rankTopicsOfMergeChild(
            CommonUtils.covertValue(
                parentQuestions
            ), sceneType
        )
    }

    /**
     * 添加试题序号并获取优化后的试题文字内容
     * @param strContent 试题文字内容
     * @param questionNumber 试题编号
     */
    private fun appendQuestionNumberOfHtmlP(
        strContent: String,
        questionNumber: String
    ): String {
        // Trimming only decides which branch applies; the cut is made after the first "<p>" in the
        // untrimmed text, so leading whitespace before that tag is dropped. Example with number
        // "2": "<p>abc</p>" becomes "<p>2. abc</p>", and "abc" becomes "<p>2. abc</p>".
        var strContent: String = strContent
        val notWhiteSpace: CharSequence = strContent.trim { it <= ' ' }
        val startIndex: Int = strContent.indexOf("<p>")
        val result: String
        if (notWhiteSpace.toString().startsWith("<p>")) {
            strContent =
                TextUtils.substring(strContent, startIndex + "<p>".length, strContent.length)
            result = ("<p>" + questionNumber + ". " + strContent)
        } else {
            result = "<p>" + questionNumber + ". " + strContent + "</p>"
        }
        return result
    }

    /**
     * Converts stored answer beans to display answers field by field. A null entry still produces
     * an answer with defaults: input type 0, index 0, content type 2, keyboard -1, option count 0
     * and score -1.0.
     */
    private fun transformAnswers(questionAnswers: List<AnswerFilesBean?>): MutableList<QTQuestionAnswer> {
        val ts: MutableList<QTQuestionAnswer> = ArrayList()
        for (queAnswer in questionAnswers) {
            val t: QTQuestionAnswer = QTQuestionAnswer()
            t.inputType = if (queAnswer?.inputType != null) queAnswer.inputType else 0
            t.index = if (queAnswer?.index != null) queAnswer.index else 0
            t.answerContent = queAnswer?.answerContent
            t.answerContentType = (if (queAnswer?.answerContentType != null) queAnswer.answerContentType else 2).toByte()
            t.keyboardType =
                (if (queAnswer?.keyboard != null) queAnswer.keyboard else -1)
            t.optionsNum = if (queAnswer?.optionsNum != null) queAnswer.optionsNum else 0
            t.score = if (queAnswer?.score != null) queAnswer.score else -1.0
            ts.add(t)
        }
        return ts
    }

    /**
     * 第一次进入页面 传入question为空  需要根据sceneType转化为当前的类型
     */
    @Throws(TypeException::class)
    fun initQuestion(
        question: QTQuestion?,
        resourceBean: QuestionContent?,
        sceneType: Int
    ): QTQuestion {
        // An existing question keeps all its data and only receives the new scene; otherwise one
        // is built from the record with the stem decrypted, which throws TypeException for an
        // unknown system type.
        var question: QTQuestion? = question
        if (question != null) {
            question.setSceneType(sceneType)
        } else {
            question = getQuestion(sceneType, resourceBean, true)
        }
        return question
    }

    /**
     * Json 还原QTQuestion对象   包含答题结果数据
     */
    fun getQuestionFromJson(json: String?): QTQuestion? {
        // Two passes over the same JSON: plain Gson rebuilds the question, then the result fields
        // of mQTQuestionEntity are parsed again by hand. If the first pass throws, null is
        // returned.
        var isQuestion: Boolean
        var question: QTQuestion? = null
        try {
            question = Gson().fromJson(json, object : TypeToken<QTQuestion>() {}.type)
            isQuestion = true
        } catch (e: Exception) {
            isQuestion = false
        }
        if (!isQuestion) {
            return question
        }
        try {
            // Missing question data or a missing mQTQuestionEntity object returns null, even
            // though the first pass may have succeeded.
            val array: JSONObject = JSONObject(json)
            if (question == null) {
                LogUtils.d("qtQuestion is null")
                return null
            }
            val qtQuestionEntity: JSONObject? = array.optJSONObject("mQTQuestionEntity")
            if (qtQuestionEntity == null) {
                LogUtils.d("qtQuestionEntity is null")
                return null
            }
            val resultDataSparse: JSONObject? = qtQuestionEntity.optJSONObject("resultDataSparse")
            var reviseData: JSONObject? = qtQuestionEntity.optJSONObject("reviseData")
            var stemata: JSONObject? = qtQuestionEntity.optJSONObject("stemData")
            // optInt gives 0 when selectedIndex is absent.
            val selectedIndex: Int = qtQuestionEntity.optInt("selectedIndex")
            var type: Type =
                object : TypeToken<SparseArray<QTResultEntity?>?>() {}.getType()
            // SparseArray 需要专门的适配器才能反序列化
            val gson = GsonBuilder().registerTypeAdapter(
                type, SparseArrayTypeAdapter(
                    QTResultEntity::class.java
                )
            ).create()
            // A missing resultDataSparse, reviseData or stemData object passes null to Gson, so
            // the matching field ends up null.
            val resultDataSparseAfter =
                gson.fromJson<SparseArray<QTResultEntity>>(
                    resultDataSparse?.toString(),
                    type
                )
            type = object : TypeToken<QTResultEntity>() {}.type
            val reviseDataAfter = gson.fromJson<QTResultEntity>(reviseData?.toString(), type)
            type = object : TypeToken<QTResultEntity>() {}.type
            var stemdataStr: String? = null
            if (stemata != null) {
                stemdataStr = stemata.toString()
            }
            val stemDataAfter = gson.fromJson<QTResultEntity>(stemdataStr, type)
            // These setters replace whatever the first pass put in the entity; if anything in this
            // block throws, the question from the first pass is returned unchanged.
            question.qtQuestionEntity.setReviseData(reviseDataAfter)
            question.qtQuestionEntity.setStemData(stemDataAfter)
            question.qtQuestionEntity.setSelectedIndex(selectedIndex)
            question.qtQuestionEntity.setResultDataSparse(resultDataSparseAfter)
        } catch (e: Exception) {
        }
        return question
    }

    /**
     * A null record gives a bare QTQuestion with no scene or entity set. Otherwise all display
     * flags start off (answer, hidden stem, explanation, countdown) and the entity is built from
     * the record.
     */
    @Throws(TypeException::class)
    fun getQuestion(
        sceneType: Int,
        bean: QuestionContent?,
        isNeedDecrypt: Boolean
    ): QTQuestion {
        val question = QTQuestion()
        if (bean == null) {
            return question
        }
        question.setSceneType(sceneType)
        question.setClientType(0)
        question.setShowAnswer(false)
        question.setHideStem(false)
        question.setShowExplain(false)
        question.setShowCountdown(false)
        val entity: QTQuestionEntity? = getQuestionEntity(bean, isNeedDecrypt)
        question.setQTQuestionEntity(entity)
        return question
    }

    /**
     * The QuestionBean is passed in as the content to fill, so the entity's content is that same
     * bean; a null record gives an entity without content.
     */
    fun getQuestionEntity(
        bean: QuestionContent?,
        isNeedDecrypt: Boolean
    ): QTQuestionEntity {
        val questionBean = QuestionBean()
        val entity: QTQuestionEntity = QTQuestionEntity()
        if (bean == null) {
            return entity
        }
        val content: QTQuestionContent = getQuestionContent(isNeedDecrypt, bean, questionBean)
        questionBean.questionUserType = bean.questionUserType
        entity.questionContent = content
        return entity
    }

    /**
     * Fills a QuestionBean the same way as getQuestionEntity, but returns the bean itself; a null
     * record gives an empty bean.
     */
    fun getQuestionBeanEntity(
        bean: QuestionContent?,
        isNeedDecrypt: Boolean
    ): QuestionBean {
        val questionBean = QuestionBean()
        val entity: QTQuestionEntity = QTQuestionEntity()
        if (bean == null) {
            return questionBean
        }
        val content: QTQuestionContent = getQuestionContent(isNeedDecrypt, bean, questionBean)
        questionBean.questionUserType = bean.questionUserType
        entity.questionContent = content
        return questionBean
    }

    private fun getQuestionContent(
        isNeedDecrypt: Boolean,
        bean: QuestionContent?,
        content: QTQuestionContent
    ): QTQuestionContent {
        // Copies the stem fields of the record onto the given content and returns that same
        // object.
        if (bean == null) {
            return content
        }
        val stemBean: IQuestionStem = bean.stem
        content.questionId = stemBean.questionId
        content.parentQuestionId = stemBean.parentId
        val stemText = stemBean.stemContent
        // An empty stem leaves the content's stem unset; decryption runs only when asked for.
        if (stemText.length > 0) content.stemContent =
            if (isNeedDecrypt) ExamBookManager.decrypt(stemText) else stemText
        content.stemContentType = stemBean.stemContentType
        content.setFileDrawingUrl(stemBean.drawingUrl)
        content.fileListeningUrl = stemBean.listeningUrl
        content.explainContent = stemBean.explainContent
        content.explainContentType = stemBean.explainContentType
        content.sonQuestionIds = stemBean.sonQuestionIds
        val systemType: Int = stemBean.systemType
        // getSystemType throws TypeException for an unsupported type, which reaches callers such
        // as getQuestion and initQuestion.
        content.questionSystemType = getSystemType(systemType)
        content.proofreadType = getProofreadType(systemType)
        // The answers are copied into a new list so that the content does not share its list with
        // the record.
        val answerFiles: List<QTQuestionAnswer> = bean.getAnswerFiles()
        val beans: MutableList<QTQuestionAnswer> = ArrayList()
        for (answerFi in answerFiles) {
            beans.add(answerFi)
        }
        content.answerFileList = beans
        return content
    }

    // 校验系统类型，未知类型抛出 TypeException
    fun getSystemType(systemType: Int): Int {
        // Types 1 to 7, 9 and 10 are returned unchanged; 8, 0, negative values and anything above
        // 10 throw with the localized unknown-type message.
        var t: Int
        when (systemType) {
            1 -> t = 1
            2 -> t = 2
            3 -> t = 3
            4 -> t = 4
            5 -> t = 5
            6 -> t = 6
            7 -> t = 7
            9 -> t = 9
            10 -> t = 10
            else -> throw TypeException(XhBaseApplication.getXhBaseApplication().getString(R.string.unknown_topic_type))
        }
        return t
    }

    /**
     * 场景为 15 时，将系统类型为 7、9 的大题与其小题依次展开，其余场景返回空列表
     */
    private fun rankTopicsOfMergeChild(
        been: List<QuestionContent>,
        sceneType: Int
    ): List<QuestionContent> {
        // The system type is read from the stem, not from the merged questionSystemType field.
        val rank: MutableList<QuestionContent> = ArrayList<QuestionContent>()
        if (sceneType == 15) {
            for (element in been) {
                val sonSolves: List<QuestionContent>? = element.childList
                val questionType: Int = element.stem.systemType
                // Example in scene 15: a type-9 parent with children C1 and C2 yields a copy of
                // the parent without children, then C1 and C2; a type-7 or type-9 parent with no
                // children is left out.
                if (questionType != 7 && questionType != 9) {
                    rank.add(element)
                    continue
                }
                if (sonSolves != null) {
                    // The copy is added before its child list is cleared, so the entry in the list
                    // has no children while the original bean keeps them; a failed copy ends the
                    // ranking.
                    val parent: QuestionContent = clone(element) ?: break
                    rank.add(parent)
                    parent.childList = null
                    rank.addAll(sonSolves)
                }
            }
        }
        return rank
    }

    /**
     * An id counts as absent when empty, "0", or "null" in any letter case, such as "NULL".
     */
    fun haveParentId(parentId: String): Boolean {
        return !(TextUtils.isEmpty(parentId)
                || TextUtils.equals(parentId, "0") || TextUtils.equals(
            parentId.lowercase(
                Locale.getDefault()
            ), "null"
        ))
    }

    /**
     * Deep copy through Java serialization, so the value and everything it refers to must be
     * Serializable. Any failure prints the stack trace and returns null, which callers must
     * handle.
     */
    fun <T> clone(t: T): T? {
        var cloneObj: T? = null
        try {
            //写入字节流
            val out: ByteArrayOutputStream = ByteArrayOutputStream()
            val obs: ObjectOutputStream = ObjectOutputStream(out)
            obs.writeObject(t)

            //读取字节流生成新对象
            val ios: ByteArrayInputStream = ByteArrayInputStream(out.toByteArray())
            val ois: ObjectInputStream = ObjectInputStream(ios)
            //返回生成的新对象
            cloneObj = ois.readObject() as T
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cloneObj
    }

    /**
     * 根据答题数据 JSON 还原试题的题干、订正与各答案区的结果数据
     * @param question 试题
     * @param studentWorkId 学生作业id
     * @param topicJson 答题数据
     */
    @Throws(TypeException::class)
    fun readTopicAllData(
        question: QTQuestion?,
        studentWorkId: String?,
        topicJson: String?
    ) {
        // Returns without changes when the question, its entity or its content is missing.
        if (question == null) {
            return
        }
        val gson = Gson()
        val qtQuestionEntity = question.qtQuestionEntity
        if (qtQuestionEntity == null) {
            return
        }
        val questionContent = qtQuestionEntity.questionContent
        if (questionContent == null) {
            return
        }
        val topicId = questionContent.questionId
        // Checked before any data is read; an unknown type throws TypeException and leaves the
        // question unchanged.
        val systemType =
            getSystemType(questionContent.questionSystemType)
        // resultMap is an object with keys "0", "1", ..., read in that order into a SparseArray at
        // the same positions. A missing key throws JSONException, which ends reading and keeps the
        // entries read so far.
        val othersResults = SparseArray<EmptyData?>()
        try {
            val topicObject = JSONObject(topicJson)
            if (topicObject.has("resultMap")) {
                val resultMapJson = topicObject.getJSONObject("resultMap")
                if (resultMapJson != null) {
                    for (i in 0 until resultMapJson.length()) {
                        val item: EmptyData? = gson.fromJson(
                            resultMapJson.getJSONObject(i.toString() + "")
                                .toString(), object : TypeToken<EmptyData?>() {}.type
                        )
                        if (item != null) {
                            othersResults.put(i, item)
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The whole topic JSON is also read as TopicData; the hand-parsed results replace its own
        // results whenever at least one entry was read.
        val topic =
            gson.fromJson<TopicData>(
                topicJson,
                object : TypeToken<TopicData?>() {}.type
            )
        if (topic != null && othersResults.size() > 0) {
            topic.results = othersResults
        }
        var stemResult: EmptyData? = null
        var reviseResult: EmptyData? = null
        var seekHelp = false
        var topicResultEntities: SparseArray<EmptyData?>? = null
        var dataMap: MutableMap<String, EmptyData>? = null
        // Without topic data, nothing is marked as asking for help, and every result entry below
        // is built with no teacher or student data.
        if (topic != null) {
            seekHelp = topic.isHelp
            val correctPathStr = topic.correctPathStr
            val revisePathStr = topic.revisePathStr
            val correctPath = topic.path
            val revisePath = topic.revisePath
            // 有文件路径且没有内容时从文件读取，否则从内容解析
            dataMap =
                if (!TextUtils.isEmpty(correctPath) && TextUtils.isEmpty(
                        correctPathStr
                    )
                ) {
                    mergeStuReviseData(
                        readDataPacket(correctPath),
                        readDataPacket(revisePath)
                    )
                } else {
                    mergeStuReviseData(
                        readDataPacketFromJson(
                            correctPathStr
                        ), readDataPacketFromJson(revisePathStr)
                    )
                }
            stemResult = topic.stemResult
            reviseResult = topic.reviseResult
            topicResultEntities = topic.results
        }
        question.setSeekHelp(seekHelp)
        val stemData = qtQuestionEntity.stemData
        val oldTchCorrect = stemData?.tchCorrect
        // Keys follow getKey with area 1 for the stem, 3 for the revise data and 2 for each
        // answer, the answer index being the last part.
        val topicData = dataMap?.get(getKey(studentWorkId, topicId, 1, 0))
        val stemResultEntity = getQTResultEntry(
            stemData,
            stemResult,
            0,
            seekHelp,
            3,
            systemType,
            topicData,
            1
        )
        // The teacher's earlier correction of the stem is kept when the new data brings none.
        if (TextUtils.isEmpty(stemResultEntity.tchCorrect)) {
            stemResultEntity.tchCorrect = oldTchCorrect
        }
        qtQuestionEntity.stemData = stemResultEntity

        // 修改答案
        val reviseData = qtQuestionEntity.reviseData
        val topic4 = dataMap?.get(getKey(studentWorkId, topicId, 3, 0))
        val reviseResultEntity = getQTResultEntry(
            reviseData,
            reviseResult,
            0,
            seekHelp,
            3,
            systemType,
            topic4,
            1
        )
        qtQuestionEntity.reviseData = reviseResultEntity

        val answers = questionContent.answerFileList
        // 做题答案
        val answersResultData = qtQuestionEntity.resultDataSparse
        if (answers != null) {
            // A fresh array replaces the old results, so answers no longer in the answer list lose
            // their entries, while existing entries at kept indices are updated and reused.
            val doIngResultEntity: SparseArray<QTResultEntity> =
                SparseArray<QTResultEntity>()
            for (queAnswer in answers) {
                val filesBean = queAnswer
                val answerIndex = filesBean.index
                // 系统类型为 1 时只处理序号为 0 的答案
                if (systemType == 1 && answerIndex != 0) {
                    continue
                }
                //做题数据
                var entity = answersResultData?.get(answerIndex)
                val topicEntity = topicResultEntities?.get(answerIndex)
                val inputType = filesBean.inputType
                val topic2 =
                    dataMap?.get(getKey(studentWorkId, topicId, 2, answerIndex))
                val doingResultEntity = getQTResultEntry(
                    entity,
                    topicEntity,
                    answerIndex,
                    seekHelp,
                    inputType,
                    systemType,
                    topic2,
                    1
                )

                doIngResultEntity.put(answerIndex, doingResultEntity)
            }
            qtQuestionEntity.resultDataSparse = doIngResultEntity
        } else {
            qtQuestionEntity.resultDataSparse = null
        }
    }

    private fun getKey(
        studentWorkId: String?,
        topicId: String,
        area: Int,
        index: Int
    ): String {
        // Example: work "w1", question "q9", area 2, index 3 gives "w1_q9_2_3"; a null work id is
        // written as "null".
        return studentWorkId + "_" + topicId + "_" + area + "_" + index
    }

    /**
     * 合并批改数据和Revise数据
     * @param correctMap 批改数据
     * @param stuReviseMap Revise数据
     * @return map,key由学生作业id、试题id、区域和序号组成
     */
    private fun mergeStuReviseData(
        correctMap: MutableMap<String, EmptyData>?,
        stuReviseMap: MutableMap<String, EmptyData>?
    ): MutableMap<String, EmptyData>? {
        // When both maps have data, correctMap is changed in place and returned. Example: revise
        // entries for keys K1 (already present) and K2 (new): K1 takes only the revise field
        // stuRevise, K2 is added whole.
        var correctMap = correctMap
        if (stuReviseMap == null || stuReviseMap.isEmpty()) {
            return correctMap
        }
        if (correctMap == null || correctMap.isEmpty()) {
            return stuReviseMap
        }
        for ((key, value) in stuReviseMap) {
            if (correctMap.containsKey(key)) {
                // 已有批改数据时只合并订正内容
                val data = correctMap[key] ?: continue
                data.stuRevise = value.stuRevise
            } else {
                correctMap[key] = value
            }
        }
        return correctMap
    }

    /**
     * 读取数据包
     * @return 读取数据，作为Map，key由学生作业id、试题id、区域和序号组成
     */
    private fun readDataPacket(filePath: String?): MutableMap<String, EmptyData>? {
        // A null or empty path gives an empty map, and a missing file also gives an empty map. Any
        // read or parse error returns null, which mergeStuReviseData and the later lookups pass
        // through.
        var data: MutableMap<String, EmptyData>? = null
        if (filePath != null && !TextUtils.isEmpty(
                filePath
            )
        ) {
            try {
                //从path获取
                val file = File(filePath)
                if (!file.exists()) {
                    data = HashMap()
                    return data
                }
                val fin = FileInputStream(file)
                // The file is read with one read call into a buffer sized by available(), then
                // decoded as UTF-8 and parsed as a JSON object of key to entry.
                val length = fin.available()
                val buffer = ByteArray(length)
                fin.read(buffer)
                fin.close()
                var encody = ""
                encody = String(buffer, Charset.forName("UTF-8"))
                val gson = GsonBuilder().setPrettyPrinting()
                    .disableHtmlEscaping().create()
                data = gson.fromJson<MutableMap<String, EmptyData>?>(
                    encody,
                    object : TypeToken<Map<String?, EmptyData?>?>() {}.type
                )
                if (data == null) {
                    data = LinkedHashMap()
                }
            } catch (e: Exception) {
            }
        } else {
            data = LinkedHashMap()
        }
        return data
    }

    /**
     * Same parsing as readDataPacket, but from a string: an empty string gives an empty map and a
     * parse error returns null.
     */
    private fun readDataPacketFromJson(json: String?): MutableMap<String, EmptyData>? {
        var data: MutableMap<String, EmptyData>? = null
        if (TextUtils.isEmpty(json)) {
            data = LinkedHashMap()
        } else {
            try {
                val gson = GsonBuilder().setPrettyPrinting()
                    .disableHtmlEscaping().create()
                data = gson.fromJson<MutableMap<String, EmptyData>?>(
                    json,
                    object : TypeToken<Map<String?, EmptyData?>?>() {}.type
                )
                if (data == null) {
                    data = LinkedHashMap()
                }
            } catch (e: Exception) {
            }
        }
        return data
    }

    /**
     * 读取完作业的所有路径信息之后，开始封装用于展示控件信息的实体类
     * @return QTResultEntity 答案展示信息的实体类
     */
    private fun getQTResultEntry(
        entity: QTResultEntity?, topicEntity: EmptyData?,
        answerIndex: Int, seekHelp: Boolean, filesBeanInputType: Int, systemType: Int,
        topic: EmptyData?, process: Int
    ): QTResultEntity {
        // Reuses the given entity, so fields not set below keep their earlier values, and creates
        // a new one when it is null.
        var entity = entity
        if (entity == null) {
            entity = QTResultEntity()
        }
        entity.setIndex(answerIndex)
        entity.setSeekHelp(seekHelp)
        entity.inputType =
            filesBeanInputType
        // Default result is 2. With no topic result, the red mark is shown; a non-zero teacher
        // result wins and also shows red, while a student result alone does not.
        var proofreadResult = 2
        var showProofreadRed = false
        var showImage = false
        if (topicEntity != null) {
            // 教师批改结果优先于学生自批结果
            if (topicEntity.teacherProof != 0) {
                proofreadResult = topicEntity.teacherProof
                showProofreadRed = true
            } else {
                proofreadResult = topicEntity.studentProof
            }
            showImage = topicEntity.showImage
        } else {
            showProofreadRed = true
        }
        entity.showProofreadRed = showProofreadRed
        setProofResult(entity, proofreadResult)

        entity.setShowAnswerImg(showImage)
        // The score is only touched when a topic result exists; a missing written score becomes
        // -1.0.
        if (topicEntity != null) {
            val correctScore = topicEntity.writeScore
            entity.score = if (correctScore != null) correctScore.toDouble() else -1.0
            entity.setCorrectScore(topicEntity.writeScoreText)
        }
        var stuDoing: String? = ""
        var tchCorrect: String? = ""
        var stuReviseDataTemp: String? = ""
        var tchCorrectReviseData: String? = ""
        // Without a data packet entry, all four strings become empty, which clears earlier answer
        // and correction text on a reused entity.
        if (topic == null) {
            stuDoing = ""
            tchCorrect = ""
            stuReviseDataTemp = ""
            tchCorrectReviseData = ""
        } else {
            stuDoing = topic.stuDoing
            tchCorrect = topic.tchCorrect
            // Each call in this object passes 1, so every entry with packet data is marked for
            // repeated revision and receives the revise texts.
            if (process == 1) {
                entity.repeatRevise = true
                stuReviseDataTemp = topic.stuRevise
                tchCorrectReviseData = topic.tchRevise
            }
        }
        parseStuDoing(entity, stuDoing, systemType)
        entity.setStuReviseData(stuReviseDataTemp)
        entity.setTchCorrect(tchCorrect)
        //添加用于展现的修订结果
        entity.setTchCorrectReviseData(tchCorrectReviseData)
        return entity
    }

    /**
     * 解析学生作答数据，系统类型为 10 时先从数据中取出段落序号
     * @param entity 结果实体
     * @param stuDoingIn 作答的数据
     * @param systemType 当前的系统类型
     */
    private fun parseStuDoing(
        entity: QTResultEntity?,
        stuDoingIn: String?,
        systemType: Int
    ) {
        // Other system types store the answer text unchanged.
        if (entity == null) {
            return
        }
        var stuDoing = stuDoingIn ?: ""
        // Example for type 10: "3<<<<<sectionIndex>>>>>abc" gives section 3 and reply "abc";
        // "-2<<<<<sectionIndex>>>>>x" gives -2. A text before the marker that is not a signed
        // number, or no marker at all, leaves the section at -1.
        if (systemType == 10) {
            var sectionIndex = -1
            val stuDoingIndex = stuDoing.indexOf("<<<<<sectionIndex>>>>>")
            if (stuDoingIndex >= 0) {
                // 分隔符前为段落序号，可带正负号
                val section =
                    stuDoing.substring(0, stuDoingIndex)
                if (!TextUtils.isEmpty(
                        section
                    )
                ) {
                    val sectionText =
                        if (section.startsWith("+") || section.startsWith("-")) section.substring(
                            1
                        ) else section
                    if (TextUtils.isDigitsOnly(
                            sectionText
                        )
                    ) {
                        sectionIndex = section.toInt()
                    }
                }

                // 跳过分隔符 <<<<<sectionIndex>>>>> 的 22 个字符
                var indexOfLabel = stuDoingIndex + 22
                if (indexOfLabel <= stuDoing.length) {
                    stuDoing = stuDoing.substring(indexOfLabel)
                }
            }
            entity.sectionIndex = sectionIndex
            entity.stuReply = stuDoing
        } else {
            entity.stuReply = stuDoing
        }
    }

    /**
     * 设置批改结果
     *
     * @param entity      Bean
     * @param proofResult 批改结果
     */
    private fun setProofResult(entity: QTResultEntity?, proofResult: Int) {
        // Only values 0 to 3 are stored; any other value leaves the entity's previous result
        // unchanged.
        if (entity == null) {
            return
        }
        when (proofResult) {
            0 ->
                entity.proofreadResult = 0.toByte()
            1 ->
                entity.proofreadResult = 1.toByte()
            2 ->
                entity.proofreadResult = 2.toByte()
            3 ->
                entity.proofreadResult = 3.toByte()
            else -> {}
        }
    }

    /**
     * Takes the first judge question with the given id. When none matches, the bean gets a null id
     * and stem, empty explanation and zero types, while the scene is still set to 3.
     */
    private fun getExamQuestionBean(
        questionId: String,
        questionResultList: List<JudgeQuestion>
    ): ExamQuestionBean {
        var bean: ExamQuestionBean
        var bean1: JudgeQuestion? = null
        for (bean2 in questionResultList) {
            if (bean2.questionId == questionId) {
                bean1 = bean2
                break
            }
        }
        bean = ExamQuestionBean()
        bean.questionId = bean1?.questionId
        bean.scene = 3
        bean.stemContent = ExamBookManager.decrypt(bean1?.stemContent)
        bean.stemContentType = bean1?.stemContentType?:0
        bean.explainContent = bean1?.explainContent?:""
        bean.explainContentType = bean1?.explainContentType?:0
        bean.questionSystemType = bean1?.questionSystemType?:0
        bean.questionUserType = bean1?.questionUserType?:0
        bean.questionUserTypeString = DictionaryHelper.queryUserType(bean.questionUserType)?.name
        bean.parentQuestionId = bean1?.parentQuestionId
        bean.answerFileList = bean1?.answerFiles
        bean.tagRelationBeans = bean1?.nodes
        return bean
    }

    /**
     * Changes the parent in place: its stem becomes the parent stem plus each child's stem on a
     * new line, numbered from 1 and wrapped in a paragraph.
     */
    fun getChildLayoutQuestion(
        parent: QuestionRelation,
        childs: List<QuestionRelation>
    ): QuestionRelation {
        //合并stemContent内容
        val strContent = StringBuilder()
        strContent.append(parent.stemContent)
        var number = 0
        var blankIndex: Int = 0
        for (relation in childs) {
            strContent.append("\n")
            number++
            val numberStr = number.toString()
            // A child with a null stem throws here.
            var strContentChild = appendQuestionNumberOfHtmlP(relation.stemContent!!, numberStr)

            //每题加填空
            var startAnswerM: QTMatchResult =
                MatchUtil.getResult(strContentChild, Pattern.compile(MatchUtil.ANSWER_START))
            var endAnswerM: QTMatchResult =
                MatchUtil.getResult(strContentChild, Pattern.compile(MatchUtil.ANSWER_END))
            // Each pair of answer markers keeps its start and end markers, but the text between
            // them is replaced by the running blank number. The counter is shared by all children,
            // so if the first child has two blanks, the second child's first blank gets 2. The
            // loop stops when no start marker is found or the end marker does not come after it.
            while (startAnswerM.start >= 0 && endAnswerM.start > startAnswerM.end) {
                strContent.append(strContentChild.substring(0, startAnswerM.end))
                    .append(blankIndex++)
                    .append(strContentChild.substring(endAnswerM.start, endAnswerM.end))
                strContentChild = strContentChild.substring(endAnswerM.end)
                startAnswerM =
                    MatchUtil.getResult(strContentChild, Pattern.compile(MatchUtil.ANSWER_START))
                endAnswerM =
                    MatchUtil.getResult(strContentChild, Pattern.compile(MatchUtil.ANSWER_END))
            }
            strContent.append(strContentChild)
        }
        parent.stemContent = strContent.toString()
        return parent
    }

    /**
     * Works like the QuestionRelation version and also gathers the ids and answers of the children
     * into the parent, changing both the parent and the children's answers in place.
     */
    fun getChildLayoutQuestion(
        parent: ExamQuestionBean,
        childs: List<ExamQuestionBean>
    ): ExamQuestionBean {
        //合并stemContent内容
        val strContent = StringBuilder()
        strContent.append(parent.stemContent)
        //保证合并后得sonQuestionIds
        var sonQuestionIds: String? = parent.getQuestionId()
        var number = 0
        var blankIndex = 0
        for (bean in childs) {
            strContent.append("\n")
            sonQuestionIds += "," + bean.questionId
            number++
            val numberStr = number.toString()
            var strContentChild: String =
                appendQuestionNumberOfHtmlP(bean.stemContent, numberStr)

            //每题加填空
            var startAnswerM: QTMatchResult =
                MatchUtil.getResult(strContentChild, Pattern.compile(MatchUtil.ANSWER_START))
            var endAnswerM: QTMatchResult =
                MatchUtil.getResult(strContentChild, Pattern.compile(MatchUtil.ANSWER_END))
            while (startAnswerM.start >= 0 && endAnswerM.start > startAnswerM.end) {
                strContent.append(strContentChild.substring(0, startAnswerM.end))
                    .append(blankIndex++)
                    .append(strContentChild.substring(endAnswerM.start, endAnswerM.end))
                strContentChild = strContentChild.substring(endAnswerM.end)
                startAnswerM =
                    MatchUtil.getResult(strContentChild, Pattern.compile(MatchUtil.ANSWER_START))
                endAnswerM =
                    MatchUtil.getResult(strContentChild, Pattern.compile(MatchUtil.ANSWER_END))
            }
            strContent.append(strContentChild)
            // Child answers are renumbered to their position in the parent's list: with two parent
            // answers, a child's answers get 2, 3 and so on.
            for (child in bean.answerFileList) {
                child.index = parent.answerFileList.size
                parent.answerFileList.add(child)
            }
        }
        parent.setSonQuestionIds(sonQuestionIds)
        parent.stemContent = strContent.toString()
        return parent
    }

    /**
     * 根据系统类型获取批改方式：1、2、4、10 为 2，其余为 1
     *
     * @param systemType 系统类型
     */
    fun getProofreadType(systemType: Int): Int {
        // The else branch returns the same default of 1 that the end of the method would return.
        var proofreadType = 1
        when (systemType) {
            1, 2, 4, 10 ->
                proofreadType = 2
            else -> {                return proofreadType
            }
        }
        return proofreadType
    }

    /**
     * Layout type 2 is the only one that mergeChildQuestion queues for merging sub-questions into
     * their parent.
     */
    fun isChildQuestionLayout(layoutType: Int): Boolean {
        return layoutType == 2
    }
}
