/*
 * Central launcher for the app's screens: each method builds an explicit Intent for one activity,
 * packs its arguments as string-keyed extras and starts it from the given context. Several
 * question flows converge on nextRedoQuestion, which the recommendation and test helpers call
 * after turning their input into ReDoQuestionBean lists. The object keeps no state of its own; the
 * only outside values read are the user id from UserManager and a stored host from MmkvUtils, both
 * in nextWeb. Extra keys are plain literals, so each receiving activity must read the same key
 * names.
 */
package com.xh.gqstu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.util.Log

import com.google.gson.Gson
import com.xh.common.manager.LocalLogManager
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.gqstu.classpractice.ui.CheckErrorActivity
import com.xh.gqstu.classpractice.ui.ChooseZYJActivity
import com.xh.gqstu.classpractice.ui.ClassPracticeAct
import com.xh.gqstu.classpractice.ui.ExamDetailActivity
import com.xh.gqstu.classpractice.ui.QuestionListActivity
import com.xh.gqstu.classpractice.ui.WeakKnowledgePointsAct
import com.xh.gqstu.classpractice.ui.WebViewActivity
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.exported.ExportPreviewActivity
import com.xh.gqstu.exported.ExportedOfflineActivity
import com.xh.gqstu.historywrongquestions.view.impl.QuestionNoteActivity
import com.xh.gqstu.http.req.WorkSaveRequest
import com.xh.gqstu.main.ui.FontSizeSettingActivity
import com.xh.gqstu.main.ui.IntegralDetailActivity
import com.xh.gqstu.main.ui.SubscribeIntroAct
import com.xh.gqstu.offline.MultiPictureActivity
import com.xh.gqstu.offline.OfflineQuestionDetailActivity
import com.xh.gqstu.questionview.look.LookQuestionActivity
import com.xh.gqstu.redoquestion.ReDoQuestionActivity
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.ui.ChooseTextbookCatalogAct

import kotlin.jvm.JvmStatic

object AppRouter {

    fun nextQuestionNote(context: Context, url: String, questionId: String) {
        val intent = Intent(context, QuestionNoteActivity::class.java)
        intent.putExtra("KEY_NOTE_URL", url)
        intent.putExtra("KEY_QUESTION_ID", questionId)
        context.startActivity(intent)
    }

    fun nextLookQuestion(context: Context, questionId: String) {
        val intent = Intent(context, LookQuestionActivity::class.java)
        intent.putExtra("KEY_QUESTION_ID", questionId)
        context.startActivity(intent)
    }

    /**
     * Shared entry for redoing questions: index picks the starting item in list, while exerciseId
     * defaults to -1 and questionId to null when the caller has none.
     */
    fun nextRedoQuestion(
        context: Context,
        subjectId: Int,
        list: ArrayList<ReDoQuestionBean>,
        index: Int,
        exerciseId: Long = -1,
        questionId: String? = null
    ) {
        // Logs the whole list as JSON and the start index before launching, so the local question
        // log records exactly what the redo screen was given.
        LocalLogManager.getInstance().doQuestionLog("list=${Gson().toJson(list)}")
        LocalLogManager.getInstance().doQuestionLog("index=$index")
        val intent = Intent(context, ReDoQuestionActivity::class.java)
        // ArrayList is Serializable, so this resolves to the Serializable putExtra overload and
        // every ReDoQuestionBean in it must serialize when the intent is sent.
        intent.putExtra("KEY_QUESTION_LIST", list)
        intent.putExtra("KEY_QUESTION_INDEX", index)
        intent.putExtra("KEY_SUBJECT_ID", subjectId)
        intent.putExtra("KEY_EXERCISE_ID", exerciseId)
        intent.putExtra("KEY_QUESTION_ID", questionId)
        context.startActivity(intent)
    }

    fun nextFontSetting(context: Context, questionId: String) {
        val intent = Intent(context, FontSizeSettingActivity::class.java)
        intent.putExtra("KEY_QUESTION_ID", questionId)
        context.startActivity(intent)
    }

    fun nextOfflineQuestionDetail(context: Context, questionId: String) {
        val intent = Intent(context, OfflineQuestionDetailActivity::class.java)
        // This screen receives its id under the key questionId, not KEY_QUESTION_ID as the other
        // question screens do.
        intent.putExtra("questionId", questionId)
        context.startActivity(intent)
    }

    fun nextExportedOffline(context: Context) {
        val intent = Intent(context, ExportedOfflineActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * Builds four constant image paths under external storage and opens them through
     * nextMultiPicture, with no check that the files exist.
     */
    fun nextMultiPictureTest(context: Context) {
        val list = ArrayList<String>()
        list.add("${Environment.getExternalStorageDirectory()}/examplevendor/2747/filebases/com.xh.gqstu/cache/151612/imagestemp/1d2b33f2ec7841119068ea95ad29c258.jpg")
        list.add("${Environment.getExternalStorageDirectory()}/examplevendor/2747/filebases/com.xh.gqstu/cache/151612/imagestemp/5e9b6aada9034eee91c223b79fe691ef.jpg")
        list.add("${Environment.getExternalStorageDirectory()}/examplevendor/2747/filebases/com.xh.gqstu/cache/151612/imagestemp/175ade583b56442d9519d7e6b1bd643a.jpg")
        list.add("${Environment.getExternalStorageDirectory()}/examplevendor/2747/filebases/com.xh.gqstu/cache/151612/imagestemp/0e28a1ef4b9b4f93b7c201adc4968b20.jpg")
        nextMultiPicture(context, list)
    }

    fun nextMultiPicture(context: Context, list: ArrayList<String>) {
        val intent = Intent(context, MultiPictureActivity::class.java)
        // Passed as a String list under the key images, which MultiPictureActivity must read with
        // the same key.
        intent.putStringArrayListExtra("images", list)
        context.startActivity(intent)
    }

    fun nextExportPreview(context: Context, bean: ExportInfoBean) {
        val intent = Intent(context, ExportPreviewActivity::class.java)
        intent.putExtra("bean", bean)
        context.startActivity(intent)
    }

    fun nextToSubscribeIntroAct(context: Context) {
        context.startActivity(Intent(context, SubscribeIntroAct::class.java))
    }

    /**
     * Converts question details into redo beans, keeping questionId and realIndex, then launches
     * the redo screen with subject id 2 and the default exerciseId.
     */
    fun nextRedoQuestionForTest(context: Context, list: ArrayList<QuestionDetailData>, index: Int) {
        val list1: ArrayList<ReDoQuestionBean> = ArrayList()
        for (i: QuestionDetailData in list) {
            val bean = ReDoQuestionBean()
            bean.questionId = i.questionId
            bean.questionIndex = i.realIndex
            // Every converted bean gets its own new child list holding the same two constant child
            // question ids.
            val list2: ArrayList<ReDoQuestionBean> = ArrayList()
            val bean1 = ReDoQuestionBean()
            bean1.questionId = "5ae13bbbadf6460b83262abb"
            val bean2 = ReDoQuestionBean()
            bean2.questionId = "5ae13bbaadf6460b83262ab8"
            list2.add(bean1)
            list2.add(bean2)
            bean.sonQuestionData = list2
            list1.add(bean)
        }
        nextRedoQuestion(context, 2, list1, index)
    }

    @JvmStatic
    fun nextIntegralDetail(context: Context, id: String) {
        val intent = Intent(context, IntegralDetailActivity::class.java)
        intent.putExtra("id", id)
        context.startActivity(intent)
    }

    /**
     * Turns a recommendation response into a redo session in which every question shares one
     * display index; the two overloads are told apart by the qId parameter in fourth place, which
     * this one forwards as the question id.
     */
    fun nextRecommendDoQuestion(
        context: Context,
        data: RecommendResponse,
        subjectId: Int,
        qId: String?,
        isFinish: Boolean = false,
        isRecommend: Boolean = false,
        questionIndex: Int = 1
    ) {
        val list = ArrayList<ReDoQuestionBean>()
        // Example: isRecommend true with questionIndex 4 gives 5; isRecommend false gives 1
        // whatever questionIndex is.
        val i = if (isRecommend) questionIndex + 1 else 1
        for (bean in data.questions) {
            val reDoQuestionBean = ReDoQuestionBean()
            reDoQuestionBean.parentQuestionId = bean.parentQuestionId
            reDoQuestionBean.questionId = bean.questionId
            reDoQuestionBean.questionIndex = i
            // Scene 3 marks beans built by this overload; the single-question overload uses 2.
            reDoQuestionBean.scene = 3
            list.add(reDoQuestionBean)
        }
        Log.e("TAG", "副题推送跳转做题,exerciseId=${data.exerciseId}")
        nextRedoQuestion(context, subjectId, list, 0, data.exerciseId, qId)
        // The redo screen is started before the caller finishes, and finishing happens only when
        // context is an Activity, so other contexts are left running.
        if (isFinish && context is Activity) {
            context.finish()
        }
    }

    /**
     * Builds a one-question session from the response: the first entry of questions when that list
     * has items, otherwise the first entry of questionIds, which then must not be empty.
     */
    fun nextRecommendDoQuestion(
        context: Context,
        data: RecommendResponse,
        subjectId: Int,
        isFinish: Boolean = false,
        isRecommend: Boolean = false,
        questionIndex: Int = 1
    ) {
        val list = ArrayList<ReDoQuestionBean>()
        val i = if (isRecommend) questionIndex + 1 else 1
        val bean = ReDoQuestionBean()
        if (data.questions.isNullOrEmpty()) {
            bean.questionId = data.questionIds[0]
        } else {
            bean.parentQuestionId = data.questions[0].parentQuestionId
            bean.questionId = data.questions[0].questionId
        }
        bean.questionIndex = i
        bean.scene = 2
        list.add(bean)
        Log.e("TAG", "副题推送跳转做题,exerciseId=${data.exerciseId}")
        // No question id is passed here, so the redo screen receives null under KEY_QUESTION_ID.
        nextRedoQuestion(context, subjectId, list, 0, data.exerciseId)
        if (isFinish && context is Activity) {
            context.finish()
        }
    }

    /**
     * This and nextQuestionList send the same four keys, so both screens read the exam id, name,
     * subject and source the same way.
     */
    fun nextExamDetail(context: Context, examId: String, name: String, subjectId: Int, dataSource: Int) {
        val intent = Intent(context, ExamDetailActivity::class.java)
        intent.putExtra("KEY_EXERCISE_ID", examId)
        intent.putExtra("KEY_EXERCISE_NAME", name)
        intent.putExtra("KEY_SUBJECT_ID", subjectId)
        intent.putExtra("KEY_SOURCE", dataSource)
        context.startActivity(intent)
    }

    fun nextCheckError(context: Context, bean: WorkSaveRequest) {
        val intent = Intent(context, CheckErrorActivity::class.java)
        intent.putExtra("KEY_BEAN", bean)
        context.startActivity(intent)
    }

    fun nextQuestionList(context: Context, examId: String, name: String, subjectId: Int, dataSource: Int) {
        val intent = Intent(context, QuestionListActivity::class.java)
        intent.putExtra("KEY_EXERCISE_ID", examId)
        intent.putExtra("KEY_EXERCISE_NAME", name)
        intent.putExtra("KEY_SUBJECT_ID", subjectId)
        intent.putExtra("KEY_SOURCE", dataSource)
        context.startActivity(intent)
    }

    /**
     * Opens the report page in a web view for the current student and the given exam.
     */
    fun nextWeb(context: Context, examId: String, subjectId: Int) {
        val studentId = UserManager.getInstance().longUserId
        val intent = Intent(context, WebViewActivity::class.java)
        // A host stored under KEY_URL overrides the built-in default; a null or blank stored value
        // falls back to it.
        var host = MmkvUtils.getValueByKey("KEY_URL")
        if (host.isNullOrBlank()) {
            host = "http://report.example/studyReport/index.html#/child"
        }
        // Example: host H, examId e1 and user id 42 give H?paperId=e1&&studentId=42.
        val url = "$host?paperId=$examId&&studentId=$studentId"
        intent.putExtra("PARAMS_URL", url)
        // An empty title together with PARAMS_NEED_TITLEBAR false asks the web screen to show no
        // title bar.
        intent.putExtra("PARAMS_TITLE", "")
        intent.putExtra("PARAMS_NEED_TITLEBAR", false)
        intent.putExtra("KEY_SUBJECT_ID", subjectId)
        context.startActivity(intent)
    }

    @JvmStatic
    fun nextClassPractice(context: Context) {
        val intent = Intent(context, ClassPracticeAct::class.java)
        context.startActivity(intent)
    }

    @JvmStatic
    fun nextWeakKnowledgePoints(context: Context, examId: String) {
        val intent = Intent(context, WeakKnowledgePointsAct::class.java)
        intent.putExtra("KEY_EXAM_ID", examId)
        context.startActivity(intent)
    }

    @JvmStatic
    fun nextChooseZYJ(context: Context) {
        val intent = Intent(context, ChooseZYJActivity::class.java)
        context.startActivity(intent)
    }

    @JvmStatic
    fun nextChooseTextbookCatalog(context: Context, textbookBean: TextbookCatalogBean) {
        val intent = Intent(context, ChooseTextbookCatalogAct::class.java)
        // TextbookCatalogBean must be Parcelable or Serializable for this putExtra call to
        // resolve.
        intent.putExtra("KeyTextbookParams", textbookBean)
        context.startActivity(intent)
    }

}
