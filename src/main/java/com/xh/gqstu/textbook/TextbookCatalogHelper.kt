/*
 * Collects static helpers for choosing a textbook and its catalog. They open the chooser screen,
 * store and read the chosen textbook through MmkvUtils, build display text, and fill missing
 * choices from DictionaryHelper lookups. handleTextbookData joins network term, version and
 * dictionary lists into AllRelationBean rows and saves them. convertCatalogLevel sorts a flat
 * catalog list and hands it to the recursive setCatalogLevelParams, which links each node to its
 * children and sets the level, position and ancestor data used to draw the tree.
 */
package com.xh.gqstu.textbook

import android.content.Context
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.common.bean.CatalogLevelBean
import com.xh.common.bean.CatalogLevelChildBean
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.consts.DictionaryParamEnum
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.AllRelationBean
import com.xh.common.databaseapi.table.DictionaryBean
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.response.TextBookSchoolTermBean
import com.xh.common.networkapi.response.TextBookVersionCompareBean
import com.xh.common.networkapi.response.TextbookCatalogListResp
import com.xh.gqstu.AppRouter
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import kotlin.jvm.JvmStatic

/**
 * @Des: 教材目录选择
 */
object TextbookCatalogHelper {

    @JvmStatic
    fun toChooseTextbookView(context: Context, textbookBean: TextbookCatalogBean) {
        AppMethodBeat.i(5088)
        AppRouter.nextChooseTextbookCatalog(context,textbookBean)
        AppMethodBeat.o(5088)
    }

    @JvmStatic
    fun saveChooseTextbookData(textbookBean:ChooseTextbookBean?) { AppMethodBeat.i(5090)
        MmkvUtils.putChooseTextbook(textbookBean)
        AppMethodBeat.o(5090)
    }

    @JvmStatic
    fun readChooseTextbookData(subjectId:Int):ChooseTextbookBean? { AppMethodBeat.i(5093)
        val result = MmkvUtils.getChooseTextbook(subjectId)
        AppMethodBeat.o(5093)
        return result
    }

    /**
     * Returns null when catalogName is null or no dictionary record matches the three ids.
     * Otherwise the catalog name alone is the fallback, prefixed only when both textbook and grade
     * names are non-empty: textbook X, grade Y and catalog Z give X-Y-Z, and an empty catalog name
     * gives X-Y.
     */
    @JvmStatic
    fun getTextbookAndCatalogText(subjectId:Int,gradeId:Int,textbookId:Int,catalogName: String?): String? { AppMethodBeat.i(5104)
        if (catalogName==null){
            AppMethodBeat.o(5104)
            return null
        }
        var result: String? = null
        val data = DictionaryHelper.getGradeAndTextbookData(subjectId,gradeId,textbookId)
        if (data != null) {
            result = catalogName
            val textbookName = data.textVersionName
            if (textbookName.isNullOrEmpty().not()){
                val gradeName = data.gradeName
                if (gradeName.isNullOrEmpty().not()){
                    result = if (!catalogName.isNullOrEmpty()) {
                        "${textbookName}-${gradeName}-$catalogName"
                    }else{
                        "${textbookName}-${gradeName}"
                    }
                }
            }
        }
        AppMethodBeat.o(5104)
        return result
    }

    /**
     * Mutates and returns the same bean. If any of the grade, textbook or subject ids is zero or
     * negative, defaults are picked: stage 2 and subject 1 stand in for missing values, then the
     * first listed grade and the first listed textbook are taken. For example, grade 7, textbook 0
     * and subject 3 take this branch, and grade 7 is replaced by the first listed grade.
     */
    @JvmStatic
    fun getDefaultChooseTextbook(chooseTextbookBean:ChooseTextbookBean):ChooseTextbookBean { AppMethodBeat.i(5118)
        var stageId = chooseTextbookBean.stageId
        var subject = chooseTextbookBean.subject
        var gradeId = chooseTextbookBean.gradeId
        val textbookId = chooseTextbookBean.textbookId
        if (gradeId <= 0 || textbookId <= 0 || subject <= 0) {
            // These fallbacks only steer the lookups; the bean's stage and subject change only if
            // a textbook record is found below.
            if (stageId <= 0) {
                stageId = 2
            }
            if (subject <= 0) {
                subject = 1
            }
            val gradeResultList =
                DictionaryHelper.getGradeList(stageId,subject)
            val gradeInfoBean = gradeResultList?.firstOrNull()
            if (gradeInfoBean != null) {
                gradeId = gradeInfoBean.gradeId
                chooseTextbookBean.gradeId = gradeInfoBean.gradeId
                chooseTextbookBean.gradeName = gradeInfoBean.gradeName
            }
            // Uses the new grade id if one was found; otherwise it uses the original, possibly
            // non-positive one.
            val textbookResultList = DictionaryHelper.getTextbookList(stageId, subject, gradeId)
            val textbookInfo = textbookResultList?.firstOrNull()
            if (textbookInfo != null) {
                chooseTextbookBean.subject = textbookInfo.subjectId
                chooseTextbookBean.stageId = textbookInfo.stageId
                chooseTextbookBean.stageName = textbookInfo.stageName
                chooseTextbookBean.textbookId = textbookInfo.textVersionId
                chooseTextbookBean.textbookName = textbookInfo.textVersionName
            }
        } else {
            // All three ids are positive here, so the full record is fetched and overwrites every
            // field; with no match, the bean comes back unchanged.
            val gradeTextbookInfo =
                DictionaryHelper.getGradeAndTextbookData(subject,gradeId ,textbookId )
            if (gradeTextbookInfo!=null){
                chooseTextbookBean.subject = gradeTextbookInfo.subjectId
                chooseTextbookBean.stageId = gradeTextbookInfo.stageId
                chooseTextbookBean.stageName = gradeTextbookInfo.stageName
                chooseTextbookBean.gradeId = gradeTextbookInfo.gradeId
                chooseTextbookBean.gradeName = gradeTextbookInfo.gradeName
                chooseTextbookBean.textbookId = gradeTextbookInfo.textVersionId
                chooseTextbookBean.textbookName = gradeTextbookInfo.textVersionName
            }
        }
        AppMethodBeat.o(5118)
        return chooseTextbookBean
    }

    /**
     * Nothing is saved unless both the term and version lists are non-null and at least one term
     * id equals a version's grade id. Each such pair gives one row, so a term matching three
     * versions yields three rows. Without dictionaryBeans, rows are saved with only the stage 4
     * name filled.
     */
    @JvmStatic
    fun handleTextbookData(relationBeans: List<TextBookSchoolTermBean>?, gradeSubjectVersionBeans: List<TextBookVersionCompareBean>?, dictionaryBeans: List<DictionaryBean>?) { AppMethodBeat.i(5137)
        val list= mutableListOf<AllRelationBean>()
        relationBeans?.let { schoolTermBeans ->
            for (schoolTermBean in schoolTermBeans) {
                gradeSubjectVersionBeans?.let { versionList ->
                    for (versionBean in versionList) {
                        if (schoolTermBean.termId == versionBean.gradeId) {
                            val allRelationBean=AllRelationBean()
                            // Preset name for stage 4; a STAGE dictionary entry with id 4
                            // overwrites it below.
                            if (schoolTermBean.stage==4){
                                allRelationBean.setStageName("高中")
                            }
                            allRelationBean.setStageId(schoolTermBean.stage)
                            allRelationBean.setGradeId(schoolTermBean.termId)
                            allRelationBean.setSubjectId(versionBean.subjectId)
                            allRelationBean.setTextVersionId(versionBean.textBookVersion)
                            allRelationBean.setPrimaryKeyId(allRelationBean.generatePrimaryKeyId())
                            list.add(allRelationBean)
                        }
                    }
                }
            }
        }
        if (list.isNotEmpty()){
            val paramsTypeList= mutableListOf<String>()
            paramsTypeList.add(DictionaryParamEnum.STAGE.text)
            paramsTypeList.add(DictionaryParamEnum.GRADE.text)
            paramsTypeList.add(DictionaryParamEnum.SUBJECT.text)
            paramsTypeList.add(DictionaryParamEnum.TEXT_BOOK_VERSION.text)
            dictionaryBeans?.let { dictionaries ->
                val chooseList=dictionaries.filter {
                    dic->paramsTypeList.contains(dic.paramType)
                }
                for (bean in chooseList) {
                    val paramType = bean.paramType
                    val id: Int = bean.id
                    val name = bean.name
                    for (dataBean in list) {
                        if (paramType == DictionaryParamEnum.STAGE.text) {
                            if (id == dataBean.stageId) {
                                dataBean.setStageName(name)
                            }
                        } else if (paramType == DictionaryParamEnum.GRADE.text) {
                            if (id == dataBean.gradeId) {
                                dataBean.setGradeName(name)
                            }
                        } else if (paramType == DictionaryParamEnum.SUBJECT.text) {
                            if (id == dataBean.subjectId) {
                                dataBean.setSubjectName(name)
                            }
                        } else if (paramType == DictionaryParamEnum.TEXT_BOOK_VERSION.text) {
                            if (id == dataBean.textVersionId) {
                                dataBean.setTextVersionName(name)
                            }
                        }
                    }
                }
            }
            DictionaryHelper.saveAllRelationData(list)
        }
        AppMethodBeat.o(5137)
    }

    /**
     * 处理目录列表数据层级关系
     */
    @JvmStatic
    fun convertCatalogLevel(data:TextbookCatalogListResp?):List<CatalogLevelBean> { AppMethodBeat.i(5141)
        // Null data or a null catalog list yields an empty list.
        var result: List<CatalogLevelBean> = mutableListOf()
        val originalList = data?.catalogCoachDto
        //排序catalogIndex
        if (originalList != null) {
            if (originalList.size > 1) {
                // Sorts the response's own list in place by catalogIndex, so sibling order in the
                // tree follows catalogIndex.
                originalList.sortWith { p1, p2 ->
                    compareValues(
                        p1.catalogIndex,
                        p2.catalogIndex
                    )
                }
            }
        }
        if (originalList != null) {
            val parents = originalList.filter { it.isTopLevel }
            val children = originalList.filter { !it.isTopLevel }
            // Top-level nodes start at level 0 with empty ancestor lists and parent id "0", which
            // keeps their own id out of parentIds. Nodes whose parent id matches no reachable node
            // are never attached and drop out of the result.
            setCatalogLevelParams(parents,0,children,mutableListOf(),mutableListOf(),"0")
            // Only the roots are returned; deeper nodes are reached through each node's child
            // list.
            result = parents.toMutableList()
        }
        AppMethodBeat.o(5141)
        return result
    }

    /**
     * 设置层级、halfType等参数
     */
    @JvmStatic
    private fun setCatalogLevelParams(
        parents: List<CatalogLevelBean>?,
        level:Int,
        children: List<CatalogLevelBean>?,
        parentsHalfTypes:MutableList<Int>,
        parentIds:MutableList<String>,
        parentId:String?
    ) { AppMethodBeat.i(5147)
        // Items that are not CatalogLevelChildBean are skipped together with their subtrees.
        parents?.forEachIndexed { index, parent ->
            if (parent is CatalogLevelChildBean) {
                val id = parent.catalogId
                val halfTypes:MutableList<Int> = mutableListOf()
                // Fresh copies for each node keep sibling branches from sharing or altering the
                // ancestor lists.
                halfTypes.addAll(parentsHalfTypes)
                val pids:MutableList<String> = mutableListOf()
                pids.addAll(parentIds)
                // halfType marks the position among siblings: 3 alone, 1 first, 0 middle, 2 last,
                // so three siblings get 1, 0 and 2. The value appended to halfTypes is coarser: 3
                // for the last or only node and 0 otherwise. The list ends with one entry per
                // level from the root to this node.
                if (index == 0 && 1 == parents.size) {
                    //第一个也是最后一个
                    parent.halfType = 3
                    halfTypes.add(3)
                } else {
                    if (index == 0) {
                        //第一
                        parent.halfType = 1
                        halfTypes.add(0)
                    } else {
                        if (parents.size == index + 1) {
                            //最后一个
                            parent.halfType = 2
                            halfTypes.add(3)
                        } else {
                            //中间
                            parent.halfType = 0
                            halfTypes.add(0)
                        }
                    }
                }
                parent.level = level
                parent.halfTypes = halfTypes
                // The node's own id is appended only below the top level: root A gets [], its
                // child B gets [B], and B's child C gets [B, C].
                if (!parentId.isNullOrEmpty() && parentId != "0") {
                    pids.add(id)
                }
                parent.parentIds = pids
                // Scans the whole non-top-level list at every node; the order follows the earlier
                // catalogIndex sort.
                val youngers = children?.filter {
                    it.parentCatalogId == id
                }?.toMutableList()
                parent.child = youngers
                parent.notShowQuestionCount = false
                val childList = parent.child
                if (!childList.isNullOrEmpty()) {
                    // Nodes with children hide the question count, while leaves show it; the
                    // recursion goes one level deeper with this node's copies of the lists.
                    parent.notShowQuestionCount = true
                    setCatalogLevelParams(childList,level+1,children,halfTypes, pids,id)
                }
            }
        }
        AppMethodBeat.o(5147)
    }


}
