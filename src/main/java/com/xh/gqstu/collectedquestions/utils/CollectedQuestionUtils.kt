/*
 * Turns a CollectQuestion into an ordered list of QTQuestion items and provides small helpers for
 * tag images and mode checks. Both list builders look up the parent's content through
 * QuestionUtils, put the parent first, and then append its child questions. The two builders
 * differ in where the child ids come from and in whether answers are attached.
 * buildQtQuestionListOfTiled relies on buildSonQuestionListOfTiled, which takes child ids from the
 * answer DTO's questionIds when present and otherwise from the parent's own sonQuestionIds.
 */
package com.xh.gqstu.collectedquestions.utils

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.R
import com.xh.gqstu.questiondetail.utils.DetailQuestionUtils
import com.xh.questiontype.bean.QTQuestion

object CollectedQuestionUtils {

    @JvmStatic
    fun generateTagImageView(tagId: Int, context: Context): ImageView {
        val tagIv = ImageView(context)
        // Tag ids 1 to 4 each map to their own mipmap, and every other value, including 0 or
        // negatives, falls through to the green one.
        val tagBg = when (tagId) {
            1 -> {
                R.mipmap.wtb_btn_yellow
            }
            2 -> {
                R.mipmap.wtb_btn_blue
            }
            3 -> {
                R.mipmap.wtb_btn_red
            }
            4 -> {
                R.mipmap.wtb_btn_orange
            }
            else -> {
                R.mipmap.wtb_btn_green
            }
        }
        tagIv.setImageResource(tagBg)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The dp_8 dimension comes back in pixels as a float and is truncated by toInt.
        lp.leftMargin = context.resources.getDimension(R.dimen.dp_8).toInt()
        tagIv.layoutParams = lp
        return tagIv
    }

    /**
     * Only subject ids 2 and 4 return true.
     */
    fun isSupportSimilar(subjectId: Int): Boolean = (subjectId == 2 || subjectId == 4)

    fun buildQtQuestionListOfTizhou(parentQuestion: CollectQuestion, withAnswer: Boolean = false, child: Boolean = false): MutableList<QTQuestion> {
        val qtQuestionList = mutableListOf<QTQuestion>()
        // When no content is found, an empty list is returned, so the caller gets no parent entry
        // at all.
        var parentQuestionContent = QuestionUtils.queryQuestionContentById(parentQuestion.questionId)
                ?: return qtQuestionList
        // On this path the result holds at most the one entry keyed by the parent id in the map
        // built from questionIds. It is empty if that key is missing, and withAnswer is ignored.
        if (child && parentQuestionContent.layoutType == 2) {

            val questionIds = parentQuestion.answerDto.questionIds

            var parent = DetailQuestionUtils.getChildTypeLayoutQuestion(questionIds, 6)[parentQuestion.questionId]
            if (parent != null) {
                qtQuestionList.add(QuestionUtils.getQtQuestion(parent, arrayListOf()))
            }

            return qtQuestionList
        }
        val parentQtQuestion = QuestionUtils.getQtQuestion(parentQuestionContent, arrayListOf())
        qtQuestionList.add(parentQtQuestion)
        // Without child ids, the student answer goes on the parent only when withAnswer is set.
        // With children, the answer DTO is always handed to buildSonQuestionList regardless of
        // withAnswer.
        if (parentQuestionContent.sonQuestionIds.isNullOrEmpty()) {
            if (withAnswer) {
                QuestionUtils.assignStudentAnswer(parentQuestion.answerDto, parentQtQuestion)
            }
        } else {
            val answerDtoBean = parentQuestion.answerDto
            val sonQuestionList: List<QTQuestion> = QuestionUtils.buildSonQuestionList(parentQuestionContent, answerDtoBean)
            qtQuestionList.addAll(sonQuestionList)
        }
        return qtQuestionList
    }

    fun buildQtQuestionListOfTiled(parentQuestion: CollectQuestion): MutableList<QTQuestion> {
        val qtQuestionList = mutableListOf<QTQuestion>()
        val parentQuestionContent = QuestionUtils.queryQuestionContentById(parentQuestion.questionId)
                ?: return qtQuestionList
        val parentQtQuestion = QuestionUtils.getQtQuestion(parentQuestionContent, arrayListOf())
        qtQuestionList.add(parentQtQuestion)
        // Tiled mode never assigns a student answer to a parent that has no children.
        if (parentQuestionContent.sonQuestionIds.isNullOrEmpty()) {
            return qtQuestionList
        }
        val answerDtoBean = parentQuestion.answerDto
        val sonQuestionList: List<QTQuestion> = buildSonQuestionListOfTiled(parentQuestionContent, answerDtoBean)
        qtQuestionList.addAll(sonQuestionList)
        return qtQuestionList
    }

    /**
     * 构建平铺模式子题列表
     * @param parentQuestionBean 母题目内容实体类
     * @param answerDtoBean 答案表DTO实体类
     * @return 子题列表
     */
    fun buildSonQuestionListOfTiled(parentQuestionBean: QuestionBean, answerDtoBean: AnswerDtoBean?): List<QTQuestion> {
        val qtQuestionList = ArrayList<QTQuestion>()
        val sonQuestionIds: String
        // A null DTO, or one with null or empty questionIds, falls back to the parent's
        // sonQuestionIds string.
        if (answerDtoBean?.questionIds.isNullOrEmpty()) {
            sonQuestionIds = parentQuestionBean.sonQuestionIds
        } else {
            // 使用答案中记录的题目id（去掉母题id）拼接成子题id串
            val collectSonQuestionIdList = answerDtoBean!!.questionIds // 已收藏的子题目id列表
            // This removes the parent id from the DTO's own list, so answerDtoBean.questionIds no
            // longer contains it after the call.
            collectSonQuestionIdList.remove(parentQuestionBean.questionId)
            val sb = StringBuilder()
            collectSonQuestionIdList.forEach {
                // The separator goes only between items, so ids [11, 12] become "11,12".
                if (sb.isNotEmpty()) {
                    sb.append(",")
                }
                sb.append(it)
            }
            sonQuestionIds = sb.toString()
        }

        // Pre-increment numbers the children 1, 2, 3 in the order getQTSonQuestionList returns
        // them, and each child copies the parent's index as parentIndex.
        var index = 0
        QuestionUtils.getQTSonQuestionList(sonQuestionIds).forEach { sonIt ->
            sonIt.index = ++index
            sonIt.parentIndex = parentQuestionBean.index
            val qtQuestion = QuestionUtils.getQtQuestion(sonIt, arrayListOf())
            qtQuestionList.add(qtQuestion)
        }
        return qtQuestionList
    }

    fun parseWithYunzuoyeMode(answerDtoBean: AnswerDtoBean?): Boolean {
        // This is true only when proofsUrl contains non-whitespace text. A null DTO, null url or
        // blank url gives false.
        return !answerDtoBean?.proofsUrl.isNullOrBlank()
    }
}
