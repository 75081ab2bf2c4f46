/*
 * Previews one local image, lets the user turn it in 90° steps, and returns a saved copy to the
 * caller. Callers start it with createIntent. onCreate then runs initWindow for the status bar,
 * initData to resolve the path and initView to load the bitmap, and it finishes with
 * RESULT_CANCELED if the path or bitmap is missing. Rotation only animates the ImageView and
 * accumulates the angle in degree. On save, the unrotated bitmap is passed to ImageUtils together
 * with that angle, and the resulting path, width and height are returned with RESULT_OK.
 */
package com.xh.lib.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.lib.camera.util.ImageUtils
import com.xh.lib.camera.util.OnClickHelper
import com.xh.lib.camera.util.WindowUtil
import com.xh.xhcore.common.http.strategy.LogUtils

import java.io.Serializable

class PhotoEditActivity : AppCompatActivity() {

    companion object {
        const val EXT_PHOTO = "ext_photo"
        @JvmStatic
        fun createIntent(activity: Activity, photo: String) =
            Intent(activity, PhotoEditActivity::class.java).apply {
                putExtra(EXT_PHOTO, photo)
            }

        /**
         * Returns null when the drawable is not a BitmapDrawable, including when no image has been
         * set.
         */
        fun ImageView.getBitmap(): Bitmap? =
            (drawable as? BitmapDrawable)?.bitmap
    }

    private var path: String? = null
    /**
     * Accumulated rotation. It changes only when an animation ends, so it takes only the values 0,
     * 90, 180 and 270.
     */
    private var degree = 0
    /**
     * A value of 0 means not yet computed. getScale fills it once and keeps it for the activity's
     * lifetime.
     */
    private var mScale: Float = 0.toFloat()

    override fun onCreate(savedInstanceState: Bundle?) {
        AppMethodBeat.i(7293)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_edit)
        initWindow()
        initData()
        initView()
        AppMethodBeat.o(7293)
    }

    private fun initWindow() {
        AppMethodBeat.i(7295)
        // 狀態列占位控制
        run {
            // If the platform has no such dimension, id is 0 and the spacer keeps its
            // layout-defined height.
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (id > 0) {
                resources.getDimensionPixelSize(id).also {
                    // Gives the spacer full width and the status bar's pixel height, so that
                    // content drawn under the bar by LAYOUT_FULLSCREEN starts below it.
                    findViewById<View>(R.id.space).layoutParams =
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, it)
                }
            }
        }

        // 狀態列文本顏色控制
        val window = this.window.apply {
            // The translucent flags are cleared and system-bar backgrounds are enabled so that the
            // transparent statusBarColor set below takes effect.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }

        // When ImageUtils.isDark scores the title color at 0.5 or more, dark status-bar icons are
        // turned off. Below 0.5 they are turned on.
        val color = ImageUtils.isDark(ContextCompat.getColor(this, R.color.color_title)) >= 0.5
        WindowUtil.setStatusBarDarkIcon(this, !color)
        AppMethodBeat.o(7295)
    }

    private fun initData() {
        AppMethodBeat.i(7296)
        // A missing extra is passed on as an empty string.
        path = ImageUtils.getLocalPath(intent?.getStringExtra(EXT_PHOTO) ?: "")
        AppMethodBeat.o(7296)
    }

    private fun initView() {
        AppMethodBeat.i(7297)
        // There are two failure paths, each with its own toast. The inner return calls
        // AppMethodBeat.o itself because it skips the call at the end of the method.
        path.takeIf { !it.isNullOrEmpty() }?.also {
            ImageUtils.getThumbBitmap(path)?.also {
                findViewById<ImageView>(R.id.img).setImageBitmap(it)
            } ?: run {
                Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_CANCELED)
                finish()
                AppMethodBeat.o(7297)
                return
            }
        } ?: run {
            Toast.makeText(this, "需要传输图片的本地路径", Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        AppMethodBeat.o(7297)
    }

    fun onViewClick(view: View) {
        AppMethodBeat.i(7299)
        // Taps that come too quickly after the previous one are ignored.
        if (OnClickHelper.isFastDoubleClickShowTips()) {
            AppMethodBeat.o(7299)
            return
        }
        when (view.id) {
            R.id.ll_rotate -> onRotate()
            R.id.next -> {
                onSave(view)
            }
            else -> {
            }
        }
        AppMethodBeat.o(7299)
    }

    fun onBack(view: View) {
        AppMethodBeat.i(7300)
        if (OnClickHelper.isFastDoubleClick()) {
            AppMethodBeat.o(7300)
            return
        }
        finish()
        AppMethodBeat.o(7300)
    }

    private fun onRotate() {
        AppMethodBeat.i(7301)
        // This is called for its side effect: animation() reads mScale directly and needs it
        // filled first.
        getScale()
        // At 0 or 180 the image is upright, so this turn goes to a sideways orientation and scales
        // to mScale. At 90 or 270 the turn returns to upright and scales back to 1.
        if (degree % 180 == 0) {
            animation(true, findViewById<ImageView>(R.id.img))
        } else {
            animation(false, findViewById(R.id.img))
        }
        AppMethodBeat.o(7301)
    }

    private fun onSave(view: View) {
        AppMethodBeat.i(7302)
        val bitmap = findViewById<ImageView>(R.id.img).getBitmap()
        if (bitmap == null) {
            Toast.makeText(this, "缺少图片，无法保存", Toast.LENGTH_SHORT)
                .show()
            AppMethodBeat.o(7302)
            return
        }
        // The button stays disabled while saving and is re-enabled only on failure. On success the
        // activity finishes instead.
        view.isEnabled = false
        runCatching {
            ImageUtils.saveBitmapNew(
                this,
                ImageUtils.getThumbBitmap(bitmap, degree),
                path
            )
        }.onSuccess { map ->
            if (!isFinishing) {
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("path", map["path"])
                    // The cast selects the Serializable overload of putExtra, so a missing key
                    // stores null rather than failing to compile against the Int overload.
                    putExtra("width", map["width"]?.toInt() as Serializable?)
                    putExtra("height", map["height"]?.toInt() as Serializable?)
                })
                finish()
            }
        }.onFailure {
            view.isEnabled = true
            LogUtils.e(it)
            Toast.makeText(this, "保存失败，请稍候再试", Toast.LENGTH_SHORT).show()
        }
        AppMethodBeat.o(7302)
    }

    private fun getScale(): Float {
        AppMethodBeat.i(7303)
        if (0f == mScale) {
            // With no bitmap, w and h are both 0, so the w >= h branch is taken.
            val w = findViewById<ImageView>(R.id.img).getBitmap()?.width?.toFloat() ?: 0f
            val h =
                findViewById<ImageView>(R.id.img).getBitmap()?.height?.toFloat() ?: 0f
            val imgW = findViewById<ImageView>(R.id.img).width.toFloat()
            val imgH = findViewById<ImageView>(R.id.img).height.toFloat()
            // For example, a 4000x3000 bitmap in a 1080x800 view gives 800/1080 ≈ 0.74. A
            // 3000x4000 bitmap in the same view gives 1080/800 = 1.35.
            mScale = if (w >= h) imgH / imgW else imgW / imgH
        }
        AppMethodBeat.o(7303)
        return mScale
    }

    // 旋转90度，并按比例缩放以适配显示区域
    private fun animation(change: Boolean, img: ImageView) {
        AppMethodBeat.i(7304)
        // Pivot on the view's centre, matching the animations' pivots. Type 1 is
        // Animation.RELATIVE_TO_SELF at 0.5.
        img.pivotX = img.width.toFloat() / 2
        img.pivotY = img.height.toFloat() / 2

        val animationSet = AnimationSet(true).apply {
            // Turns from the current angle to 90 degrees beyond it, for example 90 to 180.
            addAnimation(RotateAnimation(degree.toFloat(), degree + 90f, 1, 0.5f, 1, 0.5f))
            addAnimation(
                if (change) {
                    ScaleAnimation(1f, mScale, 1f, mScale, 1, 0.5f, 1, 0.5f)
                } else {
                    ScaleAnimation(mScale, 1f, mScale, 1f, 1, 0.5f, 1, 0.5f)
                }
            )
            duration = 200
            interpolator = LinearInterpolator()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    AppMethodBeat.i(9886)
                    AppMethodBeat.o(9886)
                }

                override fun onAnimationEnd(animation: Animation) {
                    AppMethodBeat.i(9892)
                    // Wraps 270 + 90 back to 0.
                    degree += 90
                    degree %= 360
                    // The animation's transform is dropped when it ends, so the final rotation and
                    // scale are written onto the view's own properties to keep the image in place.
                    img.rotation = degree.toFloat()
                    if (change) {
                        img.scaleX = mScale
                        img.scaleY = mScale
                    } else {
                        img.scaleX = 1f
                        img.scaleY = 1f
                    }
                    AppMethodBeat.o(9892)
                }

                override fun onAnimationRepeat(animation: Animation) {
                    AppMethodBeat.i(9893)
                    AppMethodBeat.o(9893)
                }
            })
        }
        // These properties are reset before starting because the animation itself begins at degree
        // and at the current scale. Leaving them set would apply the rotation twice during the
        // animation.
        img.rotation = 0f
        img.scaleX = 1f
        img.scaleY = 1f
        img.startAnimation(animationSet)
        AppMethodBeat.o(7304)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        AppMethodBeat.at(this, hasFocus)
    }
}
