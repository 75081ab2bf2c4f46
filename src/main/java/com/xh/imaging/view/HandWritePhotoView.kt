/*
 * Shows a bitmap under a handwriting layer inside a zoomable layout, and sizes the inflated
 * content to the screen width while keeping the bitmap's aspect ratio. The init block inflates the
 * layout first, and the views are looked up lazily after that. bind clears the strokes, resizes
 * the first child and sets the image in a posted callback. canSave and canSaveWithError allow
 * saving only when the handwriting view's geometry is not editable. saveBitmap renders the first
 * child into a new ARGB bitmap, so it needs that child to have been laid out.
 */
package com.xh.imaging.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.xh.handwritetoolview.HandWriteToolView
import com.xh.imaging.R
import com.xh.imaging.zoom.ZoomLayout
import com.xh.view.ToastUtil
import com.xh.xhcore.common.util.XHScreenUtil
import com.pelnotor.xh_handwriting.HandWritingView

/**
 * Description: 带支持手写的图片展示控件
 */
class HandWritePhotoView constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ZoomLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        View.inflate(context, R.layout.imaging_view_handwrite_photo, this)
    }

    /**
     * These are lazy, so each lookup runs on first access, after init has inflated the layout into
     * this view.
     */
    private val child: View by lazy {
        getChildAt(0)
    }
    private val imageView: ImageView by lazy {
        findViewById<ImageView>(R.id.iv_show)
    }
    private val handWritingView: HandWritingView by lazy {
        findViewById<HandWritingView>(R.id.handWritingView)
    }

    val handWriting: HandWritingView
        get() = handWritingView

    fun bindTo(toolView: HandWriteToolView) {
        toolView.setHandWritingView(handWritingView)
    }

    /**
     * 能否保存
     */
    fun canSave() = !handWritingView.isGeometryEditable()

    /**
     * 能否保存,如果否,会弹Toast提示
     */
    fun canSaveWithError(): Boolean {
        val canSave = canSave()
        if (!canSave) {
            ToastUtil.showShort(context, "编辑状态下的几何图形尚未保存,请先保存!")
        }
        return canSave
    }

    /**
     * 绑定数据,界面等比例放大到屏幕宽度
     */
    fun bind(bitmap: Bitmap) {
        handWritingView.clear()

        // The strokes are already cleared at this point, so an empty or recycled bitmap still
        // leaves a blank handwriting layer, while the image view keeps its old content.
        if (bitmap.width == 0 || bitmap.height == 0 || bitmap.isRecycled)
            return

        // 等比缩放
        val (dw, dh) = zoomToW(bitmap.width, bitmap.height)

        // 设置子View的宽高,自适应图片
        child.apply {
            val lp = layoutParams
            lp.width = dw
            lp.height = dh
            layoutParams = lp
        }

        // The posted call runs from the message queue after bind returns, so the image is set
        // after the new layout params are applied.
        post {
            imageView.setImageBitmap(bitmap)
        }
    }

    /**
     * 把界面内容转换为图片
     */
    @Suppress("unused")
    fun saveBitmap(): Bitmap {
        // createBitmap throws when width or height is 0, which is the case before the child has
        // been measured and laid out.
        val bmp = Bitmap.createBitmap(child.width, child.height, Bitmap.Config.ARGB_8888)
        val cv = Canvas(bmp)
        child.draw(cv)
        return bmp
    }

    /**
     * 尺寸放大
     * @param bw 原始图片的宽
     * @param bh 原始图片的高
     * @param sw 设定的目标宽度
     */
    fun zoomToW(
        bw: Int,
        bh: Int,
        sw: Int = XHScreenUtil.getScreenWidth()
    ): Pair<Int, Int> {
        // The height is scaled by the same factor as the width. With bw=540, bh=960 and sw=1080,
        // rate is 0.5 and dh is 960/0.5 = 1920, giving (1080, 1920). With bw=0, rate is 0 and dh
        // is 0.
        val rate = bw * 1f / sw
        val dh = if (rate > 0) bh / rate else bh * rate
        return Pair(sw, dh.toInt())
    }

}
