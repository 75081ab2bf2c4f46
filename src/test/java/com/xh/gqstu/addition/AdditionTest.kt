package com.xh.gqstu.addition

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.pelnotor.xh_handwriting.HandWritingView
import com.pelnotor.xh_handwriting.HandWritingViewHelper
import com.xh.common.bean.OfflineQuestionAnswer
import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.utils.FileUtils
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionBean
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.addition.ui.HandWriteActivity
import com.xh.gqstu.addition.util.UpDownLoadUtils
import com.xh.gqstu.detail.STUDENT
import com.xh.gqstu.detail.idle
import com.xh.gqstu.detail.openDetail
import com.xh.gqstu.detail.page
import com.xh.gqstu.detail.stylus
import com.xh.gqstu.offline.ui.OfflineQuesSupplementActivity
import com.xh.gqstu.offline.ui.OfflineQuestionEditActivity
import com.xh.gqstu.questiondetail.presenter.impl.QuestionFragmentPre
import com.xh.gqstu.questiondetail.ui.impl.QuestionDetailActivity
import com.xh.lib.camera.GLSurfaceCameraActivity
import com.xh.standin.Pictures
import com.xh.xhcore.common.base.XhBaseFragment
import com.xh.xhcore.common.http.XHMicroServer
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Answer and experience notes (AdditionActivity) and the handwriting board (HandWriteActivity),
 * as the question detail and the offline supplement open them, against the stand-in
 * server's student 10086 (诚拍三级, which has the pen_color right).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
class AdditionTest : AppTest() {

    /**
     * This is the test student's collected-question record for questionId; first throws when the
     * question is not in the book.
     */
    private fun record(questionId: String) = server.model().collects(STUDENT).first { it["questionId"].asString == questionId }

    /**
     * The file id is the path segment right after /files/, so for .../files/7/a.jpg it is 7.
     */
    private fun storedData(url: String) = server.model().file(url.substringAfter("/files/").substringBefore("/")).data

    /**
     * This counts requests rather than files. A path under /XHFileServer/file/upload/ does not
     * match the zip/upload kind, and the reverse holds too.
     */
    private fun uploads(kind: String) = server.received().count { it.path.startsWith("/XHFileServer/file/$kind/") }

    /**
     * Counts every note save request the server received, matched on the end of its path.
     */
    private fun saves() = server.received().count { it.path.endsWith("/question/answer/experience") }

    /** The detail of [questionId], its 心得 button tapped. */
    private fun experienceFromDetail(questionId: String): QuestionDetailActivity {
        val detail = openDetail(listOf(questionId), 0)
        page(detail).findViewById<View>(R.id.tv_xinde).performClick()
        return detail
    }

    /** What [activity] started for a result, taken off the list of started ones too. */
    private fun started(activity: Activity): ShadowActivity.IntentForResult =
        shadowOf(activity).nextStartedActivityForResult.also { shadowOf(activity).nextStartedActivity }

    private fun addition(intent: Intent): ActivityController<AdditionActivity> =
        Robolectric.buildActivity(AdditionActivity::class.java, intent).setup()

    /** A click after the board's guard against clicks within 500 ms (OnClickHelper). */
    private fun slowClick(view: View) {
        // Waits out the 500 ms window that OnClickHelper keeps from the last accepted click, so
        // this click is not dropped as too fast.
        Thread.sleep(510)
        view.performClick()
        idle()
    }

    /** The dot of [colour] in the pen's popup. */
    private fun colourDot(root: View, colour: Int): View? {
        // A colour dot is a plain View, not a subclass, whose background is a GradientDrawable of
        // that colour; the first match in depth-first order is returned.
        if (root.javaClass == View::class.java && (root.background as? GradientDrawable)?.color?.defaultColor == colour) return root
        // The non-local return inside the lambda ends the whole search as soon as any child
        // subtree yields the dot.
        if (root is ViewGroup) (0 until root.childCount).forEach { i -> colourDot(root.getChildAt(i), colour)?.let { return it } }
        return null
    }

    /**
     * Writes a generated 400x300 page picture into the app's temporary image cache and returns
     * that file.
     */
    private fun picture(name: String): File =
        File(FileUtils.getLocalImageCacheTempPath(), name).apply { writeBytes(Pictures.page(400, 300, 1)) }

    // ---- answer and experience notes

    @Test
    fun anExperienceNoteWithTextAndAPhotoIsUploadedSavedAndShown() {
        // The camera step below needs this permission held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val detail = experienceFromDetail("q1002")
        val request = started(detail)
        val intent = request.intent
        // The detail starts the note screen for a result and tells it the kind of note by
        // ADDITION_TYPE; -1 is the default here, so a missing extra fails the check.
        assertEquals(AdditionActivity.TYPE_EXPERIENCE, intent.getIntExtra(AdditionActivity.ADDITION_TYPE, -1))
        val controller = addition(intent)
        val note = controller.get()
        assertEquals("补充心得", note.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("请输入题目心得…", note.findViewById<EditText>(R.id.et_content).hint.toString())
        // nothing written or added: refused
        note.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertFalse(note.isFinishing)

        note.findViewById<EditText>(R.id.et_content).setText("移项要变号")
        // 拍照: the camera, then its editor hands the picture back to this open screen (singleTask)
        note.findViewById<View>(R.id.iv_add).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_photo).performClick()
        // The camera screen also gets window focus, as it does on a device once it is shown.
        val camera = Robolectric.buildActivity(GLSurfaceCameraActivity::class.java, shadowOf(note).nextStartedActivity)
            .setup().windowFocusChanged(true).get()
        Thread.sleep(510)
        camera.findViewById<View>(R.id.take_picture_iv).performClick()
        // Waits until the camera has started its next screen, which can follow background work
        // that the looper delivers.
        waitFor { shadowOf(camera).peekNextStartedActivity() != null }
        val editor = Robolectric.buildActivity(OfflineQuestionEditActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        editor.findViewById<View>(R.id.tv_add).performClick()
        val back = shadowOf(editor).nextStartedActivity
        // Under singleTask, the editor's start lands on the already open note screen as a new
        // intent, which controller.newIntent plays out here.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(back.component!!, 0).launchMode)
        controller.newIntent(back)
        // Once a picture is added, its preview shows and the add button hides.
        assertEquals(View.VISIBLE, note.findViewById<View>(R.id.iv_pic).visibility)
        assertEquals(View.GONE, note.findViewById<View>(R.id.iv_add).visibility)

        idle(600)
        note.findViewById<View>(R.id.tv_save).performClick()
        waitFor { note.isFinishing }
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast())
        // There is exactly one picture upload, through the plain upload path rather than the zip
        // one.
        assertEquals(1, uploads("upload"))
        val saved = record("q1002")["questionExperience"].asJsonObject
        assertEquals("移项要变号", saved["experienceText"].asString)
        // The server stored exactly the bytes of the picture the editor handed back under picPath.
        assertArrayEquals(File(back.getStringExtra("picPath")!!).readBytes(), storedData(saved["experienceUrl"].asString))

        // the detail, told the note was saved, syncs the book and shows the note under 心得
        // (through the detail's result registry: the editor's start of the same screen has taken
        // the request code Robolectric keeps for this Intent)
        detail.activityResultRegistry.dispatchResult(request.requestCode, shadowOf(note).resultCode, shadowOf(note).resultIntent)
        // The book is synced in the background, and CollectionQuestionHelper reads the local
        // database that this sync fills.
        waitFor { CollectionQuestionHelper.getCollectQuestion("q1002").questionExperience != null }
        // then the page reloads its own copy of the question, which 心得 reads
        val presenter = XhBaseFragment::class.java.getDeclaredField("presenter").apply { isAccessible = true }
        // The presenter field is declared on XhBaseFragment, so it is read by reflection from the
        // detail's current page fragment.
        waitFor { (presenter.get(detail.currentFragment) as QuestionFragmentPre).curCollectQuestion?.questionExperience != null }
        idle(600)
        page(detail).findViewById<View>(R.id.tv_xinde).performClick()
        // With a saved note, tapping 心得 opens a dialog rather than the note screen.
        val shown = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("移项要变号", shown.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun aNewAnswerGoesBackToTheSupplementWithoutUpload() {
        // This test needs the start's sync done, and null means it succeeded.
        assertNull(bootstrap())
        val question = picture("question.jpg").path
        // The supplement opens on a question whose original and edited pictures are the same local
        // file, for subject 2.
        val supplement = Robolectric.buildActivity(OfflineQuesSupplementActivity::class.java,
            Intent(app, OfflineQuesSupplementActivity::class.java).putExtra(OfflineQuesSupplementActivity.QUESTION_BEAN,
                OfflineQuestionSaveRequest(offlineUrl = question, updateOfflineUrl = question, subjectId = 2))).setup().get()
        supplement.tvAddAnswer.performClick()
        val intent = started(supplement).intent
        val controller = addition(intent)
        val note = controller.get()
        assertEquals("请输入题目答案…", note.findViewById<EditText>(R.id.et_content).hint.toString())
        note.findViewById<EditText>(R.id.et_content).setText("x=4")
        // the picture, as the photo editor hands it on
        val photo = picture("answer.jpg").path
        // An intent carrying picPath alone, as the photo editor sends it to the singleTask note
        // screen.
        controller.newIntent(Intent(app, AdditionActivity::class.java).putExtra("picPath", photo))
        note.findViewById<View>(R.id.tv_save).performClick()

        assertTrue(note.isFinishing)
        val result = shadowOf(note).resultIntent
        assertEquals(AdditionActivity.TYPE_ANSWER, result.getIntExtra(AdditionActivity.ADDITION_TYPE, -1))
        // An answer note goes back whole in the result, with text and local picture path and the
        // remaining two fields null.
        assertEquals(AdditionBean("x=4", photo, null, null), result.getSerializableExtra("data"))
        idle()
        // The note made no request at all: no picture upload of either kind and no save.
        assertEquals(0, uploads("upload") + uploads("zip/upload") + saves())
        // Robolectric records the result without delivering it; receiveResult hands it to the
        // supplement as the platform would.
        shadowOf(supplement).receiveResult(intent, Activity.RESULT_OK, result)
        assertEquals("x=4", supplement.tvAnswer.text.toString())
        assertEquals(OfflineQuestionAnswer(null, "x=4", photo), supplement.saveBean.offlineQuestionAnswer)
    }

    @Test
    fun aFailedUploadOrARefusedSaveKeepsTheNoteOpen() {
        val intent = started(experienceFromDetail("q1002")).intent
        val controller = addition(intent)
        val note = controller.get()
        note.findViewById<EditText>(R.id.et_content).setText("移项要变号")
        controller.newIntent(Intent(app, AdditionActivity::class.java).putExtra("picPath", picture("answer.jpg").path))

        // the file server can't be reached: nothing is saved
        val url = server.url()
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, "http://127.0.0.1:1")
        note.findViewById<View>(R.id.tv_save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("图片上传失败！") == true }
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, url)
        assertFalse(note.isFinishing)

        // the question left the book meanwhile (another device): the server refuses the note
        server.model().collects(STUDENT).removeIf { it["questionId"].asString == "q1002" }
        idle(600)
        note.findViewById<View>(R.id.tv_save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("保存失败！") == true }
        // The counts cover both attempts, but the first upload never reached the server, so the
        // one upload and the one save both come from the second try.
        assertEquals(1, uploads("upload"))
        assertEquals(1, saves())
        assertFalse(note.isFinishing)
    }

    // ---- the handwriting board

    @Test
    fun strokesWrittenOnTheBoardAreSavedUploadedWithTheNote() {
        val intent = started(experienceFromDetail("q1002")).intent
        val note = addition(intent).get()
        // 手写 of the add menu opens the board
        note.findViewById<View>(R.id.iv_add).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_handwriting).performClick()
        val boardIntent = started(note).intent
        val board = Robolectric.buildActivity(HandWriteActivity::class.java, boardIntent).setup().get()
        idle()
        // A new note opens the board empty, with no strokes file to load.
        assertFalse(boardIntent.hasExtra(HandWriteActivity.HANDWRITING_PATH))
        val pad = board.findViewById<HandWritingView>(R.id.hand)
        val page = board.findViewById<View>(R.id.scroll).height
        // At first the pad is exactly as tall as its scroll container.
        assertEquals(page, pad.height)
        // the page is as tall as the screen's writing area at least
        slowClick(board.findViewById(R.id.ivLess))
        assertEquals("已达最小高度", ShadowToast.getTextOfLatestToast())
        repeat(3) { slowClick(board.findViewById(R.id.ivAdd)) }
        // Each step changes the height by 300: three steps up give page + 900, and one step down
        // gives page + 600.
        assertEquals(page + 900, pad.height)
        slowClick(board.findViewById(R.id.ivLess))
        assertEquals(page + 600, pad.height)

        stylus(pad, 40f to 40f, 200f to 60f, 360f to 40f)
        // This stroke lies between page + 500 and page + 520, below page + 300, which is where one
        // more step down would end the pad.
        stylus(pad, 40f to page + 500f, 200f to page + 520f, 360f to page + 500f)
        // a step smaller would cut off the lower stroke
        slowClick(board.findViewById(R.id.ivLess))
        assertEquals("操作无效，已有笔迹", ShadowToast.getTextOfLatestToast())
        assertEquals(page + 600, pad.height)

        // a black pen (a colour of the pen_color right), then the ruled lines off
        val black = ContextCompat.getColor(app, R.color.color_black)
        board.findViewById<View>(R.id.fl_pv_pen).performClick()
        val colours = shadowOf(app).latestPopupWindow
        colourDot(colours.contentView, black)!!.performClick()
        colours.dismiss()
        assertEquals(black, pad.penColor)
        // This is the third stroke, drawn in black after two strokes in the starting colour.
        stylus(pad, 400f to 100f, 500f to 120f, 600f to 100f)
        // The ruled lines are turned off before saving, and the flag that closes the strokes file,
        // checked below, is then false.
        board.findViewById<View>(R.id.line).performClick()
        slowClick(board.findViewById(R.id.rightText))

        assertTrue(board.isFinishing)
        val result = shadowOf(board).resultIntent
        val strokesFile = File(result.getStringExtra(HandWriteActivity.HANDWRITING_PATH)!!)
        assertEquals(File(UpDownLoadUtils.getHandwritingFileCachePath()), strokesFile.parentFile)
        val strokes = strokesFile.readText()
        // The file holds the strokes JSON, then '?', then that flag.
        assertTrue(strokes, strokes.endsWith("?false"))
        val paths = JSONObject(strokes.substringBefore("?")).getJSONArray("paths")
        assertEquals(3, paths.length())
        // The paths keep drawing order, so the third one is the black stroke.
        assertEquals(black, paths.getJSONObject(2).getInt("color"))

        // the note shows the board's picture; saving uploads picture and strokes together, then the note
        shadowOf(note).receiveResult(boardIntent, Activity.RESULT_OK, result)
        assertEquals(View.VISIBLE, note.findViewById<View>(R.id.iv_pic).visibility)
        note.findViewById<View>(R.id.tv_save).performClick()
        waitFor { note.isFinishing }
        // Picture and strokes go up together as one zip upload, not through the plain upload path.
        assertEquals(1, uploads("zip/upload"))
        val saved = record("q1002")["questionExperience"].asJsonObject
        assertEquals(strokes, String(storedData(saved["experienceNoteFile"].asString)))
        assertArrayEquals(File(result.getStringExtra(HandWriteActivity.THUMBNAIL_PATH)!!).readBytes(),
            storedData(saved["experienceUrl"].asString))
        // the strokes stay in the handwriting cache under the uploaded name
        assertEquals(strokes, File(UpDownLoadUtils.getHandwritingFileCachePath(),
            saved["experienceNoteFile"].asString.substringAfterLast("/")).readText())
    }

    @Test
    fun aSavedNotesStrokesAreFetchedIntoTheCacheAndMoreColoursNeedThePenColorRight() {
        // strokes written elsewhere (on another device), kept on the file server with the note
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An 800x600 pad on a bare activity writes the strokes that the saved note will carry.
        val writer = HandWritingView(host).also { host.setContentView(it, FrameLayout.LayoutParams(800, 600)) }
        idle()
        stylus(writer, 40f to 40f, 200f to 160f, 360f to 40f)
        val strokes = writer.strokes
        // The strokes are stored in the same form the board writes: strokes JSON, then '?', then
        // the flag false.
        val file = server.model().storeFile("hw1.txt", "text/plain", "$strokes?false".toByteArray(), null)
        val thumbnail = server.model().storeFile("hw1.jpg", "image/jpeg", Pictures.page(400, 300, 1), null)
        // Attaching the note to q1001's record directly makes the app load it as already saved.
        record("q1001").add("questionExperience", JsonObject().apply {
            addProperty("experienceText", "画数轴")
            addProperty("experienceNoteFile", "${server.url()}/files/${file.id}/hw1.txt")
            addProperty("experienceUrl", "${server.url()}/files/${thumbnail.id}/hw1.jpg")
        })
        // a student of 诚拍二级, without the pen_color right
        server.model().student(STUDENT).sincerityDegree = 2

        val detail = experienceFromDetail("q1001")
        // the saved note shows in a dialog; 编辑 opens it on the note screen, its picture opens the board
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.tv_edit).performClick()
        val note = addition(started(detail).intent).get()
        assertEquals("画数轴", note.findViewById<EditText>(R.id.et_content).text.toString())
        note.findViewById<View>(R.id.iv_pic).performClick()
        val boardIntent = started(note).intent
        // The board gets the server URL of the strokes, not a local path, and fetches the file
        // itself into the handwriting cache.
        assertEquals("${server.url()}/files/${file.id}/hw1.txt", boardIntent.getStringExtra(HandWriteActivity.HANDWRITING_PATH))
        val board = Robolectric.buildActivity(HandWriteActivity::class.java, boardIntent).setup().get()
        val pad = board.findViewById<HandWritingView>(R.id.hand)
        // Loading finishes later, and an empty strokes string means not yet loaded.
        waitFor { pad.strokes.isNotEmpty() }
        assertEquals("$strokes?false", File(UpDownLoadUtils.getHandwritingFileCachePath(), "hw1.txt").readText())
        // Only the entries whose keys begin with stroke in the helper's size map are compared, not
        // the whole strokes strings.
        val extent = { it: String -> HandWritingViewHelper.getWidthAndHeight(it)!!.filterKeys { key -> key.startsWith("stroke") } }
        assertEquals(extent(strokes), extent(pad.strokes))
        // Loaded with the flag false, the board shows the lines button unselected.
        assertFalse(board.findViewById<View>(R.id.line).isSelected)

        // The starting colour is kept so the refused choice below can be shown to leave it
        // unchanged.
        val first = pad.penColor
        board.findViewById<View>(R.id.fl_pv_pen).performClick()
        colourDot(shadowOf(app).latestPopupWindow.contentView, ContextCompat.getColor(app, R.color.color_black))!!.performClick()
        assertEquals("暂无使用该颜色的权限", ShadowToast.getTextOfLatestToast())
        shadowOf(app).latestPopupWindow.dismiss()
        assertEquals(first, pad.penColor)
    }
}
