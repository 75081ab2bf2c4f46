/*
 * Turns the question record in bean (an offline question, a collected-question bean, a
 * wrong-question bean or a collect-question row) into a QTQuestion delivered through callBack,
 * with its coloured handwriting strokes shown or hidden. setQuestion does the first load and
 * reports whether the question is offline, and showStrokes later re-delivers it with strokes
 * toggled. For wrong questions, hidden strokes are parked in tmpStrokes so a later show can
 * restore them. The class also snapshots a view to an image file, sends it to another app through
 * an implicit intent, and checks that this app is installed.
 */
package com.xh.gqstu.sendquestion

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.util.SparseArray
import android.view.ViewGroup
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.RequestCallback
import com.xh.common.networkapi.response.WrongQuestionBean
import com.xh.common.util.GsonUtil
import com.xh.common.util.ToastUtils
import com.xh.common.utils.FileUtils
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.questiondetail.utils.DetailQuestionUtils
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTResultEntity

class SendQuestionHelper constructor(
    var bean: Any?, var callBack: (QTQuestion) -> Unit
) {
    /**
     * Stroke visibility read by setQuestion, and by showStrokes for wrong-question and
     * collect-question beans, so callers set it before those calls.
     */
    var isShowStrokes = false
    /**
     * Strokes removed from a wrong question while hidden; it stays null until a hide finds strokes
     * to remove.
     */
    var tmpStrokes: SparseArray<QTResultEntity>? = null

    companion object {
        const val SHARE_TYPE_IMAGE = "IMAGE"
        const val RESPONSE_PACKAGENAME = "com.xh.arespunc"
        const val IMAGE_CONTENT = "content"
        const val SHARE_TYPE = "shareType"
        const val SHARE_ACTION = "$RESPONSE_PACKAGENAME.share"
    }

    /**
     * 将视图内容截图并保存到本地
     */
    fun viewSnapshot(view: ViewGroup, callback: (path: String, width: Int, height: Int) -> Unit) {
        // The bitmap height is the sum of the child heights, not the view height; for example,
        // children 300 and 500 px tall give an 800 px bitmap at the view's width. No children, or
        // zero width, gives a zero dimension, which Bitmap.createBitmap rejects by throwing.
        val t1 = 0
        var t = 0
        val childCount = view.childCount
        for (i in t1 until childCount) {
            t += view.getChildAt(i).height
        }
        val b = Bitmap.createBitmap(view.width, t, Bitmap.Config.ARGB_8888)
        val cs = Canvas(b)
        view.draw(cs)

        // The saved path and bitmap size match the arguments that sendQuestionToResponse takes.
        callback(FileUtils.saveBitmapToLocal("screenShot", b), b.width, b.height)
    }


    fun checkShowStrokesBtn(): Boolean {
        // Collected beans and collect rows need at least one answer URL, wrong questions need
        // answersContentType 1, and any other or null bean gets false.
        return when (bean) {
            //离线试题的彩色手写不显示
            is OffLineQuestion -> {
                false
            }
            is CollectedQuestionBean -> {
                val b = bean as CollectedQuestionBean
                val strokesList = QuestionUtils.getAnswerUrlFromAnswerDto(b.collectQuestion?.answerDto)
                strokesList.isNotEmpty()
            }
            is WrongQuestionBean -> {
                val b = bean as WrongQuestionBean
                b.answersContentType == 1
            }
            is CollectQuestion -> {
                val b = bean as CollectQuestion
                val strokesList = QuestionUtils.getAnswerUrlFromAnswerDto(b.answerDto)
                strokesList.isNotEmpty()
            }
            else -> false
        }
    }

    /**
     * 分享题目截图
     */
    fun sendQuestionToResponse(context: Context, path: String, width: Int, height: Int) {

        // No package is set, so any activity handling SHARE_ACTION may receive the intent.
        val intent = Intent(SHARE_ACTION)
        intent.putExtra(SHARE_TYPE, SHARE_TYPE_IMAGE)
        val resourceInfo = ImageItem().also {
            it.path = path
            it.height = height
            it.width = width
        }
        // The extra is a JSON array holding one image entry.
        intent.putExtra(IMAGE_CONTENT, GsonUtil.toJsonStr(listOf(resourceInfo).toTypedArray()))
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("SendQuestionHelper", e.toString())
            ToastUtils.showShort("分享失败")
        }
    }


    /**
     * @param function function(isOffline, offlineUrl, userTypeName)
     * isOffline 是否为离线试题
     * offlineUrl离线html的url
     * userTypeName 题目用户类型名称
     */
    fun setQuestion(function: (Boolean, String?, String?) -> Unit) {
        // A CollectQuestion bean delivers only through callBack and never calls function, and a
        // null or unknown bean does nothing.
        when (bean) {
            is OffLineQuestion -> {
                val bean = this.bean as OffLineQuestion
                function(true, bean.offlineUrl, null)
            }
            is CollectedQuestionBean -> {
                getQuestionBean(isShowStrokes)
                function(false, null, (bean as CollectedQuestionBean).questionUserTypeString)
            }
            is WrongQuestionBean -> {
                getQsFromWrongQuestionBean(isShowStrokes)
                val bean = this.bean as WrongQuestionBean
                function(
                    false,
                    null,
                    DictionaryHelper.queryUserType(bean.questionUserType)?.name
                )
            }
            is CollectQuestion -> {
                getQsFromColl(isShowStrokes)
            }
        }
    }

    /**
     * Passes the first converted question to callBack, and an empty result delivers nothing. When
     * strokes are hidden, resultDataSparse on getQTQuestionEntity_2 is cleared first.
     */
    private fun getQsFromColl(showStrokes: Boolean) {
        val bean = this.bean as CollectQuestion

        DetailQuestionUtils.dealCollectQuestionData(
            bean,
            true,
            object : RequestCallback<List<QTQuestion>>() {
                override fun onSuccess(data: List<QTQuestion>) {
                    if (data != null && !data.isEmpty()) {
                        if (showStrokes) {
                            callBack(data[0])
                        } else {
                            val qs = data[0].also {
                                it.getQTQuestionEntity_2().resultDataSparse = null
                            }
                            callBack(qs)
                        }
                    }
                }

                override fun onFail(messages: Array<String>) {

                }

            }
        )

    }

    private fun getQsFromWrongQuestionBean(showStrokes: Boolean) {
        // Hiding moves the strokes into tmpStrokes and clears them on the question, and showing
        // copies tmpStrokes back, so hide then show round-trips the same strokes. Showing before
        // any hide leaves the question's own strokes as they are.
        val wrongQuestionBean = this.bean as WrongQuestionBean
        val qlist = wrongQuestionBean.qtQuestionList
        if (qlist == null || qlist.isEmpty()) return
        val b = showStrokes
        val qs = qlist[0]
        if (b) {
            val strokes = tmpStrokes
            if (strokes != null) {
                qs.getQTQuestionEntity_2().resultDataSparse = strokes
            }
            callBack(qs)
        } else {
            if (qs.getQTQuestionEntity_2().resultDataSparse != null) {
                tmpStrokes = qs.getQTQuestionEntity_2().resultDataSparse
                qs.getQTQuestionEntity_2().resultDataSparse = null
            }
            callBack(qs)
        }
    }

    /**
     * 显示、隐藏彩色手写
     */
    private fun getQuestionBean(showStrokes: Boolean) {
        // Showing strokes re-converts collectQuestion, which must be non-null, and delivers that
        // fresh question; hiding delivers the cached first question.
        val questionBean = this.bean as CollectedQuestionBean
        val qlist = questionBean.qtQuestionList
        if (qlist == null || qlist.isEmpty()) return
        val qs = qlist[0]
        qs.showAnswer = true
        if (showStrokes) {
            DetailQuestionUtils.dealCollectQuestionData(
                questionBean.collectQuestion!!,
                true,
                object : RequestCallback<List<QTQuestion>>() {
                    override fun onSuccess(data: List<QTQuestion>) {
                        callBack(data!![0])
                    }

                })
        } else {
            callBack(qs)
        }
    }

    /**
     * Only the collected-bean branch uses the argument, while the other two read isShowStrokes.
     */
    fun showStrokes(showStrokes: Boolean) {
        when (bean) {
            is CollectedQuestionBean -> {
                getQuestionBean(showStrokes)
            }
            is WrongQuestionBean -> {
                getQsFromWrongQuestionBean(isShowStrokes)
            }
            is CollectQuestion -> {
                getQsFromColl(isShowStrokes)
            }
            else -> {
            }
        }
    }

    fun checkInstallResponse(context: Context): Boolean {
        var packageInfo: PackageInfo?
        val packageManager: PackageManager? = context.packageManager
        try {
            // getPackageInfo throws when the package is absent, so the catch turns a missing app
            // into false.
            packageInfo =
                packageManager?.getPackageInfo(RESPONSE_PACKAGENAME, PackageManager.GET_META_DATA)
            return packageInfo != null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
