/*
 * Displays a bitmap with tappable polygon masks drawn over it, keeping mask coordinates in bitmap
 * space and mapping them to view space on every draw. setImage records the bitmap size,
 * setMaskData builds one RecognizePageMask per point array, and onDraw calls
 * getBitmapPositionInsideImageView to rebuild M before drawing. A GestureDetector routes single
 * taps to the masks, and their callbacks come back through onMaskListener. That listener and
 * update keep a running selection count and 1-based selection indices, and getMaskResultData
 * returns the selected masks' hand-edited points.
 */
package com.xh.gqstu.offline.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.xh.gqstu.offline.bean.RecognizeBean
import com.xh.gqstu.offline.view.RecognizePageMask.Companion.DELETE
import com.xh.gqstu.offline.view.RecognizePageMask.Companion.SELECT
import com.xh.gqstu.offline.view.RecognizePageMask.Companion.UNSELECT

class RecognizePageView : AppCompatImageView {
    companion object {
        val TAG = "RecognizePageView"
    }

    var maskList =  arrayListOf<RecognizePageMask>()
        set(value) {field = value}
    var M = Matrix()
        set(value) {field = value}
    var sx: Float = 1f
    var sy: Float = 1f
    var bmpW = 0
    var bmpH = 0
    var curentSelectCount = 0
    var onEditListener:((bean:RecognizeBean) -> Unit)?=null
    constructor(context: Context) : this(context,null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        detector = GestureDetector(context,simpleOnGestureListener)
        setOnTouchListener(object :OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return detector.onTouchEvent(event)
            }
        })
    }
    lateinit var detector:GestureDetector
    /**
     * onDown returns true so the detector keeps receiving the gesture and can later confirm a
     * single tap; only the first mask whose checkOnClick succeeds consumes the tap, and later
     * masks are not checked.
     */
    var simpleOnGestureListener = object :GestureDetector.SimpleOnGestureListener(){
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            for (mask in maskList){
                if(mask.checkOnClick(e)){
                    Log.d(TAG,"tapEvent:"+e)
                return true
                }
            }
            return super.onSingleTapConfirmed(e)
        }
    }
    /**
     * onlyId is built from the first two values of each array; handPoints is a separate copy, so
     * edits to it leave imgPoints unchanged. Resets the selection count, so earlier indices are
     * discarded.
     */
    fun setMaskData(list:List<FloatArray>){
        maskList.clear()
        curentSelectCount = 0
        list.forEach {
            maskList.add(RecognizePageMask(context, RecognizeBean().apply {
                onlyId = "${it[0]}-${it[1]}"
                imgPoints = it
                handPoints = it.toMutableList().toFloatArray()
            }).apply {
                onMaskClickListener = onMaskListener
            })
        }
        postInvalidate()
    }
    /**
     * Result order follows maskList, not the selection index.
     */
    fun getMaskResultData():List<FloatArray>{
        return maskList.filter {
            it.bean.selectState == SELECT
        }.map { it.bean.handPoints }
    }
    // isEdit forwards to the edit listener; otherwise the mask's selection order is updated
    var onMaskListener:(bean:RecognizeBean,isEdit:Boolean)->Unit = { bean,isEdit->
        if(isEdit){
            onEditListener?.invoke(bean)
        }else {
            // Selecting numbers masks in tap order: three taps give indices 1, 2, 3.
            if (bean.selectState == SELECT) {
                bean.index = ++curentSelectCount
            } else if (bean.selectState == UNSELECT) {
                updateReduceSelectCount(bean)
            }
            postInvalidate()
        }
    }
    /**
     * Closes the gap left by a removed selection: with indices 1, 2, 3, removing 2 turns 3 into 2
     * and the count drops to 2.
     */
    private fun updateReduceSelectCount(bean: RecognizeBean) {
        maskList.forEach {
            if (it.bean.index > bean.index) {
                it.bean.index--
            }
        }
        bean.index = 0
        curentSelectCount--
    }


    /**
     * Must run before drawing, because getBitmapPositionInsideImageView divides by bmpW and bmpH.
     */
    fun setImage(bmp: Bitmap){
        Log.d(TAG,"bmp w:${bmp.width} h:${bmp.height}")
        bmpW = bmp.width
        bmpH = bmp.height
        setImageBitmap(bmp)
    }


    /**
     * Matching is by onlyId and the incoming bean replaces the stored one; a deleted bean that
     * held an index first shifts the other selections down.
     */
    fun update(recognize: RecognizeBean?) {
        maskList.forEach {
            if (it.bean.onlyId == recognize?.onlyId) {
                if (recognize!!.selectState == DELETE && recognize.index > 0) {
                    updateReduceSelectCount(recognize)
                }
                it.bean = recognize
                postInvalidate()
            }
        }
    }

    /**
     * M is recomputed on each draw, so layout or image changes are picked up before handPoints, in
     * bitmap pixels, are mapped into view-space points; deleted masks are skipped.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        getBitmapPositionInsideImageView(this)
        maskList.forEach {
            if(it.bean.selectState == DELETE){
                return@forEach
            }
            M.mapPoints(it.bean.points,it.bean.handPoints)
            it.draw(canvas!!)
        }
    }
    /**
     * Also updates [sx], [sy] and [M] for mapping bitmap points onto the view.
     * @param imageView source ImageView
     * @return 0-left 1-top 2-right 3-bottom of the drawn bitmap
     */
    fun getBitmapPositionInsideImageView(imageView: ImageView?): FloatArray {
        val ret = FloatArray(4)

        if (imageView == null || imageView.drawable == null) {
            return ret
        }
        val p = FloatArray(9)
        imageView.imageMatrix.getValues(p)
        val scaleX = p[Matrix.MSCALE_X]
        val scaleY = p[Matrix.MSCALE_Y]

        val d = imageView.drawable
        val origW = d.intrinsicWidth
        val origH = d.intrinsicHeight
        Log.d(TAG,"origW:${origW} + origH:${origH}")
        // Calculate the actual dimensions
        val actW = Math.round(origW * scaleX)
        val actH = Math.round(origH * scaleY)
        ret[2] = actW.toFloat()
        ret[3] = actH.toFloat()

        // Example: a 1000x800 bitmap drawn at scale 0.5 gives actW 500, actH 400, so sx and sy are
        // 0.5.
        sx = 1f * ret[2] / bmpW
        sy = 1f * ret[3] / bmpH

        val imgViewW = imageView.width
        val imgViewH = imageView.height
        Log.d(TAG,"imgViewW:${imgViewW} + imgViewH:${imgViewH}")
        // The drawn bitmap is taken to be centred: in a 600x500 view, left and top are both 50.
        val top = ((imgViewH - actH) / 2).toFloat()
        val left = ((imgViewW - actW) / 2).toFloat()
        ret[0] = left
        ret[1] = top

        // Translation is applied after scaling, so bitmap point (200,100) maps to (150,100) in the
        // example above, and the result is [50, 50, 550, 450].
        M.setTranslate(ret[0],ret[1])
        M.preScale(sx,sy,0f,0f)
        ret[2] += ret[0]
        ret[3] += ret[1]
        return ret
    }
}
