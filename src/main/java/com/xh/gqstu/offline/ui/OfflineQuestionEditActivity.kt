/*
 * Edits one captured question photo and writes it out as a JPEG. The editor image arrives through
 * setBitmap, which loads it into the IMGView and seeds the view's bitmap cache from a memory-cache
 * entry named by the "cache" extra. The "CAMERA_FROM" extra picks what the add button does: save
 * and open AdditionActivity, show a tag dialog that records the question through the presenter, or
 * (when absent) first confirm a clip, then save and open OfflineRecognizeListActivity. Toolbar
 * clicks route through onClick to mode, clip, rotate, undo, enhance and eraser handlers, and the
 * editor's enhance listener keeps those button states in sync. Back unwinds the current editor
 * mode before asking to exit.
 */
package com.xh.gqstu.offline.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.core.content.ContextCompat

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.android.base.BaseActivity
import com.xh.android.utils.PermissionHelper
import com.xh.common.app.AppActivityLifecycleManager
import com.xh.common.bean.EventMsg
import com.xh.common.ext.gone
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.helper.ImageProcessHelper
import com.xh.common.manager.UserDegreeManager
import com.xh.common.util.CacheHelper
import com.xh.common.widget.PressEffectTextView
import com.xh.gqstu.PhotoRouter
import com.xh.gqstu.R
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.offline.bean.OfflineQuestionBean
import com.xh.gqstu.offline.dialogfragment.TagDialogFragment
import com.xh.gqstu.offline.presenter.OfflineQuestionEditPresenter
import com.xh.imaging.call.IMGViewEnhanceListener
import com.xh.imaging.core.IMGMode
import com.xh.imaging.help.ImageHelper
import com.xh.imaging.view.IMGView
import com.xh.lib.camera.GLSurfaceCameraActivity
import com.xh.view.TipDialogHelper
import com.xh.view.ToastUtil
import com.xh.view.XHAlertDialog
import com.xh.xhcore.common.util.XHFileUtil

import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_offline_question_edit.*

import org.greenrobot.eventbus.EventBus

class OfflineQuestionEditActivity : BaseActivity(), IOfflineQuestionEditView, View.OnClickListener {
    /**
     * Holds the "CAMERA_FROM" extra; null selects the first-clip flow, where the screen opens in
     * clip mode with only the cancel choice shown.
     */
    private var from: String? = null
    /**
     * Created on first use and then reused for every later showing of the tag dialog.
     */
    private var tagDialogFragment: TagDialogFragment? = null
    private lateinit var enhanceView: View
    private lateinit var clipReset: TextView
    private lateinit var clipDone: ImageButton
    private lateinit var clipCancel: ImageButton
    private lateinit var clipRotate: ImageButton
    private val tvCancel by lazy {
        findViewById<TextView>(com.syrelix.R.id.tv_cancel)
    }

    /**
     * Stays true until the first clip is confirmed by the add button or dropped by the cancel
     * text; while true and from matches neither caller, the add button confirms the clip instead
     * of saving.
     */
    var firstHandClip = true // 第一次手动裁剪
    /**
     * Runs the rectify and erase checks that must pass before enhancement or eraser is switched on
     * when the editor has no cached result.
     */
    val imageProcessHelper = ImageProcessHelper()
    override fun initPresenter() = OfflineQuestionEditPresenter()
    override fun initView() {
        super.initView()
        from = intent.getStringExtra("CAMERA_FROM")
        // With no caller, hide the default toolbar and exit icon and show only the cancel text, so
        // the first step is choosing or dropping the clip.
        if (from == null) {
            findViewById<LinearLayout>(R.id.ll_default_controller).visibility = View.INVISIBLE
            tvCancel.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_exit).visibility = View.INVISIBLE
        } else {
            if (TextUtils.equals(from, "AdditionActivity")) {
                findViewById<PressEffectTextView>(R.id.tv_add)?.text = "保存"

            } else if (TextUtils.equals(from, "MultiPictureActivity")) {
                findViewById<PressEffectTextView>(R.id.tv_add)?.text = "加入错题本"
            }
        }
        clipRotate = findViewById(R.id.ib_clip_rotate)
        clipCancel = findViewById(R.id.ib_clip_cancel)
        clipReset = findViewById(R.id.tv_clip_reset)
        clipDone = findViewById(R.id.ib_clip_done)
        enhanceView = findViewById(R.id.fl_enhance)
        edit_image_view.setPenColor(ContextCompat.getColor(this, R.color.color_white))
        (presenter as OfflineQuestionEditPresenter).init(this)
    }

    /**
     * A null bitmap ends the screen after a toast; otherwise the cache is seeded right after the
     * image is set.
     */
    override fun setBitmap(enhancedBitmap: Bitmap?) {
        if (enhancedBitmap != null) {
            edit_image_view.setImageBitmap(enhancedBitmap)
            setCache()
            if (from == null) {
                val width = enhancedBitmap.width.toFloat()
                val height = enhancedBitmap.height.toFloat()
                // The 500 ms delay lets the view take the image before clipping; for a 900×1200
                // bitmap the clip area is (0, 400, 900, 800), the full-width middle third.
                edit_image_view.postDelayed({
                    edit_image_view.setClipArea(floatArrayOf(0f, height / 3, width, height * 2 / 3))
                    edit_image_view.setMode(IMGMode.CLIP)
                }, 500)
            }
        } else {
            showToast("缺少图片信息")
            finish()
        }

    }

    /**
     * Consumes the memory-cache entry once: slots 1, 2 and 3 of the SparseArray go into the
     * editor's cache under three keys, then the entry is removed and the array cleared. A key of 0
     * skips all of this, and a missing slot or null bitmap leaves its key unset.
     */
    private fun setCache() {
        val hashMap: HashMap<String, Bitmap> = edit_image_view.cacheBitmap
        val cacheKey = intent.getLongExtra("cache", 0)
        if (cacheKey != 0L) {
            val queue = CacheHelper.getInstance().getDataFromMemCache(cacheKey)
            (queue as SparseArray<Pair<Bitmap, String?>>).run {
                get(1)?.let {
                    it.first?.let {
                        hashMap["cache_key_enhance"] = it
                    }
                }
                get(2)?.let {
                    it.first?.let {
                        hashMap["CACHE_KEY_NOWRITE"] = it
                    }
                }
                get(3)?.let {
                    it.first?.let {
                        hashMap["CACHE_KEY_ENHANCE_ERASER"] = it
                    }
                }
            }
            CacheHelper.getInstance().removeDataFromMemory(cacheKey)
            queue.clear()
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_exit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_rotate).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_eraser).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_clip).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_undo).setOnClickListener(this)
        clipRotate.setOnClickListener(this)
        clipCancel.setOnClickListener(this)
        clipReset.setOnClickListener(this)
        clipDone.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_enhance).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_hand_eraser).setOnClickListener(this)
        // The caller checks come first, so firstHandClip only matters when from is null or some
        // other value.
        findViewById<PressEffectTextView>(R.id.tv_add)?.shakeClickNoMsg {
            if (TextUtils.equals(from, "AdditionActivity")) {
                val picPath: String? = saveBitmap()
                val intent = Intent(context, AdditionActivity::class.java)
                intent.putExtra("picPath", picPath)
                startActivity(intent)
            } else if (TextUtils.equals(from, "MultiPictureActivity")) {
                onModeClick(IMGMode.NONE)
                showAddQuestionDialog()
            } else if (!firstHandClip) {
                saveAndJump()
            } else {
                // First press in the first-clip flow applies the clip, restores the default
                // toolbar and exit icon, and clears the flag so the next press saves and jumps.
                onDoneClipClick()
                findViewById<LinearLayout>(R.id.ll_default_controller).visibility = View.VISIBLE
                tvCancel.visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_exit).visibility = View.VISIBLE
                firstHandClip = false
            }
        }
        // finish runs as soon as checkCameraPermission returns, whatever its callback later does.
        findViewById<PressEffectTextView>(R.id.tv_continue_record)?.shakeClickNoMsg {
            PermissionHelper.checkCameraPermission(this@OfflineQuestionEditActivity,
                object : PermissionHelper.IPermissionCallBack {
                    override fun onGranted() {
                        PhotoRouter.openTake(this@OfflineQuestionEditActivity)
                    }
                })
            finish()
        }
        findViewById<TextView>(R.id.tv_back).setOnClickListener(this)
        // Every callback wraps its UI work in runOnUiThread, so the editor may call it from any
        // thread.
        edit_image_view?.setmEnhanceListener(object : IMGViewEnhanceListener {
            override fun onStart(max: Int) {
                findViewById<ProgressBar>(R.id.pb_enhance)?.let {
                    runOnUiThread {
                        // The max is only reassigned when it differs; progress restarts at 0 and
                        // the overlay is shown.
                        if (it.max != max) it.max = max
                        it.progress = 0
                        enhanceView.visibility = View.VISIBLE
                    }
                }
            }

            override fun onProgress(current: Int, max: Int) {
                runOnUiThread {
                    findViewById<ProgressBar>(R.id.pb_enhance)?.let {
                        it.progress = current
                    }
                }
            }

            // Whatever success reports, the overlay is hidden and both toggle buttons are set from
            // the isEnhance and isNowrite flags the editor passes.
            override fun onEnd(success: Boolean, isEnhance: Boolean, isNowrite: Boolean) {
                runOnUiThread {
                    enhanceView.visibility = View.GONE
                    val textView = findViewById<TextView>(R.id.tv_enhance)
                    textView.isSelected = isEnhance
                    textView.text = if (isEnhance) "原图" else "切边/增强"

                    findViewById<TextView>(R.id.tv_hand_eraser).run {
                        isSelected = isNowrite
                        text = if (isNowrite) "还原笔迹" else "消除笔迹"
                    }


                }
            }
        })
    }

    /**
     * The bitmap is written on a background thread; progress is hidden and the next screen started
     * back on the UI thread, with the saved path as a one-item list.
     */
    private fun saveAndJump() {
        showProgress()
        thread {
            val path: String? = saveBitmap()
            runOnUiThread {
                hideProgress()
                // A null path means nothing was saved. The user stays here after the
                // toast.
                if (path == null) {
                    ToastUtil.showShort(this, "图片保存失败")
                    return@runOnUiThread
                }
                val intent = Intent(
                    this@OfflineQuestionEditActivity,
                    OfflineRecognizeListActivity::class.java
                )
                intent.putParcelableArrayListExtra(
                    OfflineRecognizeListActivity.PATH_LIST,
                    arrayListOf(OfflineQuestionBean(path))
                )
                startActivity(intent)
            }
        }
    }

    /**
     * Sensors click tracking runs after every branch, including clicks that match no view.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.iv_exit) || v === findViewById<TextView>(R.id.tv_back)) {
            onBackPressed()
        } else if (v == findViewById<TextView>(R.id.tv_rotate) || v === clipRotate) {
            onRotateClick()
        } else if (v == findViewById<TextView>(R.id.tv_eraser)) {
            onModeClick(IMGMode.DOODLE)
        } else if (v == findViewById<TextView>(R.id.tv_clip)) {
            onModeClick(IMGMode.CLIP)
        } else if (v === clipCancel) {
            onCancelClipClick()
        } else if (v === clipReset) {
            onResetClipClick()
        } else if (v === clipDone) {
            onDoneClipClick()
        } else if (v === findViewById<ImageButton>(R.id.btn_undo)) {
            onUndoClick()
        } else if (v === findViewById<TextView>(R.id.tv_enhance)) {
            onEnhanceClick()
        } else if (v === findViewById<TextView>(R.id.tv_hand_eraser)) {
            onEraserClick()
        } else if (v == tvCancel) {
            // Resetting and then applying the clip 500 ms later leaves the whole image in place;
            // the toolbar swap and flag change match the add button's first-press branch.
            onResetClipClick()
            edit_image_view.postDelayed({
                onDoneClipClick()
            }, 500)
            findViewById<LinearLayout>(R.id.ll_default_controller).visibility = View.VISIBLE
            tvCancel.visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_exit).visibility = View.VISIBLE
            firstHandClip = false
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * The dialog is shown first and then configured: a known subject id hides the subject picker
     * and presets it, otherwise the picker is shown.
     */
    private fun showAddQuestionDialog() {
        if (tagDialogFragment == null) {
            tagDialogFragment = TagDialogFragment()
        }
        tagDialogFragment?.show(supportFragmentManager)
        if ((presenter as OfflineQuestionEditPresenter).getSubjectId() != null) {
            tagDialogFragment?.apply {
                isShowSubject = false
                setSubjectId((presenter as OfflineQuestionEditPresenter).getSubjectId() ?: 0)
            }
        } else {
            tagDialogFragment?.isShowSubject = true
        }
        // The submit callback is replaced on each showing; it records the question only when
        // saving gave a non-empty path, and saveBitmap has already shown any failure toast.
        tagDialogFragment?.submitCallBack = { tagBean ->
            tagDialogFragment?.dismiss()
            val savePath = saveBitmap()
            if (!savePath.isNullOrEmpty()) {
                (presenter as OfflineQuestionEditPresenter).recordOfflineQuestion(tagBean, savePath, "")
            }
        }
    }


    /**
     * Toggles enhancement: a selected button turns it off; otherwise an editor with no cached
     * enhanced result must first pass checkRectify, and a failed check only shows its message.
     */
    fun onEnhanceClick() {
        if (findViewById<TextView>(R.id.tv_enhance).isSelected) {
            findViewById<TextView>(R.id.tv_enhance).isSelected = false
            findViewById<TextView>(R.id.tv_enhance).text = "增强"
            if (edit_image_view != null) {
                edit_image_view.updateEnhance(false)
            }
        } else {
            if (!edit_image_view.checkHasCache(false)) {
                imageProcessHelper.checkRectify { success, msg ->
                    if (success) {
                        setViewEnhance()
                    } else {
                        ToastUtil.showShort(this, msg)
                    }
                }
            } else {
                setViewEnhance()
            }
        }
    }

    /**
     * Shared by both enable paths in onEnhanceClick, so the button state is set only once
     * enhancement is actually turned on.
     */
    private fun setViewEnhance() {
        findViewById<TextView>(R.id.tv_enhance).isSelected = true
        findViewById<TextView>(R.id.tv_enhance).text = "原图"
        if (edit_image_view != null) {
            edit_image_view.updateEnhance(true)
        }
    }

    /**
     * Same toggle pattern as onEnhanceClick, but with checkHasCache(true) and checkErase guarding
     * the eraser result.
     */
    fun onEraserClick() {
        if (findViewById<TextView>(R.id.tv_hand_eraser).isSelected) {
            findViewById<TextView>(R.id.tv_hand_eraser).isSelected = false
            findViewById<TextView>(R.id.tv_hand_eraser).text = "消除笔迹"
            if (edit_image_view != null) {
                edit_image_view.updateEraser(false)
            }
        } else {
            if (!edit_image_view.checkHasCache(true)) {
                imageProcessHelper.checkErase { success, msg ->
                    if (success) {
                        setViewEraser()
                    } else {
                        ToastUtil.showShort(this, msg)
                    }
                }
            } else {
                setViewEraser()
            }
        }
    }

    private fun setViewEraser() {
        findViewById<TextView>(R.id.tv_hand_eraser).isSelected = true
        findViewById<TextView>(R.id.tv_hand_eraser).text = "还原笔迹"
        if (edit_image_view != null) {
            edit_image_view.updateEraser(true)
        }
    }

    /**
     * Undo applies only to doodle strokes; in any other mode the click does nothing.
     */
    private fun onUndoClick() {
        if (edit_image_view.getMode() === IMGMode.DOODLE) {
            edit_image_view.undoDoodle()
        }
    }

    /**
     * Back unwinds in order: with the success layout visible it finishes; in CLIP it cancels the
     * clip; in another non-NONE mode it toggles that mode off; only in NONE does it ask to exit.
     */
    override fun onBackPressed() {
        if (findViewById<RelativeLayout>(R.id.layout_record_success).visibility == View.VISIBLE) {
            finish()
            return
        }
        if (edit_image_view.mode == IMGMode.CLIP) {
            onCancelClipClick()
        } else if (edit_image_view.mode != IMGMode.NONE) {
            onModeClick(edit_image_view.mode)
        } else {
            showBackConfirm()
        }
    }

    /**
     * Only the positive action finishes the screen; the other two just dismiss the dialog.
     */
    fun showBackConfirm() {
        TipDialogHelper.showNoTitleDialog(this, "是否要退出题目编辑？", "取消",
            "退出", object : XHAlertDialog.DialogActionListener {
                override fun onReportAction(dialog: Dialog) {
                    dialog.dismiss()
                }

                override fun onNegativeAction(dialog: Dialog) {
                    dialog.dismiss()
                }

                override fun onPositiveAction(dialog: Dialog) {
                    dialog.dismiss()
                    finish()
                }
            })
    }

    fun onResetClipClick() {
        edit_image_view.resetClip()
    }

    fun onRotateClick() {
        edit_image_view.doRotate()
    }

    /**
     * Cancelling always returns the toolbar to its default child.
     */
    fun onCancelClipClick() {
        edit_image_view.cancelClip()
        switchToolMode(0)
    }

    /**
     * The toolbar switches back only when doClip reports true; otherwise it stays on the clip
     * controls.
     */
    fun onDoneClipClick() {
        if (edit_image_view.doClip()) switchToolMode(0)
    }

    /**
     * Picking the current mode turns it off, e.g. DOODLE while in DOODLE gives NONE; only entering
     * CLIP switches the toolbar, which onCancelClipClick and onDoneClipClick switch back.
     */
    fun onModeClick(mode: IMGMode) {
        val dstMode = if (edit_image_view.mode === mode) IMGMode.NONE else mode
        edit_image_view.mode = dstMode
        if (dstMode === IMGMode.CLIP) switchToolMode(1)
        updateDooDleMode(dstMode)
    }

    /**
     * The undo button copies the hint's visibility, so both appear only in DOODLE, when the eraser
     * text also takes the primary colour.
     */
    private fun updateDooDleMode(mode: IMGMode) {
        val isDoodle = mode === IMGMode.DOODLE
        findViewById<TextView>(R.id.tv_eraser_hint).visibility =
            if (isDoodle) View.VISIBLE else View.GONE
        findViewById<ImageButton>(R.id.btn_undo).visibility =
            findViewById<TextView>(R.id.tv_eraser_hint).visibility
        findViewById<TextView>(R.id.tv_eraser).isSelected = isDoodle
        val colorId = if (isDoodle) R.color.common_ui_primary else R.color.color_333333
        findViewById<TextView>(R.id.tv_eraser)
            .setTextColor(ContextCompat.getColor(this, colorId))
    }

    /**
     * @param toolMode [0:默认状态；1:裁剪状态]
     */
    private fun switchToolMode(toolMode: Int) {
        // Negative values are ignored; any other value is used directly as the ViewSwitcher child
        // index.
        if (toolMode < 0) return
        findViewById<ViewSwitcher>(R.id.vs_tool).displayedChild = toolMode
    }

    fun saveBitmap(): String? {
        var path: String? = null
        // A null bitmap from the editor gives a toast and a null path. Otherwise the path from the
        // intent is returned when the file could be opened for writing.
        val needSave: Bitmap? = edit_image_view.saveBitmap()
        // The file is created if needed before opening it, and the bitmap is written as JPEG at
        // quality 100; only FileNotFoundException clears the path, and a failure while closing is
        // only printed.
        if (needSave != null) {
            path = ImageHelper.getSavePath(intent)
            var stream: FileOutputStream? = null
            try {
                XHFileUtil.createOrExistsFile(path)
                stream = FileOutputStream(path)
                needSave.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                path = null
                ToastUtil.showShort(this, "文件创建失败，请稍候再试")
            } finally {
                try {
                    stream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } else {
            ToastUtil.showShort(this, "图片保存失败，请稍候再试")
        }
        return path
    }

    /**
     * Showing the success layout also makes back finish at once; the continue button is hidden
     * when today's photo count reads null or 0 after the increment, the camera activity is closed,
     * and an event is posted.
     */
    override fun onRecordQuestionSuccess() {
        findViewById<RelativeLayout>(R.id.layout_record_success).visibility = View.VISIBLE
        UserDegreeManager.get().addTodayPhoto()
        val todayPhoto = UserDegreeManager.get().todayPhoto
        if (todayPhoto == null || todayPhoto == 0) {
            findViewById<PressEffectTextView>(R.id.tv_continue_record)?.gone()
        }
        AppActivityLifecycleManager.getInstance().finishActivity(GLSurfaceCameraActivity::class.java)
        EventBus.getDefault().post(EventMsg("EVENT_OFFLINE_QUESTION", null))
    }

    /**
     * Updates the same count and closes the camera activity as a successful record does, but
     * finishes right away without the success layout or event.
     */
    override fun closeActivity() {
        UserDegreeManager.get().addTodayPhoto()
        AppActivityLifecycleManager.getInstance().finishActivity(GLSurfaceCameraActivity::class.java)
        finish()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_offline_question_edit
    }
}
