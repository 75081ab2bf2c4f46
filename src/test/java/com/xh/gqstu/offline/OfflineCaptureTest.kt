/*
 * Walks the offline capture flow screen by screen under Robolectric with native graphics, so real
 * picture files are written and their sizes checked. Each test calls bootstrap and asserts it
 * returns null, has a router or helper start a screen from host() and captures that intent with
 * startedBy, then builds the next activity from the intent. Results between screens are handed
 * back by hand: the pending request is taken with nextForResult and the child's result code and
 * intent are delivered through receiveResult. Server traffic is checked with requests(path) and
 * saved questions through server.model().
 */
package com.xh.gqstu.offline

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.xh.common.manager.UserDegreeManager
import com.xh.common.utils.FileUtils
import com.xh.gqstu.AppRouter
import com.xh.gqstu.AppTest
import com.xh.gqstu.PhotoRouter
import com.xh.gqstu.R
import com.xh.gqstu.detail.texts
import com.xh.gqstu.offline.MultiPictureActivity
import com.xh.gqstu.offline.bean.OfflineQuestionBean
import com.xh.gqstu.offline.dialogfragment.TagDialogFragment
import com.xh.gqstu.offline.ui.OfflineQuesSupplementActivity
import com.xh.gqstu.offline.ui.OfflineQuestionEditActivity
import com.xh.gqstu.offline.ui.OfflineRecognizeActivity
import com.xh.gqstu.offline.ui.OfflineRecognizeListActivity
import com.xh.gqstu.offline.ui.RecognizeSelectAreaActivity
import com.xh.imaging.ImageProcessingActivity
import com.xh.imaging.core.IMGMode
import com.xh.imaging.view.IMGView
import com.xh.lib.camera.GLSurfaceCameraActivity
import com.xh.lib.camera.helper.CameraPageHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Offline capture: the camera (Robolectric's shadow camera gives the picture), the multi-shot
 * stitcher, the automatic split, the recognised list and the one-image editor, against the
 * stand-in server's student 10086.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
class OfflineCaptureTest : AppTest() {

    @Test
    fun takesSingleAndMultiShotsIntoTheCachePath() {
        assertNull(bootstrap())
        // Read after bootstrap; the camera intent must carry exactly this path as its cache path.
        val cache = FileUtils.getLocalImageCacheTempPath()
        val intent = startedBy(host()) { PhotoRouter.openTake(it) }
        assertEquals(cache, intent.getStringExtra(GLSurfaceCameraActivity.CAMERA_CACHE_PATH))
        val camera = camera(intent)

        // One shot goes on to the automatic split with the picture.
        slowClick(camera.findViewById(R.id.take_picture_iv))
        val split = nextStarted(camera)
        assertEquals("com.xh.gqstu.offline.ui.OfflineRecognizeActivity", split.component!!.className)
        // The single shot reaches the split screen as the IMAGE_SOURCE Uri; its file must lie in
        // the cache directory and size must find dimensions for it.
        val single = split.getParcelableExtra<Uri>("IMAGE_SOURCE")!!.path!!
        assertEquals(cache, File(single).parent)
        assertNotNull(size(single))

        // Two shots in multi mode wait in the strip until "use pictures".
        camera.findViewById<View>(R.id.rb_multiple).performClick()
        // it counts from 0, so after the first shot the strip must hold 1 picture and after the
        // second 2; waiting after each shot keeps the shots from overlapping.
        repeat(2) {
            slowClick(camera.findViewById(R.id.take_picture_iv))
            waitFor { camera.findViewById<RecyclerView>(R.id.recycler_image_list).adapter?.itemCount == it + 1 }
        }
        val use = camera.findViewById<View>(R.id.tv_user_pics)
        assertEquals(View.VISIBLE, use.visibility)
        slowClick(use)
        val multi = nextStarted(camera)
        assertEquals("com.xh.gqstu.offline.MultiPictureActivity", multi.component!!.className)
        val images = multi.getStringArrayListExtra("images")!!
        assertEquals(2, images.size)
        // Each multi-shot file sits in the cache, has a size and has a path different from the
        // single shot's, so the earlier picture was not overwritten.
        assertTrue(images.all { File(it).parent == cache && size(it) != null && it != single })
    }

    /** The camera screen as the device shows it: created, resumed and holding the window focus. */
    private fun camera(intent: Intent): GLSurfaceCameraActivity =
        Robolectric.buildActivity(GLSurfaceCameraActivity::class.java, intent).setup().windowFocusChanged(true).get()

    @Test
    fun fromTheAdditionScreenHasNoMultiShotAndGoesToTheEditor() {
        assertNull(bootstrap())
        val intent = startedBy(host()) { PhotoRouter.openTake(it, from = "AdditionActivity") }
        val camera = camera(intent)
        // Opened from the addition screen, the camera hides the multi-shot switch and sends a shot
        // straight to the editor, with CAMERA_FROM passed on.
        assertEquals(View.GONE, camera.findViewById<View>(R.id.rb_multiple).visibility)
        slowClick(camera.findViewById(R.id.take_picture_iv))
        val editor = nextStarted(camera)
        assertEquals(OfflineQuestionEditActivity::class.java.name, editor.component!!.className)
        assertEquals("AdditionActivity", editor.getStringExtra("CAMERA_FROM"))
    }

    @Test
    fun multiShotStopsAtFivePictures() {
        assertNull(bootstrap())
        val intent = startedBy(host()) { PhotoRouter.openTake(it) }
        val camera = camera(intent)
        camera.findViewById<View>(R.id.rb_multiple).performClick()
        repeat(5) {
            slowClick(camera.findViewById(R.id.take_picture_iv))
            waitFor { camera.findViewById<RecyclerView>(R.id.recycler_image_list).adapter?.itemCount == it + 1 }
        }
        // The sixth shot is refused with a toast and the strip stays at five pictures.
        slowClick(camera.findViewById(R.id.take_picture_iv))
        assertEquals("最多支持连拍5张照片", ShadowToast.getTextOfLatestToast())
        assertEquals(5, camera.findViewById<RecyclerView>(R.id.recycler_image_list).adapter?.itemCount)
    }

    @Test
    fun editsReordersAndStitchesTheShotsForTheEditor() {
        assertNull(bootstrap())
        val shots = arrayListOf(photo("a.jpg", 1).path, photo("b.jpg", 2).path, photo("c.jpg", 3).path)
        val multi = Robolectric.buildActivity(MultiPictureActivity::class.java,
            startedBy(host()) { AppRouter.nextMultiPicture(it, shots) }).setup().get()
        // Lets the list screen's posted work run before its adapter is compared with the shots.
        idleFor(1000)
        val rows = multi.findViewById<RecyclerView>(R.id.contentView)
        assertEquals(shots, multi.listAdapter!!.list)
        // The first one's down arrow moves it below the second.
        row(rows, 0).findViewById<View>(R.id.bottomImage).performClick()
        assertEquals(listOf(shots[1], shots[0], shots[2]), multi.listAdapter!!.list)

        // The last one is deleted in the picture editor, the first one turned there.
        edit(multi, rows, 2) { it.findViewById<View>(R.id.tv_delete).performClick(); dialogButton("确定") }
        assertEquals(listOf(shots[1], shots[0]), multi.listAdapter!!.list)
        // Index 0 now holds shots[1]; after turning it, its row holds a new path with swapped
        // dimensions while shots[0] stays second.
        edit(multi, rows, 0) {
            it.findViewById<View>(R.id.tv_rotate).performClick()
            it.findViewById<View>(R.id.tv_edit_complete).performClick()
        }
        val turned = multi.listAdapter!!.list[0]
        assertEquals(800 to 600, size(turned))
        assertEquals(shots[0], multi.listAdapter!!.list[1])

        // "下一步" stitches them top to bottom into one picture for the question editor.
        multi.findViewById<View>(R.id.rightText).performClick()
        val editor = nextStarted(multi)
        assertEquals(OfflineQuestionEditActivity::class.java.name, editor.component!!.className)
        assertEquals("MultiPictureActivity", editor.getStringExtra("CAMERA_FROM"))
        // Stacking the pictures top to bottom must give a result taller than it is wide.
        val (width, height) = size(editor.getParcelableExtra<Uri>("IMAGE_SOURCE")!!.path!!)!!
        assertTrue("stitched $width x $height", height > width)
    }

    /** Opens the picture editor on row [index] of the multi-shot list, acts in it and hands its result back. */
    private fun edit(multi: MultiPictureActivity, rows: RecyclerView, index: Int, act: (ImageProcessingActivity) -> Unit) {
        // The click starts the picture editor for a result; request code 291 is checked so the
        // result is delivered under the code the list screen expects.
        row(rows, index).findViewById<View>(R.id.image).performClick()
        val request = nextForResult(multi)
        assertEquals(291, request.requestCode)
        val controller = Robolectric.buildActivity(ImageProcessingActivity::class.java, request.intent).setup()
        act(controller.get())
        // The editor finishes on its own once act has deleted or completed, and only then are its
        // result code and intent read.
        waitFor { controller.get().isFinishing }
        val result = shadowOf(controller.get())
        shadowOf(multi).receiveResult(request.intent, result.resultCode, result.resultIntent)
        // Lets the list screen apply the delivered result before the caller reads its adapter.
        idleFor(100)
    }

    @Test
    fun splitsThePageAdjustsABoxAndCropsTheChosenQuestions() {
        assertNull(bootstrap())
        val page = photo("page.jpg", 2)
        val screen = recognize(page.path)
        // maskList is the live list the view fills, so waiting on its size sees the boxes as the
        // split answer arrives.
        val masks = screen.recognizePageView.maskList
        waitFor { masks.size == 2 }
        // One recognize request per split; enhance later makes a second one.
        assertEquals(1, requests("/offline/question/recognize").size)

        // Nothing chosen: "下一步" asks for questions.
        screen.tvNext.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "请添加题目" }

        // The first box is adjusted on its own screen: its area comes back changed.
        draw(screen.recognizePageView)
        tap(screen.recognizePageView, masks[0].editArea)
        val adjust = nextForResult(screen)
        assertEquals(RecognizeSelectAreaActivity::class.java.name, adjust.intent.component!!.className)
        val area = Robolectric.buildActivity(RecognizeSelectAreaActivity::class.java, adjust.intent).setup().get()
        idleFor(600)
        area.findViewById<View>(R.id.tv_confirm).performClick()
        // The adjust screen's result goes back by hand; the first box then holds the adjusted
        // points.
        shadowOf(screen).receiveResult(adjust.intent, shadowOf(area).resultCode, shadowOf(area).resultIntent)
        assertNotNull(masks[0].bean.handPoints)

        // Enhance (TextIn dewarp) and handwriting erase change the picture, which is split again.
        screen.tvEnhance.performClick()
        // Enhancing flips the label to 原图, splits the changed picture again (second recognize
        // request) and hides the progress bar.
        waitFor { screen.tvEnhance.text == "原图" && requests("/offline/question/recognize").size == 2 && screen.llEnhance.visibility == View.GONE }
        screen.tvHandEraser.performClick()
        // The progress bar hides once the erased picture is shown and the boxes are set again.
        waitFor { screen.tvHandEraser.text == "还原笔迹" && requests("/handwritten_erase").isNotEmpty() && screen.llEnhance.visibility == View.GONE }
        // Only one dewarp request in total: erasing handwriting does not dewarp again.
        assertEquals(1, requests("/dewarp").size)

        // Both boxes chosen: "下一步" crops them into the recognised list.
        draw(screen.recognizePageView)
        masks.forEach { tap(screen.recognizePageView, it.addArea) }
        screen.tvNext.performClick()
        val list = nextStarted(screen)
        assertEquals(OfflineRecognizeListActivity::class.java.name, list.component!!.className)
        // Two crops with two distinct paths, each smaller than 600 by 400.
        val crops = list.getParcelableArrayListExtra<OfflineQuestionBean>(OfflineRecognizeListActivity.PATH_LIST)!!
        assertEquals(2, crops.size)
        assertEquals(2, crops.map { it.path }.toSet().size)
        crops.forEach { val (w, h) = size(it.path)!!; assertTrue(w < 600 && h < 400) }
    }

    @Test
    fun aBlankPageOrAFailedSplitGoesToHandClipping() {
        assertNull(bootstrap())
        // A page with no boxes skips the list and goes straight to the editor, and the split
        // screen finishes.
        val blank = recognize(photo("blank.jpg", 0).path)
        assertEquals(OfflineQuestionEditActivity::class.java.name, nextStarted(blank).component!!.className)
        assertTrue(blank.isFinishing)

        // Without the server the upload fails: the student is told and clips by hand.
        server.stop()
        val failed = recognize(photo("page.jpg", 2).path)
        assertEquals(OfflineQuestionEditActivity::class.java.name, nextStarted(failed).component!!.className)
        assertTrue(failed.isFinishing)
    }

    /** The split screen as a single shot opens it (CameraPageHelper, no CAMERA_FROM). */
    private fun recognize(path: String): OfflineRecognizeActivity {
        // Null for both optional arguments, as a single shot opens it; the helper must then route
        // to the split screen.
        val intent = startedBy(host()) { CameraPageHelper.startOfflineQuestionEdit(it, path, null, null) }
        assertEquals(OfflineRecognizeActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(OfflineRecognizeActivity::class.java, intent).setup().get()
    }

    @Test
    fun matchesSupplementsAndAddsTheListToTheWrongBook() {
        assertNull(bootstrap())
        val known = photo("known.jpg", 1)
        // The known picture's bytes are stored under q1002, so matching finds that question for it
        // and nothing for the other photo.
        server.model().addQuestionPicture("q1002", known.readBytes())
        val list = recognisedList(known.path, photo("other.jpg", 3).path)
        val adapter = list.adapter
        // The button text changes once matching has finished, so the adapter data is complete
        // after this wait.
        waitFor { list.tvAddWrongBook.text == "加入错题" }
        assertEquals(listOf("q1002", null), adapter.data.map { it.originalQuestionId })
        assertEquals(listOf("K0202"), adapter.data[0].tagList!!.map { it.tagCode })

        // The second one gets a mastery on the supplement screen.
        row(list.recyclerView, 1).findViewById<View>(R.id.tv_supplement).performClick()
        val request = nextForResult(list)
        val supplement = Robolectric.buildActivity(OfflineQuesSupplementActivity::class.java, request.intent).setup().get()
        tapTag(supplement.layoutMaster, "基本掌握")
        supplement.tvSave.performClick()
        shadowOf(list).receiveResult(request.intent, shadowOf(supplement).resultCode, shadowOf(supplement).resultIntent)
        assertEquals(3, adapter.data[1].masteryId)

        // The remaining daily photos before adding; one add of these two questions must lower it
        // by exactly one.
        val left = UserDegreeManager.get().todayPhoto!!
        list.tvAddWrongBook.performClick()
        waitFor { list.layoutRecordSuccess.visibility == View.VISIBLE }
        assertEquals(left - 1, UserDegreeManager.get().todayPhoto)
        assertEquals(View.VISIBLE, list.tvContinueRecord.visibility)
        // The last two saved questions in list order: the matched one keeps q1002 and mastery 0,
        // the supplemented one mastery 3, both in subject 2.
        val saved = server.model().offlineQuestions(STUDENT).takeLast(2)
        assertEquals(listOf("q1002", null), saved.map { it.get("originalQuestionId")?.asString })
        assertEquals(listOf(0, 3), saved.map { it.get("masteryId").asInt })
        assertEquals(listOf(2, 2), saved.map { it.get("subjectId").asInt })
    }

    @Test
    fun theDaysLastPhotoHidesContinueAndTheServerRefusesMore() {
        // Degree 2 allows 5 photos a day; 4 were recorded today already.
        server.model().student(STUDENT).sincerityDegree = 2
        repeat(4) { server.model().offlineQuestions(STUDENT).add(JsonObject().apply {
            addProperty("questionId", "today$it"); addProperty("subjectId", 2); addProperty("examineStatus", 0)
            addProperty("createTime", System.currentTimeMillis()) }) }
        assertNull(bootstrap())
        assertEquals(1, UserDegreeManager.get().todayPhoto)

        val list = recognisedList(photo("one.jpg", 1).path, photo("two.jpg", 2).path)
        waitFor { list.tvAddWrongBook.text == "加入错题" }
        list.tvAddWrongBook.performClick()
        // With one photo left, adding both questions is refused by the server and the success
        // layout stays hidden.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("今日次数已用完") == true }
        assertEquals(View.GONE, list.layoutRecordSuccess.visibility)

        // With the second question removed, the same add succeeds, uses the last photo and hides
        // "continue".
        list.adapter.removeAt(1)
        idleFor(500)
        list.tvAddWrongBook.performClick()
        waitFor { list.layoutRecordSuccess.visibility == View.VISIBLE }
        assertEquals(0, UserDegreeManager.get().todayPhoto)
        assertEquals(View.GONE, list.tvContinueRecord.visibility)
    }

    /** The recognised list as the split screen opens it with its crops. */
    private fun recognisedList(vararg paths: String): OfflineRecognizeListActivity {
        // The crops go in as OfflineQuestionBean entries under PATH_LIST; null as String? picks
        // the String overload of putExtra, which a bare null would leave ambiguous.
        val intent = Intent(app, OfflineRecognizeListActivity::class.java)
            .putParcelableArrayListExtra(OfflineRecognizeListActivity.PATH_LIST, ArrayList(paths.map { OfflineQuestionBean(it) }))
            .putExtra("CAMERA_INFO", null as String?)
        return Robolectric.buildActivity(OfflineRecognizeListActivity::class.java, intent).setup().get()
    }

    @Test
    fun editsOneImageTagsItAndAddsIt() {
        assertNull(bootstrap())
        val source = photo("one.jpg", 2)
        val intent = startedBy(host()) { PhotoRouter.openOfflineQuestionEdit(it, null, source.path) }
        val editor = Robolectric.buildActivity(OfflineQuestionEditActivity::class.java, intent).setup().get()
        assertEquals("加入错题本", editor.findViewById<TextView>(R.id.tv_add).text)
        val image = editor.findViewById<IMGView>(R.id.edit_image_view)
        // Rotating, then switching the eraser on (doodle mode) and pressing it again before
        // enhancing.
        editor.findViewById<View>(R.id.tv_rotate).performClick()
        editor.findViewById<View>(R.id.tv_eraser).performClick()
        assertEquals(IMGMode.DOODLE, image.mode)
        editor.findViewById<View>(R.id.tv_eraser).performClick()
        editor.findViewById<View>(R.id.tv_enhance).performClick()
        // One dewarp request and the enhance progress hidden mark the end of enhancing.
        waitFor { requests("/dewarp").size == 1 && editor.findViewById<View>(R.id.fl_enhance).visibility == View.GONE }
        assertEquals("原图", editor.findViewById<TextView>(R.id.tv_enhance).text)

        editor.findViewById<View>(R.id.tv_add).performClick()
        // Lets the dialog fragment's transaction commit so single() finds exactly one
        // TagDialogFragment.
        idleFor(100)
        val dialog = editor.supportFragmentManager.fragments.filterIsInstance<TagDialogFragment>().single()
        val root = dialog.requireView()
        // The first subject (语文) has no categories: OK asks for one.
        waitFor { viewText(root, R.id.ft_sort_name) == "4.分类（必选）" }
        root.findViewById<View>(R.id.ft_ok).performClick()
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast())
        tapTag(root.findViewById(R.id.layout_subject), "数学")
        // Choosing 数学 reloads the categories; the wait lasts until the expected category has
        // arrived.
        waitFor { texts(root.findViewById(R.id.layout_sort)).contains("方程与不等式") }
        tapTag(root.findViewById(R.id.layout_master), "生疏")
        idleFor(500)
        root.findViewById<View>(R.id.ft_ok).performClick()
        waitFor { editor.findViewById<View>(R.id.layout_record_success).visibility == View.VISIBLE }

        // The newest saved question carries subject 2, mastery 2 and the one chosen category; one
        // picture upload and nine photos left complete the add.
        val saved = server.model().offlineQuestions(STUDENT).last()
        assertEquals(2, saved.get("subjectId").asInt)
        assertEquals(2, saved.get("masteryId").asInt)
        assertEquals(1, saved.getAsJsonArray("categoryIdList").size())
        assertEquals(1, requests("/file/upload/CA101006").size)
        assertEquals(9, UserDegreeManager.get().todayPhoto)
    }
}
