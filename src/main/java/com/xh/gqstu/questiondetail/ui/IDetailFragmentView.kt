/*
 * Declares the callbacks a single question page's view receives from its presenter: content,
 * title, knowledge points, wrong reasons, tags, catalogue and explanation text, plus progress and
 * failure handling. The view does the rendering, and the interface only fixes what data each call
 * carries.
 */
package com.xh.gqstu.questiondetail.ui

import android.content.Intent

import com.xh.android.bean.RequestFailBean
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.gqstu.offline.dialogfragment.CacheTagBean
import com.xh.gqstu.offline.flex.FlexItem
import com.xh.questiontype.bean.QTQuestion
import com.xh.xhcore.common.base.IBaseView

import java.util.ArrayList

interface IDetailFragmentView : IBaseView {
    // 更新知识点数据
    fun initKnowledge(list: List<StudentTagBean>?)
    // 设置标题
    fun initTitle(typeName: String, isHaveMicro: Boolean, realIndex: Int)
    // 设置错因列表
    fun initWrongReason(list: MutableList<FlexItem>)
    // 设置标签数据
    fun setTagData(tagList: ArrayList<Int>?)

    /**
     * Carries the whole page content in one call, and every argument except isShowAnswer and
     * realIndex may be null.
     */
    fun setData(qtQuestions: List<QTQuestion>?, stuAnnotationPath: String?, collectVersion: Int?,
                userTypeMap: Map<String, String>?, isShowAnswer: Boolean, realIndex: Int)

    /**
     * 显示标签列表弹框
     */
    fun showTagDialogImpl(subjectId: Int, cacheTagBean: CacheTagBean)

    /**
     * 设置课本目录
     */
    fun setShowCatalogueContent(text: String?)
    /**
     * 设置解析
     */
    fun setExplainText(explainText: String, isShowExplain: Boolean)

    // 标记成功
    fun onUpdateQuestionLablesSuccess()

    // 强制重加载
    fun forceLoadData()

    // 跳转题型需要参数
    fun goAddition(intent: Intent)

    // 显示Dialog形式的Progress
    fun showDefaultProgress()

    // 隐藏默认形式的Progress
    fun hideDefaultProgress()
    // 更新Loading状态的ProgressView
    fun updateLoading()
    // 请求失败回调
    fun httpFailed(bean : RequestFailBean?)

}
