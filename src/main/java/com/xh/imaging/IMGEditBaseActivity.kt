/*
 * Builds the editor screen in code as a vertical stack: the IMGView, a colour bar and a
 * ViewSwitcher with two faces of text buttons. Each click is routed by the clicked view's tag.
 * String tags go to the matching abstract action, and Int tags are colours. onCreate has to run
 * buildContentView before anything touches the views, so the public helpers check isInitialized
 * first. onClick only reports the requested mode, and the buttons follow only when updateModeUI is
 * called again.
 */
package com.xh.imaging

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import com.xh.imaging.core.IMGMode
import com.xh.imaging.core.IMGText
import com.xh.imaging.view.IMGView

/**
 * Base of the image editor: builds the editing screen around an [IMGView] and turns its buttons
 * into the abstract actions a subclass implements. The tool bar has two faces: 0 the editing tools
 * (doodle, mosaic, clip, rotate, handwriting, undo, colours, cancel, done) and 1 the clip tools.
 */
abstract class IMGEditBaseActivity : Activity(), View.OnClickListener {

    /**
     * Created inside buildContentView, so it stays uninitialized when onCreate finishes early for
     * a missing bitmap.
     */
    protected lateinit var mImgView: IMGView

    private lateinit var mOpSwitcher: ViewSwitcher
    private lateinit var mColorBar: LinearLayout
    private lateinit var mUndoButton: TextView
    /**
     * Only the three mode buttons are registered here. updateModeUI can therefore highlight
     * doodle, mosaic or clip, and it clears all three when the mode is NONE.
     */
    private val mModeButtons = HashMap<IMGMode, TextView>()
    /**
     * Starts at the first colour, red. onCreate passes it to IMGView so the first stroke uses the
     * colour shown as checked.
     */
    private var mCheckedColor = COLORS[0]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bitmap = getBitmap()
        // Without an image there is nothing to edit.
        if (bitmap == null) {
            finish()
            return
        }
        // The content view must exist before the next line, since mImgView is only created while
        // it is built.
        setContentView(buildContentView())
        mImgView.setImageBitmap(bitmap)
        mImgView.setPenColor(mCheckedColor)
        updateModeUI()
        setOpDisplay(OP_NORMAL)
    }

    abstract fun getBitmap(): Bitmap?

    abstract fun onModeClick(mode: IMGMode)

    abstract fun onUndoClick()

    abstract fun onCancelClick()

    abstract fun onDoneClick()

    abstract fun onCancelClipClick()

    abstract fun onDoneClipClick()

    abstract fun onResetClipClick()

    abstract fun onRotateClipClick()

    abstract fun onRotateClick()

    abstract fun onHandWriteClick()

    abstract fun onColorChanged(checkedColor: Int)

    abstract fun onText(text: IMGText)

    /**
     * 0 shows the editing tools, 1 the clip tools.
     */
    fun setOpDisplay(op: Int) {
        // Negative values and calls made before the content view exists are ignored; only children
        // 0 and 1 exist.
        if (op < 0 || !this::mOpSwitcher.isInitialized) return
        mOpSwitcher.displayedChild = op
    }

    /**
     * Marks the active mode's button and shows the colours and undo only where they apply.
     */
    fun updateModeUI() {
        if (!this::mImgView.isInitialized) return
        // Property syntax here calls IMGView.getMode.
        val mode = mImgView.mode
        for ((buttonMode, button) in mModeButtons) {
            button.isSelected = buttonMode == mode
            button.setTextColor(if (buttonMode == mode) COLOR_SELECTED else Color.WHITE)
        }
        // Colours only apply to doodling. Undo shows for doodle and mosaic because IMGView keeps
        // those as separate stroke lists with their own undo.
        mColorBar.visibility = if (mode == IMGMode.DOODLE) View.VISIBLE else View.GONE
        mUndoButton.visibility =
            if (mode == IMGMode.DOODLE || mode == IMGMode.MOSAIC) View.VISIBLE else View.GONE
    }

    /**
     * Shows the plain image again after it was replaced.
     */
    fun resetEnhance() {
        if (!this::mImgView.isInitialized) return
        // Enhancement is turned off first and then the eraser; each call goes through IMGView's
        // update, which shows the plain image once both flags are false.
        if (mImgView.isEnhance || mImgView.isNowrite) {
            mImgView.updateEnhance(false)
            mImgView.updateEraser(false)
        }
    }

    override fun onClick(v: View) {
        // String tags are matched first, and any Int tag is one of the colour dots that
        // buildColors creates.
        when (v.tag) {
            TAG_DOODLE -> onModeClick(IMGMode.DOODLE)
            TAG_MOSAIC -> onModeClick(IMGMode.MOSAIC)
            TAG_CLIP -> onModeClick(IMGMode.CLIP)
            TAG_ROTATE -> onRotateClick()
            TAG_HANDWRITE -> onHandWriteClick()
            TAG_UNDO -> onUndoClick()
            TAG_CANCEL -> onCancelClick()
            TAG_DONE -> onDoneClick()
            TAG_CLIP_CANCEL -> onCancelClipClick()
            TAG_CLIP_RESET -> onResetClipClick()
            TAG_CLIP_ROTATE -> onRotateClipClick()
            TAG_CLIP_DONE -> onDoneClipClick()
            is Int -> {
                mCheckedColor = v.tag as Int
                // Rebuilding the dots moves the thick highlighted outline to the new colour before
                // the subclass hears of the change.
                buildColors()
                onColorChanged(mCheckedColor)
            }
        }
    }

    /* layout, built in code */

    private fun buildContentView(): View {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.BLACK)

        mImgView = IMGView(this)
        // Zero height with weight 1 gives the image all the height that the 48dp colour bar and
        // the 56dp switcher leave.
        root.addView(mImgView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        mColorBar = LinearLayout(this)
        mColorBar.gravity = Gravity.CENTER
        root.addView(mColorBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)))
        // Needs mColorBar and mCheckedColor to be set; on the first build only red is outlined.
        buildColors()

        mOpSwitcher = ViewSwitcher(this)
        val normal = bar()
        mModeButtons[IMGMode.DOODLE] = button(normal, "涂鸦", TAG_DOODLE)
        mModeButtons[IMGMode.MOSAIC] = button(normal, "马赛克", TAG_MOSAIC)
        mModeButtons[IMGMode.CLIP] = button(normal, "裁剪", TAG_CLIP)
        button(normal, "旋转", TAG_ROTATE)
        button(normal, "手写", TAG_HANDWRITE)
        // Kept so updateModeUI can hide undo outside doodle and mosaic.
        mUndoButton = button(normal, "撤销", TAG_UNDO)
        button(normal, "取消", TAG_CANCEL)
        button(normal, "完成", TAG_DONE)
        val clip = bar()
        button(clip, "取消", TAG_CLIP_CANCEL)
        button(clip, "还原", TAG_CLIP_RESET)
        button(clip, "旋转", TAG_CLIP_ROTATE)
        button(clip, "完成", TAG_CLIP_DONE)
        // The normal bar is added first and the clip bar second, which gives them the indexes 0
        // and 1 that setOpDisplay expects.
        mOpSwitcher.addView(normal)
        mOpSwitcher.addView(clip)
        root.addView(mOpSwitcher, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)))
        return root
    }

    private fun bar(): LinearLayout {
        val bar = LinearLayout(this)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setBackgroundColor(Color.parseColor("#CC000000"))
        return bar
    }

    /**
     * Every button gets equal weight, so the eight normal buttons and the four clip buttons each
     * share their bar's width evenly.
     */
    private fun button(parent: LinearLayout, text: String, tag: String): TextView {
        val button = TextView(this)
        button.text = text
        button.tag = tag
        button.gravity = Gravity.CENTER
        button.setTextColor(Color.WHITE)
        button.textSize = 15f
        button.setOnClickListener(this)
        parent.addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        return button
    }

    private fun buildColors() {
        // The dots are recreated rather than updated, so each colour click drops and rebuilds all
        // six views.
        mColorBar.removeAllViews()
        for (color in COLORS) {
            val dot = View(this)
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.OVAL
            shape.setColor(color)
            // The checked colour gets a 3dp outline in the selection colour; every other colour
            // gets a 1dp grey one.
            shape.setStroke(if (color == mCheckedColor) dp(3) else dp(1), if (color == mCheckedColor) COLOR_SELECTED else Color.GRAY)
            dot.background = shape
            // This Int tag is what onClick recognises as a colour.
            dot.tag = color
            dot.isSelected = color == mCheckedColor
            dot.setOnClickListener(this)
            val params = LinearLayout.LayoutParams(dp(28), dp(28))
            params.setMargins(dp(8), 0, dp(8), 0)
            mColorBar.addView(dot, params)
        }
    }

    /**
     * Converts dp to pixels using the screen density, rounded; for example, 48dp at density 2.75
     * gives 132.
     */
    private fun dp(value: Int): Int = Math.round(value * resources.displayMetrics.density)

    companion object {
        private const val OP_NORMAL = 0

        private val COLOR_SELECTED = Color.parseColor("#2BB38A")

        // The six colours, in the order their dots appear.
        private val COLORS = intArrayOf(
            Color.RED, Color.WHITE, Color.BLACK, Color.parseColor("#006FFF"),
            Color.parseColor("#60BA46"), Color.parseColor("#FA9D00")
        )

        // Every button tag is a distinct string, so a single when block in onClick can dispatch
        // all of them.
        private const val TAG_DOODLE = "doodle"
        private const val TAG_MOSAIC = "mosaic"
        private const val TAG_CLIP = "clip"
        private const val TAG_ROTATE = "rotate"
        private const val TAG_HANDWRITE = "handwrite"
        private const val TAG_UNDO = "undo"
        private const val TAG_CANCEL = "cancel"
        private const val TAG_DONE = "done"
        private const val TAG_CLIP_CANCEL = "clip_cancel"
        private const val TAG_CLIP_RESET = "clip_reset"
        private const val TAG_CLIP_ROTATE = "clip_rotate"
        private const val TAG_CLIP_DONE = "clip_done"
    }
}
