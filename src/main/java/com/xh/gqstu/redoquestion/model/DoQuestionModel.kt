/*
 * Builds QuestionBean objects for redoing a question from locally stored QuestionContent and
 * collection records, and passes game submit, reason and recommend requests straight to the
 * network API. getQuestionContent first asks QuestionManager to load content for the parent ID (if
 * there is one) and the question ID. Its success callback then reads the content back by ID and
 * picks a builder by the stem's layout type. The layout-type builder puts all sub-question content
 * inside one QTQuestion, while the normal builder adds the sub-questions as separate QTQuestion
 * entries after the main one.
 */
package com.xh.gqstu.redoquestion.model

import android.util.Log
import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.table.QuestionContent
import com.xh.common.manager.LocalLogManager
import com.xh.common.manager.QuestionManager
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.ReasonRequest
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.questiondetail.utils.DetailQuestionUtils
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.redoquestion.bean.StudentGameBean
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionContent

class DoQuestionModel {
    /**
     * 转成 QuestionBean (小题类)
     */
    fun questionBeanForLayoutChildQuestion(questionContent:QuestionContent):QuestionBean{
        // The result always holds exactly one QTQuestion, and its content is looked up by
        // questionId in the collection DetailQuestionUtils returns for the assembled ID list.
        val list = ArrayList<QTQuestion>()
        val questionBean = QuestionBean()
        val questionId = questionContent.questionId
        QuestionUtils.toQuestionBean(questionContent, questionBean, false)
        val qtQuestion = QuestionUtils.getQtQuestion(questionBean as QTQuestionContent, ArrayList())
        //表中查询需要的ID数组
        val collectQuestion = CollectionQuestionHelper.getCollectQuestion(questionId)
        // The parent ID always comes first in the fallback list, so parent "A" with sonQuestionIds
        // "b,c" gives [A, b, c]; an empty sonQuestionIds string still adds one empty entry,
        // because split on "" yields [""].
        var questionIds = mutableListOf<String>()
        val answerDtoBean = collectQuestion?.answerDto
        if ( answerDtoBean?.questionIds.isNullOrEmpty().not()){
            questionIds = answerDtoBean?.questionIds!!
        }else{//没有收藏记录时，用大题 ID 加上小题 ID 拼接
            val sonQuestionIds = questionContent.sonQuestionIds
            questionIds.add(questionId)
            for (id in sonQuestionIds.split(",")){
                questionIds.add(id)
            }
        }
        val questionlist = DetailQuestionUtils.getChildTypeLayoutQuestion(questionIds,1)
        //把大题对应的内容赋给题目
        qtQuestion.qtQuestionEntity.questionContent = questionlist[questionId]
        // This changes the caller's QuestionContent, after its sonQuestionIds have already been
        // read above.
        questionContent.sonQuestionIds = null
        list.add(qtQuestion)

        // Every QTQuestion in the list is marked with setQtQuestionToDoQuestion before the list is
        // stored on the bean.
        for (q in list) {
            QuestionUtils.setQtQuestionToDoQuestion(q)
        }
        questionBean.qtQuestionList = list
        return  questionBean
    }

    /**
     * 转成 QuestionBean (非小题类)，sonid 不为空时只保留该小题
     */
    fun questionBeanForNormalQuestion(questionContent:QuestionContent,sonid:String?=null): QuestionBean {
        // The main question is always list entry 0, and any sub-questions are appended after it.
        val list = ArrayList<QTQuestion>()
        val questionBean = QuestionBean()
        QuestionUtils.toQuestionBean(questionContent, questionBean, true)
        list.add(QuestionUtils.getQtQuestion(questionBean as QTQuestionContent, ArrayList()))
        val collectQuestion = CollectionQuestionHelper.getCollectQuestion(questionContent.questionId)
        if (collectQuestion != null) {
            // With a collection record, the sub-questions come from its answerDto through the
            // tiled builder; without one, QuestionUtils.buildSonQuestionList is called with null.
            var childQuestionList=CollectedQuestionUtils.buildSonQuestionListOfTiled(questionBean, collectQuestion.answerDto)
            // When sonid is given, only sub-questions whose content questionId equals it are kept.
            // A parent with children b and c and sonid "c" yields [parent, c], and a sonid that
            // matches no child leaves only the parent.
            if (sonid !=null) {
                for (child in childQuestionList) {
                    if (child.qtQuestionEntity.questionContent.questionId == sonid) {
                        list.add(child)
                    }
                }
            }else {
                list.addAll(childQuestionList)
            }
        } else {
            var childQuestionList=QuestionUtils.buildSonQuestionList(questionBean, null)
            if (sonid !=null) {
                for (child in childQuestionList) {
                    if (child.qtQuestionEntity.questionContent.questionId == sonid) {
                        list.add(child)
                    }
                }
            }else {
                list.addAll(childQuestionList)
            }
        }
        for (q in list) {
            QuestionUtils.setQtQuestionToDoQuestion(q)
        }
        questionBean.qtQuestionList = list
        return  questionBean
    }

     fun getQuestionContent(
         reDoQuestionBean: ReDoQuestionBean,
         listener: AbstractOnApiListener<List<QuestionBean>>
     ) {
         val questionId=reDoQuestionBean.questionId
         // A parentQuestionId of "0", null or empty counts as no parent. Parent "P" with question
         // "Q" gives [P, Q], and parent "0" gives [Q].
         val orderIds = mutableListOf<String>()
         //有大题时先拼上大题 ID
         if ("0"!=reDoQuestionBean.parentQuestionId && reDoQuestionBean.parentQuestionId.isNullOrEmpty().not()){
             orderIds.add(reDoQuestionBean.parentQuestionId!!)
         }
         orderIds.add(questionId)
         //加载 QuestionContent
        QuestionManager.instance.getQuestionContent(orderIds, object :
            QuestionManager.QuestionContentCallback {
            // The callback receives no data, so the content is read again by ID through
            // QuestionContentHelper, after repeating the same parent test used to build orderIds.
            override fun onSuccess() {
                val questionBeans = mutableListOf<QuestionBean>()
                if ("0" != reDoQuestionBean.parentQuestionId && reDoQuestionBean.parentQuestionId.isNullOrEmpty().not()){
                    // When there is a parent, the bean is built from the parent's content. The
                    // redo question's ID is passed as sonid only to the normal builder, so the
                    // layout-type builder keeps all sub-questions.
                    val questionContent = QuestionContentHelper.queryQuestionContentById(reDoQuestionBean.parentQuestionId)
                    if (questionContent != null) {
                        Log.e("TAG", "reDoQuestionBean.scene==" + reDoQuestionBean.scene.toString())
                        if (questionContent.stem.questionLayoutType==2){
                            LocalLogManager.getInstance().doQuestionLog("小题类布局")
                            val questionBeanForLayout = questionBeanForLayoutChildQuestion(questionContent)
                            questionBeans.add(questionBeanForLayout)
                        }else{
                            LocalLogManager.getInstance().doQuestionLog("非小题类布局")
                            val questionBeanForNormal = questionBeanForNormalQuestion(questionContent,reDoQuestionBean.questionId)
                            questionBeans.add(questionBeanForNormal)
                        }
                    }
                    // If the content lookup returns null, the listener still gets onSuccess, but
                    // with an empty list.
                    listener.onSuccess(questionBeans)
                }else{
                    val questionContent = QuestionContentHelper.queryQuestionContentById(reDoQuestionBean.questionId)
                    if (questionContent != null) {
                        Log.e("TAG", "reDoQuestionBean.scene==" + reDoQuestionBean.scene.toString())
                        if (questionContent.stem.questionLayoutType==2){
                            LocalLogManager.getInstance().doQuestionLog("小题类布局")
                            val questionBeanForLayout = questionBeanForLayoutChildQuestion(questionContent)
                            questionBeans.add(questionBeanForLayout)
                        }else{
                            LocalLogManager.getInstance().doQuestionLog("非小题类布局")
                            val questionBeanForNormal = questionBeanForNormalQuestion(questionContent)
                            questionBeans.add(questionBeanForNormal)
                        }
                    }
                    listener.onSuccess(questionBeans)
                }
            }

            // A null requestFailBean with a non-null msg is wrapped in a new RequestFailBean whose
            // tipInfo is msg; if both are null, the listener is not called at all.
            override fun onError(requestFailBean: RequestFailBean?, msg: String?) {
                if (requestFailBean != null) {
                    listener.onError(requestFailBean)
                } else if (null != msg) {
                    val bean = RequestFailBean()
                    bean.tipInfo = msg
                    listener.onError(bean)
                }
            }

        })

    }
    /**
     * Each of the last three methods passes its arguments straight to the API object from
     * NetworkApiFactoryImpl, and the result reaches the caller only through the given listener.
     */
    fun requestGameSubmit(gameBean: StudentGameBean, listener: AbstractOnApiListener<Boolean>){
        NetworkApiFactoryImpl.getInstance().doQuestionApi.redoGameSubmit(gameBean,listener)
    }

    fun reasonRequest(typeId: Int, request: ReasonRequest, listener: AbstractOnApiListener<Boolean>){
        NetworkApiFactoryImpl.getInstance().commonApi.reasonSubmit(typeId,request,listener)
    }

    fun recommend(subjectId: Int, questionId: String, listener: AbstractOnApiListener<RecommendResponse>){
        NetworkApiFactoryImpl.getInstance().commonApi.recommend(subjectId, questionId, listener)
    }
}
