/*
 * Paints one recognized region onto a canvas that the caller supplies, and turns taps on its two
 * buttons into listener calls. The region shows a tint over bean.points, an edit icon and, beside
 * it, either an add icon or a blue circle with the index number. draw stores the on-screen bounds
 * of both buttons in editArea and addArea, and checkOnClick hit-tests against them. Until draw has
 * run once, both rects are empty and no tap matches. Selection state lives in bean.selectState:
 * draw reads it through bgColor, and checkOnClick toggles it.
 */
package com.xh.gqstu.offline.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import com.xh.gqstu.offline.bean.RecognizeBean
import com.xh.xhcore.common.util.DensityUtil

class RecognizePageMask(
    var context: Context,
    var bean: RecognizeBean,
) {
    companion object {
        val UNSELECT = 0
        val SELECT = 1
        val DELETE = 2

        val TAG = "RecognizePageView"
    }

    var paint:Paint      //白底画笔
    var textPaint:Paint  //文字画笔
    var editDrawable:Drawable?
    var addDrawable:Drawable?

    var editArea: Rect          //编辑按钮区域
    var addArea: Rect           //新增按钮区域
    /**
     * 32dp in pixels, used as the side of both icons and of the circle.
     */
    val drawableSize:Int
    var onMaskClickListener:((bean:RecognizeBean, isDelete:Boolean)->Unit)? = null

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        editDrawable = context.resources.getDrawable(com.xh.gqstu.R.mipmap.ic_bj)
        addDrawable = context.resources.getDrawable(com.xh.gqstu.R.mipmap.ic_add_white_bg)

        editArea = Rect()
        addArea = Rect()
        drawableSize = DensityUtil.dp2px(32f)

        paint.apply {
            color = getColor(com.xh.gqstu.R.color.color_33000000)
            style = Paint.Style.FILL
        }
        textPaint.apply {
            color = getColor(com.xh.gqstu.R.color.white)
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            textSize = DensityUtil.dp2px(20f).toFloat()
        }
    }

    fun draw(canvas: Canvas) {
        // points is read as left, top, right, bottom and must hold at least four values.
        var f = RectF(bean.points[0], bean.points[1], bean.points[2], bean.points[3])
        paint.color = bgColor  //填充文字白底
        canvas.drawRect(f, paint)

        // Balanced by restore at the end of draw, so the translations below do not shift later
        // drawing on this canvas.
        canvas.save()

        //编辑按钮
        val editStartX = (bean.points[2] + bean.points[0]) / 2 - drawableSize * 1.5f
        val editStartY = (bean.points[3] + bean.points[1]) / 2 - drawableSize * 0.5f
        canvas.translate(editStartX, editStartY)
        val rect = Rect(0, 0, drawableSize, drawableSize)
        editDrawable?.bounds = rect
        editDrawable?.draw(canvas)
        //添加编辑区域
        editArea.apply {
            // Stored in canvas coordinates from before the translation, truncated to whole pixels,
            // to match MotionEvent positions.
            left = editStartX.toInt()
            top = editStartY.toInt()

            right = left + drawableSize
            bottom = top + drawableSize
        }

        //子区域、或者要添加的区域、
        canvas.translate(drawableSize * 2f, 0f)
        if (bean.index == 0) {   //要新增的
            addDrawable?.bounds = Rect(0, 0, drawableSize, drawableSize)
            addDrawable?.draw(canvas)
        } else {    //子区域
            // The circle reuses the translated rect (0, 0, size, size). The paint color changed
            // here is reset by bgColor on the next draw.
            f = RectF(rect)
            paint.color = getColor(com.xh.gqstu.R.color.color_3684F7)
            canvas.drawOval(f, paint)

            val fm = textPaint.fontMetrics
            // This is the offset from the vertical middle to the baseline: with ascent -20 and
            // descent 5 it is 12.5 - 5 = 7.5, which centers the digits in the circle.
            val dy = (fm.descent - fm.ascent) / 2 - fm.descent
            val baseY = rect.height() / 2 + dy
            canvas.drawText(
                bean.index.toString(),
                (rect.right / 2).toFloat(), baseY, textPaint)
        }

        //添加新增按钮区域
        addArea.apply {
            left = (editArea.left + drawableSize * 2f).toInt()
            top = editStartY.toInt()

            right = left + drawableSize
            bottom = top + drawableSize
        }

        canvas.restore()
    }

    /**
     * This is recomputed on each read. Every state other than SELECT gets the dark tint.
     */
    val bgColor: Int
        get() {
            return when {
                bean.selectState == SELECT -> {  //选中
                    getColor(com.xh.gqstu.R.color.color_333684f7)     //圈选,选中
                }
                else -> {                           //未圈选
                    getColor(com.xh.gqstu.R.color.color_33000000)
                }
            }
        }

    private fun getColor(color:Int):Int{
        return context.resources.getColor(color)
    }

    fun checkOnClick(e: MotionEvent): Boolean {
        Log.d(TAG, "editBounds:${editArea}")
        // The comparisons are strict, so taps exactly on an edge miss. Edit is tested before add.
        if (editArea.left < e.x && e.x < editArea.right && editArea.top < e.y && e.y < editArea.bottom) {
            onMaskClickListener?.invoke(bean, true)
            return true
        }

        Log.d(TAG, "addBounds:${addArea}")
        if (addArea.left < e.x && e.x < addArea.right && addArea.top < e.y && e.y < addArea.bottom) {
            //选中、未选中切换
            when {
                bean.selectState == SELECT -> {  //选中
                    bean.selectState = UNSELECT
                }
                bean.selectState == UNSELECT -> {  //未选中
                    bean.selectState = SELECT
                }
            }
            onMaskClickListener?.invoke(bean, false)
            return true
        }

        // Returning false lets the caller try other masks or handle the event.
        return false
    }
}
