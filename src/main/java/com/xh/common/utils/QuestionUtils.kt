/*
 * Converts stored question rows into QuestionBean and QTQuestion objects, sets their scene and
 * client types, and reads student answers back into them. Answers are JSON strings parsed with
 * Gson into QTResultEntity lists, either directly or through a wrapper list of AnswerDtoBean. The
 * parsed entities are keyed by their index in a SparseArray and put on the question's secondary
 * entity. For handwritten answers, the reply text is swapped for the contents of a local answer
 * file. Composite questions are built as the parent QTQuestion followed by one QTQuestion per son
 * id.
 */
package com.xh.common.utils

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.table.QuestionContent
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionContent
import com.xh.questiontype.bean.QTQuestionEntity
import com.xh.questiontype.bean.QTResultEntity
import com.xh.storageclient.ExamBookManager
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import com.xh.xhcore.common.util.DensityUtil
import java.io.File

object QuestionUtils {

    /**
     * Wraps the content in a new entity with answers shown and client type 0; the given list is
     * stored as the entity list as-is, and callers here always pass an empty one.
     */
    @JvmStatic
    fun getQtQuestion(questionContent: QTQuestionContent,
                      qtQuestionEntityList: List<QTQuestionEntity>): QTQuestion {
        val qtQuestion = QTQuestion()
        qtQuestion.setShowAnswer(true)
        val qtQuestionEntity = QTQuestionEntity()
        qtQuestionEntity.questionContent = questionContent
        qtQuestion.setQTQuestionEntity(qtQuestionEntity)
        qtQuestion.setQTQuestionEntityList(qtQuestionEntityList)
        qtQuestion.clientType = 0
        return qtQuestion
    }

    /**
     * The browse, do and proofread setters each reset clientType to 0 along with the scene type;
     * the question bank setter sets it to 1, and the finish setter leaves clientType unchanged.
     */
    @JvmStatic
    fun setQtQuestionToBrowseScene(qtQuestion: QTQuestion) {
        qtQuestion.setSceneType(0)
        qtQuestion.clientType = 0
    }

    @JvmStatic
    fun setQtQuestionToDoQuestion(qtQuestion: QTQuestion) {
        qtQuestion.setSceneType(1)
        qtQuestion.clientType = 0
    }

    @JvmStatic
    fun setQtQuestionToProofreadQuestion(qtQuestion: QTQuestion) {
        qtQuestion.setSceneType(2)
        qtQuestion.clientType = 0
    }

    @JvmStatic
    fun setQtQuestionToQuestionBankScene(qtQuestion: QTQuestion) {
        qtQuestion.setSceneType(6)
        // 题在题库中
        qtQuestion.clientType = 1
    }

    @JvmStatic
    fun setQtQuestionToFinishScene(qtQuestion: QTQuestion) {
        qtQuestion.sceneType = 5
    }

    /**
     * Copies fields from the database row into the bean. Content types of 0 are replaced by 2, so
     * a row with stemContentType 0 yields 2 and one with 3 stays 3. stemContent is passed through
     * ExamBookManager.decrypt only when it is non-empty and isDecrypt is true.
     */
    @JvmStatic
    fun <T : QuestionBean> toQuestionBean(bean: QuestionContent, questionBean: T, isDecrypt: Boolean = true) {
        questionBean.sourceBookId = bean.sourceBookId
        questionBean.questionUserType = bean.questionUserType
        questionBean.newQuestionId = bean.newQuestionId
        questionBean.questionId = bean.questionId
        questionBean.parentQuestionId = bean.parentQuestionId
        questionBean.questionSystemType = bean.questionSystemType
        questionBean.stemContentType = bean.stemContentType.let {
            if (it == 0) {
                2
            } else {
                it
            }
        }
        questionBean.explainContent = bean.explainContent
        questionBean.explainContentType = bean.explainContentType.let {
            if (it == 0) {
                2
            } else {
                it
            }
        }
        questionBean.sonQuestionIds = bean.sonQuestionIds
        questionBean.difficulty = bean.difficulty
        questionBean.answerFileList = bean.answerFiles
        questionBean.fileListeningUrl = bean.listeningUrl
        questionBean.fileDrawingUrl = bean.drawingUrl
        questionBean.introduction = bean.description
        questionBean.stemContent = bean.stemContent.let {
            if (!it.isNullOrEmpty() && isDecrypt) {
                ExamBookManager.decrypt(it)
            } else {
                it
            }
        }
        questionBean.proofreadType = bean.checkType
        questionBean.tagRelationBeans = bean.nodes
        questionBean.layoutType = bean.layoutType
    }

    /**
     * 根据题目id查询题目内容
     */
    fun queryQuestionContentById(questionId: String?): QuestionBean? {
        // Null or empty ids return null without querying; otherwise only the first row the helper
        // returns is used, decrypted by default.
        if (questionId.isNullOrEmpty()) {
            return null
        }
        val questionContentList = QuestionContentHelper.queryQuestionContentByIds(arrayListOf(questionId))
        if (questionContentList.isEmpty()) {
            return null
        }
        val questionBean = QuestionBean()
        val questionContent = questionContentList[0]
        toQuestionBean(questionContent, questionBean)
        return questionBean
    }

    /**
     * 构建子题列表
     *
     * @param sonQuestionIds 子题目id，多个逗号分隔
     */
    fun getQTSonQuestionList(sonQuestionIds: String): List<QuestionBean> {
        val qtQuestionContentList: MutableList<QuestionBean> = ArrayList()
        if (TextUtils.isEmpty(sonQuestionIds)) {
            return qtQuestionContentList
        }
        // Ids are split on commas without trimming, and ids the helper does not find simply
        // produce no bean.
        val questionIds = sonQuestionIds.split(",").toTypedArray()
        val dbContentList = QuestionContentHelper.queryQuestionContentByIds(questionIds.toList())
        for (content in dbContentList) {
            val questionBean = QuestionBean()
            toQuestionBean(content, questionBean)
            qtQuestionContentList.add(questionBean)
        }
        return qtQuestionContentList
    }

    /**
     * Handwritten answers keep their structure and take reply text from the answer file. Other
     * answer types are parsed, each entity gets proofreadResult 2 and the red proofread flag, and
     * then they are indexed onto the question. A null dto, a null handwritten answer or an empty
     * parse leaves the question untouched.
     */
    fun assignStudentAnswer(answerDto: AnswerDtoBean?, qtQuestion: QTQuestion) {
        answerDto ?: return
        if (answerDto.answerType == HANDWRITE_ANSWER_TYPE) {
            // 手写作答,反序列化作答文件内容
            val studentAnswer = answerDto.studentAnswer ?: return
            val resultDataSparse = replaceStuReplyWithAnswerFile(studentAnswer)
            qtQuestion.qtQuestionEntity_2.resultDataSparse = resultDataSparse
        } else {
            val resultEntities = parseStudentAnswer(answerDto.studentAnswer)
            if (resultEntities.isNullOrEmpty()) {
                return
            }
            for (entity in resultEntities) {
                entity.proofreadResult = 2.toByte()
                entity.setShowProofreadRed(true)
            }
            setResultEntitiesToQtQuestion(resultEntities, qtQuestion)
        }
    }

    /**
     * A string containing "questionId" is read as a list of AnswerDtoBean whose own studentAnswer
     * each holds a QTResultEntity list, and these are flattened in order. Any other string is read
     * directly as a QTResultEntity list. Any exception during parsing yields null instead.
     */
    fun parseStudentAnswer(studentAnswer: String?): List<QTResultEntity>? {
        return try {
            if (studentAnswer != null && studentAnswer.contains("questionId")) {
                val answerDtoList: List<AnswerDtoBean>? = Gson().fromJson(studentAnswer,
                    object : TypeToken<List<AnswerDtoBean>>() {}.type)
                val resultEntities: MutableList<QTResultEntity> = ArrayList()
                if (answerDtoList != null) {
                    for (dtoBean: AnswerDtoBean in answerDtoList) {
                        resultEntities.addAll(Gson().fromJson<List<QTResultEntity>>(dtoBean.studentAnswer, object : TypeToken<List<QTResultEntity>>() {}.type))
                    }
                }
                resultEntities
            } else {
                // Gson returns null for a null input string, so a null studentAnswer ends here as
                // null.
                return Gson().fromJson(studentAnswer, object : TypeToken<List<QTResultEntity>>() {}.type)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Entities sharing an index overwrite each other, so the last one wins, and the new
     * SparseArray replaces whatever the question held.
     */
    fun setResultEntitiesToQtQuestion(resultEntities: List<QTResultEntity>, qtQuestion: QTQuestion) {
        val filedAnswerSparse = SparseArray<QTResultEntity>()
        for (resultEntity: QTResultEntity in resultEntities) {
            filedAnswerSparse.put(resultEntity.index, resultEntity)
        }
        qtQuestion.qtQuestionEntity_2.resultDataSparse = filedAnswerSparse
    }

    /**
     * Builds the index map from the stored answer, then fills each entry's stuReply from the
     * answer file named by the first entity's stuReply. For example, stored entities 0 and 1 with
     * that file reference and a file holding [{index 0, "A"}, {index 1, "B"}] return entries with
     * replies "A" and "B".
     */
    fun replaceStuReplyWithAnswerFile(studentAnswer: String): SparseArray<QTResultEntity> {
        val sourceDataSparse = SparseArray<QTResultEntity>() // 返回给题型的数据
        val sourceEntities = parseStudentAnswer(studentAnswer) // 原始数据
        if (sourceEntities.isNullOrEmpty()) {
            return sourceDataSparse
        }
        for (entity: QTResultEntity in sourceEntities) {
            sourceDataSparse.put(entity.index, entity)
        }
        // 作答文件
        val answerFileUrl = sourceEntities[0].stuReply
        val answerFileSavePath: String = FileUtils.getAnswerFileSavePath(answerFileUrl)
        val answerFile = File(answerFileSavePath)
        // A missing local file returns an empty map, not the partially filled source map.
        if (!answerFile.exists()) {
            return SparseArray<QTResultEntity>()
        }
        val fileContent = FileUtils.readFromFile(answerFile) // 作答文件内容
        val destEntities = parseStudentAnswer(fileContent)
        if (destEntities.isNullOrEmpty()) {
            return sourceDataSparse
        }

        // File entries whose index has no stored counterpart are skipped; stored entries absent
        // from the file keep the original stuReply.
        for (entity: QTResultEntity in destEntities) {
            val sourceEntity = sourceDataSparse[entity.index] ?: continue
            sourceEntity.stuReply = entity.stuReply
        }
        return sourceDataSparse
    }

    /**
     * The wrapper's studentAnswer is parsed as an AnswerDtoBean list keyed by questionId, so a
     * duplicate id keeps the last entry. This parse is not inside try, so a Gson exception reaches
     * the caller.
     */
    fun getQuestionAnswerMap(questionAnswer: AnswerDtoBean?): HashMap<String, AnswerDtoBean> {
        val resultMap = HashMap<String, AnswerDtoBean>()
        questionAnswer ?: return resultMap
        val answerList: List<AnswerDtoBean>? = Gson().fromJson(questionAnswer.studentAnswer,
            object : TypeToken<List<AnswerDtoBean>>() {}.type)
        if (answerList.isNullOrEmpty()) {
            return resultMap
        }
        for (answer: AnswerDtoBean in answerList) {
            resultMap[answer.questionId] = answer
        }
        return resultMap
    }

    /**
     * 从作答中获取批注和手写作答文件的url
     *
     * @param answerDto 当前题的作答
     */
    fun getAnswerUrlFromAnswerDto(answerDto: AnswerDtoBean?): ArrayList<String> {
        val urls: MutableList<String?> = ArrayList()
        if (answerDto == null) {
            return urls as ArrayList<String>
        }
        val annotationUrl: String? = answerDto.annotationUrl
        if (!annotationUrl.isNullOrEmpty()) {
            urls.add(annotationUrl)
        }
        // 作答文件，包含批注
        val studentAnswer = answerDto.studentAnswer
        if (studentAnswer.isNullOrEmpty()) {
            return urls as ArrayList<String>
        }
        val gson = Gson()
        // Without "questionId" the string is a single answer, so the dto itself becomes a one-item
        // list.
        val answerList: List<AnswerDtoBean>? = if (studentAnswer.contains("questionId")) {
            gson.fromJson<List<AnswerDtoBean>>(studentAnswer, object : TypeToken<List<AnswerDtoBean>>() {}.type)
        } else {
            arrayListOf(answerDto)
        }
        if (answerList.isNullOrEmpty()) {
            return urls as ArrayList<String>
        }
        for (answerBean: AnswerDtoBean in answerList) {
            if (answerBean.answerType != 1) {
                continue
            }
            val entityFromData = parseStudentAnswer(answerBean.studentAnswer)
            if (entityFromData.isNullOrEmpty()) {
                continue
            }
            val stuReply = entityFromData[0].stuReply
            if (!stuReply.isNullOrEmpty() && stuReply.startsWith("http")) {
                urls.add(stuReply)
            }
        }
        return urls as ArrayList<String>
    }

    /**
     * 构建子题列表
     */
    fun buildSonQuestionList(parentQuestionBean: QuestionBean, answerDto: AnswerDtoBean?): List<QTQuestion> {
        val qtQuestionList: MutableList<QTQuestion> = ArrayList()
        val sonQuestionIds = parentQuestionBean.sonQuestionIds
        val qtQuestionContentList = getQTSonQuestionList(sonQuestionIds)
        // 子题作答
        val questionAnswerMap: HashMap<String, AnswerDtoBean>? =
            answerDto?.let { getQuestionAnswerMap(answerDto) }
        var sonQuestionIndex = 1
        for (qtQuestionContent: QuestionBean in qtQuestionContentList) {
            qtQuestionContent.index = sonQuestionIndex
            qtQuestionContent.parentIndex = parentQuestionBean.index
            val qtQuestionEntityList = ArrayList<QTQuestionEntity>()
            val qtQuestion = getQtQuestion(qtQuestionContent, qtQuestionEntityList)
            // 设置子题作答
            questionAnswerMap?.let { sonAnswerMap -> assignStudentAnswer(sonAnswerMap[qtQuestionContent.questionId], qtQuestion) }
            qtQuestionList.add(qtQuestion)
            sonQuestionIndex++
        }
        return qtQuestionList
    }

    /**
     * 根据作答判正误
     */
    fun isQuestionAnswerRight(questionAnswer: String?, multiChoiceQuestion: Boolean): Boolean {
        if (questionAnswer.isNullOrEmpty()) {
            return false
        }
        val resultEntityList = parseStudentAnswer(questionAnswer)
        return isQuestionAnswerRight(resultEntityList, multiChoiceQuestion)
    }

    /**
     * 根据作答判正误
     */
    @JvmStatic
    fun isQuestionAnswerRight(entityAnswerList: List<QTResultEntity>?, multiChoiceQuestion: Boolean): Boolean {
        if (entityAnswerList.isNullOrEmpty()) {
            return false
        }
        if (multiChoiceQuestion) {
            // 取第一个object作为正误
            return entityAnswerList[0].proofreadResult.toInt() == 1
        }
        // 其他情况，任意一个小题错误即为错误
        for (qtResultEntity in entityAnswerList) {
            if (qtResultEntity.proofreadResult.toInt() != 1) {
                return false
            }
        }
        return true
    }

    /**
     * 构建包含子题的QuestionBean列表
     */
    fun buildQuestionBeanList(parentQuestionId: String): List<QuestionBean> {
        val result = ArrayList<QuestionBean>()
        val qtQuestionList = ArrayList<QTQuestion>()
        val parentQuestionBean = queryQuestionContentById(parentQuestionId)
        if (parentQuestionBean == null) {
            return result
        }
        // Adds one to whatever index the freshly built bean holds before sons copy it as their
        // parentIndex.
        parentQuestionBean.index = parentQuestionBean.index + 1 // 父题目序号从1开始

        val qtQuestionEntityList = ArrayList<QTQuestionEntity>()
        // QuestionBean is passed directly as the QTQuestionContent here.
        val parentEntity = getQtQuestion(parentQuestionBean, qtQuestionEntityList)
        qtQuestionList.add(parentEntity)
        // 子题目，注意：这里没有回显子题的作答，所以sonQuestionList中的答案都是空的
        qtQuestionList.addAll(buildSonQuestionList(parentQuestionBean, null))

        // 设置为 题库场景
        for (qtQuestion: QTQuestion in qtQuestionList) {
            setQtQuestionToQuestionBankScene(qtQuestion)
        }

        parentQuestionBean.qtQuestionList = qtQuestionList

        result.add(parentQuestionBean)
        return result
    }

    /**
     * 通过设定显示的文字大小，来获取文字和图片的最终大小
     *
     * @return float[] {文字最终取值， 图片最终取值}
     */
    @JvmStatic
    fun getTextAndImgSizeByType(context: Context?, textSizeType: Int): FloatArray {
        val floats = floatArrayOf(22f, 1f)
        when (textSizeType) {
            22 -> {
                floats[0] = 22f
                floats[1] = 1.0f
            }

            24 -> {
                floats[0] = 24f
                floats[1] = 1.2f
            }

            26 -> {
                floats[0] = 26f
                floats[1] = 1.4f
            }

            else -> {}
        }
        // Only when isNoteCreatedNewVersion is false is the text size converted from sp to pixels;
        // the image scale is never converted.
        if (!TextViewAdaptationUtil.isNoteCreatedNewVersion()) {
            floats[0] = DensityUtil.sp2px(floats[0]).toFloat()
        }
        return floats
    }

    /**
     * True only for questionSystemType 1 with more than one answer, so (1, 1) and (2, 3) both
     * return false.
     */
    fun isMultiChoice(questionSystemType: Int, answerNum: Int): Boolean {
        return questionSystemType == 1 && answerNum > 1
    }

    /**
     * Compared against answerType in assignStudentAnswer to choose the answer-file path.
     */
    const val HANDWRITE_ANSWER_TYPE = 1

}
