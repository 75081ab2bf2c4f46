/*
 * Draws an optional ruled background behind a FrameLayout's children: evenly spaced horizontal
 * lines for one background style, or a grid of vertical and horizontal lines for the other. The
 * style and line spacing are fixed once at construction from the view's XML attribute. The theme
 * code passed to setBlack swaps the view's background resource and the line paint's colour and
 * stroke width. onLayout records the size that onDraw needs, and nothing is drawn until a non-zero
 * size is known and setDrawBack(true) has been called.
 */
package com.xh.gqstu.addition.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

import com.xh.gqstu.R
import com.xh.questiontype.utils.QTLogUtils
import com.xh.questiontype.utils.QTUtils
import com.xh.xhcore.common.adaptation.TextViewAdaptationUtil
import com.xh.xhcore.common.util.DensityUtil

class BgHandWrittingFrameLayout : FrameLayout {
    /**
     * Theme codes accepted by setBlack; a value outside 0 to 10 matches no branch in setType.
     */
    companion object {
        private const val WHITE = 0
        private const val BLACK = 1
        private const val YUEBAI = 2
        private const val BILUO = 3//碧螺
        private const val BOSHI = 4//博什
        private const val SONGLV = 5//松绿
        private const val SHENHAI = 6//深海
        private const val DINGXIANG = 7//丁香
        private const val JIAOTANG = 8//焦糖
        private const val QINGCAO = 9//青草
        private const val HUANZI = 10//幻紫
    }

    /**
     * Current theme code; it starts at 0, the WHITE theme, and is changed only through setBlack.
     */
    var type = 0
        private set

    private val TAG: String = "BgHandWrittingFrameLayout"

    /**
     * 是否绘制背景
     */
    private var drawBack: Boolean = false

    /**
     * 手写区域背景-答复批阅
     */
    private val REPLY_BG_TYPE: Int = 0

    /**
     * 手写区域背景-修改笔记
     */
    private val REVISE_BG_TYPE: Int = 1

    /**
     * 手写区域背景画笔
     */
    private var mHWPaint: Paint? = null

    /**
     * 手写区域背景样式，默认是横线，也可以是横线+竖线组成的方格
     */
    private var mCurBgType: Int = 0

    /**
     * 手写区域宽度
     */
    private var mHWWidth: Int = 0

    /**
     * 手写区域高度
     */
    private var mHWHeight: Int = 0

    /**
     * 手写区域背景线条间距
     */
    private var mHWLineSpacing: Int = 0

    /**
     * 手写区域距离四周边的间距
     */
    private var mHWPadding: Int = 0

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    fun initView(
        context: Context,
        attrs: AttributeSet?
    ) {
        // FrameLayout skips onDraw by default, so this call is needed for the ruled lines to
        // appear at all.
        setWillNotDraw(false)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.QTHandWritingBgFrameLayout)
        // Reads the first attribute of the styleable, defaulting to the reply style; a value other
        // than 0 or 1 leaves mHWLineSpacing at 0, and onDraw then draws nothing.
        mCurBgType = typedArray.getInt(0,
                REPLY_BG_TYPE)
        typedArray.recycle()

        // Spacing is 56 units for the reply style and 48 for the revise style, either scaled by
        // the adaptation ratio or passed through DensityUtil.dp2px, depending on this flag.
        val isNewVersion = TextViewAdaptationUtil.isNoteCreatedNewVersion()
        when (mCurBgType) {
            REPLY_BG_TYPE -> mHWLineSpacing = if (isNewVersion)
                (56 * TextViewAdaptationUtil.getAdaptationRadio()).toInt()
            else
                DensityUtil.dp2px(56f)
            REVISE_BG_TYPE -> mHWLineSpacing = if (isNewVersion)
                (48 * TextViewAdaptationUtil.getAdaptationRadio()).toInt()
            else
                DensityUtil.dp2px(48f)
        }

        val bgLineWidth = resources.getDimensionPixelSize(R.dimen.qt_handwriting_bg_stroke_width)

        //画笔
        mHWPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG)
        mHWPaint?.style = Paint.Style.STROKE
        mHWPaint?.strokeWidth = bgLineWidth.toFloat()

        // This colour is overwritten at once by setType, because type is still 0 and the WHITE
        // branch sets its own paint colour.
        mHWPaint!!.color = resources.getColor(R.color.hand_writing_bg_paint_color)
        setType()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Size is captured only when the bounds change; until the first layout both values stay 0
        // and onDraw returns early.
        if (changed) {
            mHWWidth = width
            mHWHeight = height
        }
    }

    /**
     * Turns line drawing on or off; the default is off, so a caller must enable it before any
     * lines are drawn.
     */
    fun setDrawBack(isDraw: Boolean) {
        drawBack = isDraw
        invalidate()
    }

    /**
     * Applies a theme code and redraws; the line style chosen at construction cannot be changed
     * here.
     */
    fun setBlack(type: Int) {
        this.type = type
        setType()
        invalidate()

    }

    private fun setType() {
        // Stroke width is reset to the full dimension first, so moving from a half-width theme
        // back to WHITE, BLACK or YUEBAI restores full-width lines; an unknown code keeps the
        // previous background and colour but still gets full width.
        val bgLineWidth = resources.getDimensionPixelSize(R.dimen.qt_handwriting_bg_stroke_width)
        mHWPaint?.strokeWidth = bgLineWidth.toFloat()
        when (type) {
            WHITE -> {
                setBackgroundResource(R.color.color_f8f7f6)
                mHWPaint?.color = resources.getColor(R.color.color_F0F0F0)
            }
            BLACK -> {
                setBackgroundResource(R.color.color_333333)
                mHWPaint?.color = resources.getColor(R.color.color_29ffffff)
            }
            YUEBAI -> {
                setBackgroundResource(R.drawable.back_yuebai)
                mHWPaint?.color = resources.getColor(R.color.qt_color_c8c8c8)
            }
            BILUO -> {
                setBackgroundResource(R.color.color_d2e0f2)
                mHWPaint?.color = resources.getColor(R.color.color_F0F0F0)
                // The coloured themes halve the stroke, e.g. a 3px dimension gives a 1.5f stroke.
                mHWPaint?.strokeWidth = bgLineWidth.toFloat() / 2

            }
            BOSHI -> {
                setBackgroundResource(R.color.color_ecbb89)
                mHWPaint?.color = resources.getColor(R.color.color_F0F0F0)
                mHWPaint?.strokeWidth = bgLineWidth.toFloat() / 2

            }
            SONGLV -> {
                setBackgroundResource(R.color.color_c0d4cd)
                mHWPaint?.color = resources.getColor(R.color.color_F0F0F0)
                mHWPaint?.strokeWidth = bgLineWidth.toFloat() / 2
            }
            SHENHAI -> {
                setBackgroundResource(R.color.color_406f95)
                mHWPaint?.color = resources.getColor(R.color.color_F0F0F0)
                mHWPaint?.strokeWidth = bgLineWidth.toFloat() / 2
            }
            DINGXIANG -> {
                setBackgroundResource(R.color.color_a0abca)
                mHWPaint?.color = resources.getColor(R.color.color_F0F0F0)
                mHWPaint?.strokeWidth = bgLineWidth.toFloat() / 2
            }
            JIAOTANG -> {
                setBackgroundResource(R.color.color_9b5a42)
                mHWPaint?.color = resources.getColor(R.color.color_F0F0F0)
                mHWPaint?.strokeWidth = bgLineWidth.toFloat() / 2
            }
            QINGCAO -> {
                setBackgroundResource(R.color.color_8ea26e)
                mHWPaint?.color = resources.getColor(R.color.color_F0F0F0)
                mHWPaint?.strokeWidth = bgLineWidth.toFloat() / 2
            }
            HUANZI -> {
                setBackgroundResource(R.color.color_7a6ea2)
                mHWPaint?.color = resources.getColor(R.color.color_F0F0F0)
                mHWPaint?.strokeWidth = bgLineWidth.toFloat() / 2
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Guards against drawing before layout; the debug log below therefore runs only once a
        // size exists, even when drawBack is off.
        if (mHWWidth == 0 || mHWHeight == 0) return
        if (QTUtils.IS_DEBUG) {
            QTLogUtils.i(TAG,
                "mHWWidth = [$mHWWidth], mHWHeight = [$mHWHeight], mCurBgType = [${if (mCurBgType == REPLY_BG_TYPE) "REPLY_BG_TYPE" else "REVISE_BG_TYPE"}]"
            )
        }
        if (!drawBack) {
            return
        }
        when (mCurBgType) {
            REPLY_BG_TYPE -> onDrawReplyBg(canvas)
            REVISE_BG_TYPE -> onDrawReviseBg(canvas)
        }
    }

    /**
     * 绘制答复批阅背景
     */
    private fun onDrawReplyBg(canvas: Canvas) {
        // Spacing 0 would make the division on the next line divide by zero.
        if (mHWLineSpacing <= 0) return
        //横线条数
        val lineCount = mHWHeight / mHWLineSpacing
        for (index in 1..lineCount) {
            val startX = mHWPadding.toFloat()
            val stopX = (mHWWidth - mHWPadding).toFloat()
            // Adding 0f turns the Int product into a Float for drawLine.
            val cur = index * mHWLineSpacing + 0f
            canvas.drawLine(startX, cur, stopX, cur, mHWPaint!!)
        }
    }

    /**
     * 绘制修改笔记背景
     */
    private fun onDrawReviseBg(canvas: Canvas) {
        // Same zero-spacing guard as onDrawReplyBg, needed before both divisions below.
        if (mHWLineSpacing <= 0) return
        //竖线条数
        val verticalLineCount = mHWWidth / mHWLineSpacing
        //横线条数
        val horizontalLineCount = mHWHeight / mHWLineSpacing
        // Vertical lines run from mHWPadding down to the height minus mHWPadding; the horizontal
        // lines below span the width the same way.
        val y: Int = mHWHeight - mHWPadding
        for (index in 1..verticalLineCount) {
            val currentX = (mHWLineSpacing * index).toFloat()
            val startY = mHWPadding.toFloat()
            val stopY = y.toFloat()
            canvas.drawLine(currentX, startY, currentX, stopY, mHWPaint!!)
        }

        val x: Int = mHWWidth - mHWPadding
        for (index in 1..horizontalLineCount) {
            val startX = mHWPadding.toFloat()
            val stopX = x.toFloat()
            val cur = (index * mHWLineSpacing).toFloat()
            canvas.drawLine(startX, cur, stopX, cur, mHWPaint!!)
        }
    }

}
