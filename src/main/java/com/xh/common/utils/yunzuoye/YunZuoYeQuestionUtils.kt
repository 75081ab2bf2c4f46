package com.xh.common.utils.yunzuoye

import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.utils.QuestionUtils
import com.xh.questiontype.bean.QTQuestion

/**
 * Answers from cloud homework (云作业). These were marked by the teacher, so unlike
 * QuestionUtils.assignStudentAnswer the results keep the proofread state they came with.
 */
object YunZuoYeQuestionUtils {

    @JvmStatic
    fun assignStudentAnswer(answerDto: AnswerDtoBean?, qtQuestion: QTQuestion) {
        answerDto ?: return
        if (answerDto.answerType == QuestionUtils.HANDWRITE_ANSWER_TYPE) {
            val studentAnswer = answerDto.studentAnswer ?: return
            qtQuestion.qtQuestionEntity_2.resultDataSparse = QuestionUtils.replaceStuReplyWithAnswerFile(studentAnswer)
        } else {
            val resultEntities = QuestionUtils.parseStudentAnswer(answerDto.studentAnswer)
            if (resultEntities.isNullOrEmpty()) return
            QuestionUtils.setResultEntitiesToQtQuestion(resultEntities, qtQuestion)
        }
    }
}
