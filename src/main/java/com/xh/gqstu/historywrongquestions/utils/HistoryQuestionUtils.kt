/*
 * Builds the list of QTQuestion items shown for one historical wrong question, from either Qt or
 * cloud homework data. buildQtQuestionList loads the parent by id and converts it. It then either
 * appends sons from buildSonQuestionList or assigns the student's answer to the parent itself.
 * getChildLayoutQtQuestion does the conversion for cloud homework parents whose layoutType is 2.
 * Whenever the list is not empty, the parent comes first.
 */
package com.xh.gqstu.historywrongquestions.utils

import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.utils.QuestionUtils
import com.xh.common.utils.yunzuoye.YunZuoYeQuestionUtils
import com.xh.gqstu.questiondetail.utils.DetailQuestionUtils
import com.xh.questiontype.bean.QTQuestion

object HistoryQuestionUtils {
    /**
     * 该方法适用于历史错题：Qt题、云作业历史错题
     * 组装父题和子题列表
     * @param parentQuestionId String
     * @param answerDtoBean AnswerDtoBean?
     * @param isYunZuoYe Boolean
     * @return List<QTQuestion>
     */
    fun buildQtQuestionList(parentQuestionId: String, answerDtoBean: AnswerDtoBean?, isYunZuoYe: Boolean): List<QTQuestion> {
        // Returns an empty list if the parent id is unknown or conversion gives null. For cloud
        // homework with layoutType 2, the result is just the parent, with the answer stored under
        // the parent id. Otherwise, non-empty sonQuestionIds give the parent with no answer,
        // followed by its sons. With no sons, the parent alone gets the answer.
        val qtQuestionList = mutableListOf<QTQuestion>()
        val parentQuestionBean = QuestionUtils.queryQuestionContentById(parentQuestionId) ?: return qtQuestionList
        val isLayoutType = parentQuestionBean.layoutType == 2
        //解析子题型
        val parentQtQuestion = (if (isLayoutType && isYunZuoYe) getChildLayoutQtQuestion(parentQuestionBean) else QuestionUtils.getQtQuestion(parentQuestionBean, arrayListOf()))
                ?: return qtQuestionList
        qtQuestionList.add(parentQtQuestion)
        //如果是子题类型则添加子题
        if (!(isYunZuoYe && isLayoutType) && !parentQuestionBean.sonQuestionIds.isNullOrEmpty()) {
            qtQuestionList.addAll(buildSonQuestionList(parentQuestionBean, answerDtoBean, isYunZuoYe))
        } else {
            if (isYunZuoYe) {
                YunZuoYeQuestionUtils.assignStudentAnswer(QuestionUtils.getQuestionAnswerMap(answerDtoBean)[parentQuestionId], parentQtQuestion)
            } else {
                QuestionUtils.assignStudentAnswer(answerDtoBean, parentQtQuestion)
            }
        }
        return qtQuestionList
    }

    /**
     * 云作业的组合题需要调用这个方法解析题目
     * @param questionBean QuestionBean
     * @return QTQuestion?
     */
    private fun getChildLayoutQtQuestion(questionBean: QuestionBean): QTQuestion? {
        // The ids are the parent's id followed by its comma-separated son ids, so parent p with
        // sons a,b gives [p, a, b]. Only the entry keyed by the parent id is converted, and a
        // missing entry returns null.
        val questionIdList = mutableListOf<String>().apply {
            add(questionBean.questionId)
            addAll(questionBean.sonQuestionIds.split(Regex(",")))
        }
        val childQuestionBeanMap = DetailQuestionUtils.getChildTypeLayoutQuestion(questionIdList, 6)
        val childQuestionBean = childQuestionBeanMap[questionBean.questionId] ?: return null
        return QuestionUtils.getQtQuestion(childQuestionBean, arrayListOf())
    }

    /**
     * 组装子题列表
     * @param parentQuestionBean QuestionBean
     * @param answerDto AnswerDtoBean?
     * @param yunZuoYe Boolean
     * @return List<QTQuestion>
     */
    private fun buildSonQuestionList(parentQuestionBean: QuestionBean, answerDto: AnswerDtoBean?, yunZuoYe: Boolean): List<QTQuestion> {
        val sonQuestionList = arrayListOf<QTQuestion>()
        //(1)更新子题目层级序号
        val qtSonQuestionList = QuestionUtils.getQTSonQuestionList(parentQuestionBean.sonQuestionIds)
        var tempIndex = 0
        //(2)学生存在这道题的作答情况，则为子题目是否答对答错，设置标志转台
        val questionAnswerMap = if (answerDto != null) QuestionUtils.getQuestionAnswerMap(answerDto) else null
        for (item in qtSonQuestionList) {
            // Numbering starts at 1 and also advances for skipped sons, so kept sons keep their
            // numbers. With three sons and son 2 answered right, sons 1 and 3 remain.
            item.index = ++tempIndex
            item.parentIndex = parentQuestionBean.index
            val qtQuestion = QuestionUtils.getQtQuestion(item, arrayListOf())
            // Without answer data, every son is kept with no answer set. With it, only sons that
            // have an answer judged wrong are kept.
            if (questionAnswerMap == null) {
                sonQuestionList.add(qtQuestion)
            } else {
                val answer = questionAnswerMap[item.questionId]
                // A null or empty answerFileList counts as 0 files for the multi-choice check.
                val fileCount = if (item.answerFileList.isNullOrEmpty()) 0 else item.answerFileList.size
                val isMultiQuestion = QuestionUtils.isMultiChoice(item.questionSystemType, fileCount)
                //只保存有作答且答错的题目
                if (answer == null || QuestionUtils.isQuestionAnswerRight(answer.studentAnswer, isMultiQuestion)) continue
                if (yunZuoYe) {
                    YunZuoYeQuestionUtils.assignStudentAnswer(answer, qtQuestion)
                } else {
                    QuestionUtils.assignStudentAnswer(answer, qtQuestion)
                }
                sonQuestionList.add(qtQuestion)
            }
        }
        return sonQuestionList
    }
}
