/*
 * Loads a bitmap named by the launching intent, shows it in an IMGView and lets the user rotate,
 * crop, delete or save it, returning a result to the caller. In multiple mode the bottom
 * ViewSwitcher toggles between the tool bar and the crop bar, and completing or deleting returns
 * the saved path (or none) plus the echoed MULTIPLE_POSITION. In single mode the crop bar is shown
 * from the start and crop mode is entered on first window focus. A finished crop is then saved
 * into sourceImagePath and updateEnhance is requested. The enhance listener's onEnd saves the view
 * again and opens an external editing activity with both paths. sourceImagePath is the shared
 * state that links the crop step to the enhance step; until it is set, onEnd does nothing.
 */
package com.xh.imaging

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.appcompat.app.AppCompatActivity
import com.xh.android.utils.ToastUtils
import com.xh.common.widget.PressEffectTextView
import com.xh.imaging.call.IMGViewEnhanceListener
import com.xh.imaging.core.IMGMode
import com.xh.imaging.help.ImageHelper
import com.xh.imaging.view.IMGView
import com.xh.view.TipDialogHelper
import com.xh.view.ToastUtil
import com.xh.view.XHAlertDialog
import com.xh.xhcore.common.util.XHFileUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ImageProcessingActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Read from IS_SINGLE; changes toolbar switching, back handling, crop cancel and what a
     * finished crop does.
     */
    private var isSingleMode = false
    /**
     * onWindowFocusChanged fires on every focus change, so this flag keeps setUIMode to the first
     * one.
     */
    private var singleModeInitialized = false
    private var info: String? = null
    /**
     * Set only after a single-mode crop has been saved; while null, saveEnhancedBitmap returns
     * without doing anything.
     */
    private var sourceImagePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSingleMode = intent.getBooleanExtra("IS_SINGLE", false)
        info = intent.getStringExtra("CAMERA_INFO")
        // The string is the same extra key newIntent uses for the photo Uri; on null the activity
        // finishes before setContentView, so no view is looked up.
        val bitmap = ImageHelper.getBitmap(this, "IMAGE_URI")
        if (bitmap == null) {
            ToastUtil.showShort(this, "缺少图片信息")
            finish()
            return
        }
        setContentView(R.layout.activity_image_processing)
        if (isSingleMode) {
            // Child 1 is the crop bar, the same index onModeClick passes for CLIP; the condition
            // inside the next line is always true here.
            findViewById<ViewSwitcher>(R.id.vs_tool).displayedChild = 1
            findViewById<RelativeLayout>(R.id.layout_crop_title).visibility = if (isSingleMode) View.VISIBLE else View.GONE
        }
        initListener()
        findViewById<IMGView>(R.id.edit_image_view).setImageBitmap(bitmap)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        /// 进入裁剪样式
        if (!singleModeInitialized) {
            setUIMode()
            singleModeInitialized = true
        }
    }

    /// 修改UI表现
    private fun setUIMode() {
        if (!isSingleMode) {
            return
        }
        /// 触发裁剪模式
        findViewById<IMGView>(R.id.edit_image_view).mode = IMGMode.CLIP
    }

    /**
     * 初始化底部栏所有功能按钮的监听
     */
    private fun initListener() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_rotate).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_clip).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)
        findViewById<PressEffectTextView>(R.id.tv_edit_complete).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ib_clip_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_clip_reset).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ib_clip_rotate).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ib_clip_done).setOnClickListener(this)

        // onStart and onEnd post their work with runOnUiThread, so the callbacks may arrive off
        // the main thread.
        findViewById<IMGView>(R.id.edit_image_view).setmEnhanceListener(object:
            IMGViewEnhanceListener {
            override fun onStart(max: Int) {
                runOnUiThread {
                    val pbEnhance = findViewById<ProgressBar>(R.id.pb_enhance)
                    // The maximum is only reassigned when it differs, and progress is reset to 0
                    // on every start.
                    if (pbEnhance.max!=max) {
                        pbEnhance.max  = max
                    }
                    pbEnhance.progress = 0
                    findViewById<LinearLayout>(R.id.fl_enhance).visibility = View.VISIBLE
                }
            }

            override fun onProgress(current: Int, max: Int) {
                val pbEnhance = findViewById<ProgressBar>(R.id.pb_enhance)
                // Progress only moves forward: with the bar at 40, a report of 30 or 40 is dropped
                // and 55 is posted.
                if (pbEnhance.progress >= current) {
                    return
                }
                runOnUiThread {
                    pbEnhance.progress = current
                }

            }

            override fun onEnd(isSuccess: Boolean, isEnhance: Boolean, isNowrite: Boolean) {
                runOnUiThread {
                    // saveEnhancedBitmap runs whatever the three flags say; in multiple mode it
                    // returns at once because sourceImagePath is never set.
                    findViewById<LinearLayout>(R.id.fl_enhance).visibility = View.GONE
                    saveEnhancedBitmap()
                }
            }

        })
    }

    /**
     * 设置按钮点击事件
     *
     * @param v View对象
     */
    override fun onClick(v: View) {
        // Views are matched by identity against fresh lookups, and the first matching branch wins.
        when {
            v === findViewById<View>(R.id.tv_cancel) || v == findViewById<View>(R.id.iv_back) -> onBackPressed()
            v === findViewById<View>(R.id.tv_rotate) || v === findViewById<View>(R.id.ib_clip_rotate) -> onRotateClick()
            v === findViewById<View>(R.id.tv_clip) -> onModeClick(IMGMode.CLIP)
            v === findViewById<View>(R.id.tv_delete) -> showDeleteConfirmDialog()
            v === findViewById<View>(R.id.tv_edit_complete) -> {
                // 保存编辑后的照片
                val outPath = saveBitmap() ?: return
                onMultipleModeEditComplete(outPath)
            }
            v === findViewById<View>(R.id.ib_clip_cancel) -> {
                // Single mode has only the crop bar, so cancelling the crop means asking to leave
                // instead.
                if (isSingleMode) {
                    showBackConfirm()
                    return
                }
                onCancelClipClick()
            }
            v === findViewById<View>(R.id.tv_clip_reset) -> onResetClipClick()
            v === findViewById<View>(R.id.ib_clip_done) -> onDoneClipClick()
        }
    }

    private fun showDeleteConfirmDialog() {
        TipDialogHelper.showNoTitleDialog(this, "是否要删除图片？", "取消", "确定",
            object : XHAlertDialog.DialogActionListener {
                override fun onPositiveAction(dialog: Dialog) {
                    dialog.dismiss()
                    // A null path marks the image as deleted and makes the result code 100.
                    onMultipleModeEditComplete(null)
                }

                override fun onNegativeAction(dialog: Dialog) {
                    dialog.dismiss()
                }

                override fun onReportAction(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
    }

    // 图片编辑后的回传

    /**
     * @param imageFilePath 编辑后的图片路径，为空表示图片已删除
     */
    private fun onMultipleModeEditComplete(imageFilePath: String?) {
        // Example: null gives code 100 with a null IMAGE_OUT_PATH, and a path gives RESULT_OK.
        // Either way MULTIPLE_POSITION is copied from the launching intent, with -1 when it is
        // absent.
        val isNoImage = imageFilePath == null
        // 没有图片时返回结果码100
        val result = if (isNoImage) 100 else Activity.RESULT_OK
        val intent = Intent()
        intent.putExtra("IMAGE_OUT_PATH", imageFilePath)
        intent.putExtra("MULTIPLE_POSITION", getIntent().getIntExtra("MULTIPLE_POSITION", -1))
        setResult(result, intent)
        finish()
    }

    override fun onBackPressed() {
        if (isSingleMode) {
            showBackConfirm()
            return
        }
        // In multiple mode, back first cancels a crop. Another active mode is passed to
        // onModeClick, whose toggle turns it off, and only NONE asks to exit.
        if (findViewById<IMGView>(R.id.edit_image_view).mode == IMGMode.CLIP) {
            onCancelClipClick()
        } else if (findViewById<IMGView>(R.id.edit_image_view).mode != IMGMode.NONE) {
            onModeClick(findViewById<IMGView>(R.id.edit_image_view).mode)
        } else {
            showBackConfirm()
        }
    }

    /**
     * 显示退出确认
     */
    fun showBackConfirm() {
        TipDialogHelper.showNoTitleDialog(this, "是否要退出图片编辑？", "取消", "退出",
            object : XHAlertDialog.DialogActionListener {
                override fun onPositiveAction(dialog: Dialog) {
                    dialog.dismiss()
                    // Exit finishes without setting a result here; any result an earlier
                    // saveBitmap set is kept.
                    finish()
                }

                override fun onNegativeAction(dialog: Dialog) {
                    dialog.dismiss()
                }

                override fun onReportAction(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
    }

    /**
     * 处理模式点击事件
     *
     * @param mode 模式
     */
    fun onModeClick(mode: IMGMode) {
        var mode = mode
        // Clicking the active mode again toggles it to NONE. Only CLIP switches to the crop bar;
        // cancel and done switch back.
        if (findViewById<IMGView>(R.id.edit_image_view).mode == mode) {
            mode = IMGMode.NONE
        }
        findViewById<IMGView>(R.id.edit_image_view).mode = mode
        if (mode === IMGMode.CLIP) {
            switchToolMode(1)
        }
    }

    /**
     * 切换底部栏的功能
     *
     * @param mode 功能标识
     */
    private fun switchToolMode(mode: Int) {
        // A negative index is ignored, and in single mode the crop bar set in onCreate is kept.
        if (mode < 0 || isSingleMode) {
            return
        }
        findViewById<ViewSwitcher>(R.id.vs_tool).displayedChild = mode
    }

    /**
     * 保存图片到文件
     */
    fun saveBitmap(): String? {
        // The target path comes from the launching intent, where newIntent stored IMAGE_SAVE_DIR.
        val path = ImageHelper.getSavePath(intent)
        val bitmap = findViewById<IMGView>(R.id.edit_image_view).saveBitmap()
        var fos: FileOutputStream? = null
        // A null bitmap from the view shows a toast and returns null without touching the file.
        if (null != bitmap) {
            try {
                XHFileUtil.createOrExistsFile(path)
                fos = FileOutputStream(path)
                // Written as JPEG at quality 100. A RESULT_OK result is set here too;
                // saveEnhancedBitmap later replaces it with an empty intent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                val intent = Intent()
                intent.putExtra("IMAGE_OUT_PATH", path)
                intent.putExtra("MULTIPLE_POSITION", getIntent().getIntExtra("MULTIPLE_POSITION", -1))
                setResult(Activity.RESULT_OK, intent)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                ToastUtil.showShort(this, "文件创建失败，请稍候再试")
                return null
            } finally {
                try {
                    fos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } else {
            ToastUtil.showShort(this, "图片保存失败，请稍候再试")
            return null
        }
        return path
    }

    /**
     * 处理裁剪取消
     */
    fun onCancelClipClick() {
        findViewById<IMGView>(R.id.edit_image_view).cancelClip()
        switchToolMode(0)
    }

    /**
     * 处理裁剪完成
     */
    fun onDoneClipClick() {
        // doClip reports whether the crop applied. Only then does the bar go back to tools, and in
        // single mode the crop result is saved.
        if (findViewById<IMGView>(R.id.edit_image_view).doClip()) {
            switchToolMode(0)

            /// 单次CLIP完成逻辑
            if (isSingleMode) {
                onSingleShotClipComplete()
                return
            }
        }
    }

    /**
     * 处理单次裁剪完成
     */
    private fun onSingleShotClipComplete() {
        // On save failure it returns before updateEnhance, so sourceImagePath stays null and a
        // later onEnd does nothing.
        val savedPath = saveBitmap() ?: return
        /// 记录裁剪完成后的图片
        sourceImagePath = savedPath
        /// 点击完成更新增强
        findViewById<IMGView>(R.id.edit_image_view).updateEnhance(true)
    }

    // 获取增强的bitmap，并保存传结果页面
    private fun saveEnhancedBitmap() {
        if (sourceImagePath == null) {
            return
        }
        /// 保存最后的bitmap
        val enhancedPath = saveBitmap() ?: return
        startOfflineQuestionEdit(sourceImagePath!!, enhancedPath)
        // The result and finish happen whether or not startOfflineQuestionEdit actually launched.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    private fun startOfflineQuestionEdit(sourceImagePath: String, enhancedImagePath: String) {
        // Both paths must be non-empty, otherwise only a toast is shown. The target is named by
        // explicit package and class, and the paths go as file Uris with CAMERA_INFO passed along.
        if (!TextUtils.isEmpty(sourceImagePath) && !TextUtils.isEmpty(enhancedImagePath)) {
            val intent = Intent()
            intent.setClassName("com.xh.study_helper","com.xh.gqstu.offline.ui.OfflineQuestionEditActivity")
            intent.putExtra("IMAGE_SOURCE", Uri.fromFile(File(sourceImagePath)))
            intent.putExtra("IMAGE_ENHANCED", Uri.fromFile(File(enhancedImagePath)))
            intent.putExtra("CAMERA_INFO", info)
            startActivity(intent)
        }else{
            ToastUtils.showShort("题目编辑参数异常")
        }
    }

    /**
     * 处理裁剪重置
     */
    fun onResetClipClick() {
        findViewById<IMGView>(R.id.edit_image_view).resetClip()
    }

    /**
     * 处理旋转
     */
    fun onRotateClick() {
        findViewById<IMGView>(R.id.edit_image_view).doRotate()
    }

    /**
     * Builds the launch intent with every extra this activity reads: IMAGE_URI for the bitmap,
     * IMAGE_SAVE_DIR for the save path, IS_SINGLE for the mode, MULTIPLE_POSITION (echoed back in
     * the result) and CAMERA_INFO (forwarded on).
     */
    companion object {
        @JvmStatic
        fun newIntent(
            context: Context,
            photoUri: Uri,
            savePath: String,
            isSingle: Boolean,
            multiplePosition: Int,
            info: String?
        ): Intent {
            val intent = Intent(context, ImageProcessingActivity::class.java)
            intent.putExtra("IMAGE_URI", photoUri)
            intent.putExtra("IMAGE_SAVE_DIR", savePath)
            intent.putExtra("IS_SINGLE", isSingle)
            intent.putExtra("MULTIPLE_POSITION", multiplePosition)
            intent.putExtra("CAMERA_INFO", info)
            return intent
        }
    }

}
