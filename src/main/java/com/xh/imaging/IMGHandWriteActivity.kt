/*
 * Shows a handwriting editor over a bitmap that the caller stores through open() before starting
 * the returned intent. onCreate takes that bitmap, binds it to handWritePhotoView and the tool
 * view, and clears the static slot. Confirm writes the new bitmap into
 * IMGEditActivity.handWriteBitmap and finishes with RESULT_OK; cancel finishes with no result, so
 * the editor keeps its image.
 */
package com.xh.imaging

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.imaging.call.OnShakeClickListener
import com.xh.view.ToastUtil
import kotlinx.android.synthetic.main.imaging_act_handwrite.*

class IMGHandWriteActivity : AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        AppMethodBeat.i(73864)
        super.onCreate(savedInstanceState)
        // 缺少必要参数
        if (bitmap == null) {
            ToastUtil.showShort(this, "缺少必要参数，请稍后再试")
            finish()
        } else {
            setContentView(R.layout.imaging_act_handwrite)
            bitmap?.let {
                initView(it)
                initListener()
            }
            // Clearing the slot keeps the static field from holding the bitmap and makes any later
            // launch without open() take the toast path.
            bitmap = null
        }
        AppMethodBeat.o(73864)
    }
    
    private fun initView(bitmap: Bitmap) {
        AppMethodBeat.i(73865)
        handWritePhotoView?.bind(bitmap)
        toolview?.let {
            handWritePhotoView?.bindTo(it)
        }
        AppMethodBeat.o(73865)
    }
    
    private fun initListener() {
        AppMethodBeat.i(73866)
        findViewById<View>(R.id.bt_confirm).setOnClickListener(object : OnShakeClickListener() {
            override fun onViewClick(v: View) {
                AppMethodBeat.i(73250)
                handWritePhotoView?.let {
                    // Saving goes ahead only when canSaveWithError returns true; otherwise the
                    // screen stays open.
                    if (it.canSaveWithError()) {
                        it.reset() // 保存之前需要重置缩放比例！然后截图保存
                        val newBitmap = it.saveBitmap()
                        // The result goes back through IMGEditActivity's static field, not through
                        // the result intent.
                        IMGEditActivity.handWriteBitmap = newBitmap
                        // 通知需要重新绘制
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                AppMethodBeat.o(73250)
            }
        })
        findViewById<View>(R.id.bt_reset).setOnClickListener(object : OnShakeClickListener() {
            override fun onViewClick(v: View) {
                AppMethodBeat.i(74141)
                handWritePhotoView?.reset()
                AppMethodBeat.o(74141)
            }
        })
        findViewById<View>(R.id.bt_cancel).setOnClickListener(object : OnShakeClickListener() {
            override fun onViewClick(v: View) {
                AppMethodBeat.i(73241)
                // Finishing without setResult leaves handWriteBitmap untouched.
                finish()
                AppMethodBeat.o(73241)
            }
        })
        AppMethodBeat.o(73866)
    }
    
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        AppMethodBeat.at(this, hasFocus)
    }
    
    companion object {
        private var bitmap: Bitmap? = null
        
        @JvmStatic
        fun open(context: Context, bitmap: Bitmap): Intent {
            AppMethodBeat.i(74446)
            // Must be called before the returned intent starts the activity, because onCreate
            // reads this slot.
            this.bitmap = bitmap
            val intent = Intent(context, IMGHandWriteActivity::class.java)
            AppMethodBeat.o(74446)
            return intent
        }
    }
}
