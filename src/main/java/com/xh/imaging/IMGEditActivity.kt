/*
 * Loads the image named by the "IMAGE_URI" extra, shrunk to fit the screen, and saves the edited
 * result as a JPEG whose path goes back to the caller as "IMAGE_OUT_PATH". Toolbar callbacks from
 * IMGEditBaseActivity are forwarded to mImgView, and the display is switched through setOpDisplay.
 * Handwriting is a round trip through static fields: onHandWriteClick hands the current bitmap to
 * IMGHandWriteActivity.open, that screen writes its output into handWriteBitmap, and
 * onActivityResult takes it and clears it. Callers build the launch intent with newIntent and read
 * the saved path with getResult.
 */
package com.xh.imaging

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.imaging.core.IMGMode
import com.xh.imaging.core.IMGText
import com.xh.imaging.core.file.IMGAssetFileDecoder
import com.xh.imaging.core.file.IMGDecoder
import com.xh.imaging.core.file.IMGFileDecoder
import com.xh.imaging.core.util.IMGUtils
import com.xh.view.ToastUtil
import com.xh.xhcore.common.util.XHFileUtil
import com.xh.xhcore.common.util.XHScreenUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt

class IMGEditActivity : IMGEditBaseActivity() {
    
    /**
     * Screen size is read once when the activity is constructed and acts as the upper bound for
     * the decoded bitmap in both directions.
     */
    private val MAX_WIDTH = XHScreenUtil.getScreenWidth()
    private val MAX_HEIGHT = XHScreenUtil.getScreenHeight()
    
    /**
     * Decodes in two passes with the same options: a bounds pass to learn the source size, then a
     * real decode with a sample size chosen from it. It returns null when there is no intent or
     * URI, when no decoder matches, or when anything throws.
     */
    override fun getBitmap(): Bitmap? {
        AppMethodBeat.i(74725)
        try {
            val intent = this.intent ?: return null
            val uri = intent.getParcelableExtra<Uri>("IMAGE_URI") ?: return null
            
            var decoder: IMGDecoder? = null
            // Only "asset" and "file" URIs with a non-empty path get a decoder, and the scheme is
            // lowercased so "FILE" also matches. Any other scheme leaves decoder null, and the
            // method returns null.
            if (!TextUtils.isEmpty(uri.path)) {
                when (uri.scheme?.lowercase(Locale.getDefault())) {
                    "asset" -> {
                        decoder = IMGAssetFileDecoder(this, uri)
                    }
                    "file" -> {
                        decoder = IMGFileDecoder(uri)
                    }
                }
            }
            
            if (decoder == null) {
                return null
            }
            
            val opts = BitmapFactory.Options()
            
            opts.inSampleSize = 1
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight in opts so
            // the sample size can be computed before pixels are decoded.
            opts.inJustDecodeBounds = true
            decoder.decode(opts)
            
            // Each axis gives a ratio rounded to the nearest integer, and the larger result wins.
            // Example: a 4000x3000 image on a 1080x1920 screen gives 4000/1080 = 3.70, rounded to
            // 4, and 3000/1920 = 1.56, rounded to 2. Each ratio goes through
            // IMGUtils.inSampleSize, and the height result replaces the width result only if it is
            // larger.
            if (opts.outWidth > MAX_WIDTH) {
                opts.inSampleSize = IMGUtils.inSampleSize((opts.outWidth * 1f / MAX_WIDTH).roundToInt())
            }
            
            if (opts.outHeight > MAX_HEIGHT) {
                opts.inSampleSize = max(
                    opts.inSampleSize, IMGUtils.inSampleSize((opts.outHeight * 1f / MAX_HEIGHT).roundToInt())
                )
            }
            
            opts.inJustDecodeBounds = false
            // The second pass reuses opts with the computed inSampleSize and returns the real
            // bitmap, or null.
            return decoder.decode(opts) ?: return null
        } catch (t: Throwable) {
            return null
        } finally {
            AppMethodBeat.o(74725)
        }
    }
    
    /**
     * Builds a fresh name from a UUID with its dashes removed plus ".jpg", so each save gets a new
     * file. With no "IMAGE_SAVE_DIR" extra, the file goes under the public DCIM directory in
     * Camera/edit/.
     */
    private fun getSavePath(): String {
        AppMethodBeat.i(74728)
        val fileName = UUID.randomUUID().toString().replace("-", "") + ".jpg"
        val dir = intent?.getStringExtra("IMAGE_SAVE_DIR")
        
        var path = if (dir.isNullOrEmpty()) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .toString() + File.separator + "Camera" + File.separator + "edit" + File.separator
        } else {
            dir + File.separator
        }
        
        path += fileName
        AppMethodBeat.o(74728)
        return path
    }
    
    override fun onText(text: IMGText) {
        AppMethodBeat.i(74730)
        mImgView.addStickerText(text)
        AppMethodBeat.o(74730)
    }
    
    override fun onModeClick(mode: IMGMode) {
        AppMethodBeat.i(74731)
        // Tapping the mode that is already active toggles it off: in DOODLE, tapping DOODLE sets
        // NONE.
        var lastMode = mode
        if (mImgView.mode === mode) {
            lastMode = IMGMode.NONE
        }
        
        mImgView.mode = lastMode
        updateModeUI()
        
        if (lastMode === IMGMode.CLIP) {
            setOpDisplay(1)
        }
        AppMethodBeat.o(74731)
    }
    
    override fun onUndoClick() {
        AppMethodBeat.i(74732)
        val mode = mImgView.mode
        // Only doodle and mosaic have undo; in any other mode the tap does nothing.
        if (mode === IMGMode.DOODLE) {
            mImgView.undoDoodle()
        } else if (mode === IMGMode.MOSAIC) {
            mImgView.undoMosaic()
        }
        AppMethodBeat.o(74732)
    }
    
    override fun onCancelClick() {
        AppMethodBeat.i(74733)
        onBackPressed()
        AppMethodBeat.o(74733)
    }
    
    override fun onDoneClick() {
        AppMethodBeat.i(74738)
        val path = getSavePath()
        val bitmap = mImgView.saveBitmap()
        if (bitmap != null) {
            var fos: FileOutputStream? = null
            try {
                // The file is created before the stream opens, and the result intent is set only
                // after compress has run.
                XHFileUtil.createOrExistsFile(path)
                fos = FileOutputStream(path)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                val intent = Intent()
                intent.putExtra("IMAGE_OUT_PATH", path)
                setResult(Activity.RESULT_OK, intent)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                ToastUtil.showShort(this, "文件创建失败，请稍候再试")
            } catch (t: Throwable) {
                // The exit marker is emitted here because the one at the end of the method is
                // skipped when the throwable is rethrown.
                AppMethodBeat.o(74738)
                throw t
            } finally {
                try {
                    fos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                
            }
            // finish runs after both success and FileNotFoundException; in the second case no
            // result was set.
            finish()
        } else {
            ToastUtil.showShort(this, "图片保存失败，请稍候再试")
        }
        AppMethodBeat.o(74738)
    }
    
    override fun onCancelClipClick() {
        AppMethodBeat.i(74740)
        mImgView.cancelClip()
        // After cancelling the crop, the display argument is 1 only if the view is still in CLIP
        // mode, otherwise 0.
        setOpDisplay(if (mImgView.mode === IMGMode.CLIP) 1 else 0)
        AppMethodBeat.o(74740)
    }
    
    override fun onDoneClipClick() {
        AppMethodBeat.i(74741)
        // If doClip returns false, the display is left as it is.
        if (mImgView.doClip()) {
            setOpDisplay(if (mImgView.mode === IMGMode.CLIP) 1 else 0)
        }
        AppMethodBeat.o(74741)
    }
    
    override fun onResetClipClick() {
        AppMethodBeat.i(74742)
        mImgView.resetClip()
        AppMethodBeat.o(74742)
    }
    
    override fun onRotateClipClick() {
        AppMethodBeat.i(74744)
        mImgView.doRotate()
        AppMethodBeat.o(74744)
    }
    
    override fun onRotateClick() {
        AppMethodBeat.i(74745)
        mImgView.doRotate()
        AppMethodBeat.o(74745)
    }
    
    override fun onHandWriteClick() {
        AppMethodBeat.i(74746)
        // The current edited bitmap travels to the handwriting screen through its static slot, not
        // through the intent.
        val bitmap = mImgView.saveBitmap()
        startActivityForResult(IMGHandWriteActivity.open(this, bitmap), QES_CODE)
        AppMethodBeat.o(74746)
    }
    
    override fun onColorChanged(checkedColor: Int) {
        AppMethodBeat.i(74747)
        mImgView.setPenColor(checkedColor)
        AppMethodBeat.o(74747)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppMethodBeat.i(74750)
        super.onActivityResult(requestCode, resultCode, data)
        // handWriteBitmap is read whatever resultCode says. It stays null on cancel, because only
        // the confirm button writes it. It is cleared before use, so a later return cannot pick up
        // an older bitmap, and a recycled bitmap is ignored.
        if (requestCode == QES_CODE) {
            val bitmap = handWriteBitmap
            handWriteBitmap = null
            if (bitmap != null && !bitmap.isRecycled) {
                mImgView.setImageBitmap(bitmap)
                resetEnhance()
            }
        }
        AppMethodBeat.o(74750)
    }
    
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        AppMethodBeat.at(this, hasFocus)
    }
    
    companion object {
        
        private const val QES_CODE = 0x123
        
        /**
         * Static hand-off slot written by IMGHandWriteActivity on confirm and consumed once in
         * onActivityResult.
         */
        var handWriteBitmap: Bitmap? = null
            get() {
                AppMethodBeat.i(73031)
                val value = field
                AppMethodBeat.o(73031)
                return value
            }
            set(value) {
                AppMethodBeat.i(73032)
                field = value
                AppMethodBeat.o(73032)
            }
        
        @JvmStatic
        fun newIntent(context: Context, photoUri: Uri, savePath: String): Intent {
            AppMethodBeat.i(73033)
            val intent = Intent(context, IMGEditActivity::class.java)
            // These keys must match the ones read in getBitmap and getSavePath.
            intent.putExtra("IMAGE_URI", photoUri)
            intent.putExtra("IMAGE_SAVE_DIR", savePath)
            AppMethodBeat.o(73033)
            return intent
        }
        
        @JvmStatic
        fun getResult(intent: Intent?): String? {
            AppMethodBeat.i(73034)
            // Null when the intent is null or carries no path, as after a cancelled or failed
            // save.
            val result = intent?.getStringExtra("IMAGE_OUT_PATH")
            AppMethodBeat.o(73034)
            return result
        }
    }
}
