/*
 * Lets the user resize a parent view by dragging a handle image. start() sends the handle's touch
 * events to a GestureDetector. Its onScroll turns each drag into a new height in the parent's
 * ConstraintLayout params, keeping the height at least TOP_MARGIN and keeping the parent's bottom
 * above the screen's bottom minus BOTTOM_MARGIN.
 */
package com.xh.gqstu.offline

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.xh.lib.camera.util.ScreenUtils
import com.xh.xhcore.common.util.DensityUtil

class DragHandViewHelper(context: Context, var ivDrag: ImageView, var parentView: ViewGroup) {

    val TOP_MARGIN = DensityUtil.dp2px(150f)
    val BOTTOM_MARGIN = DensityUtil.dp2px(150f)

    val simpleOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val params = parentView.layoutParams as ConstraintLayout.LayoutParams
            // A WRAP_CONTENT height is a negative constant, so the current rendered height is used
            // as the base for the drag.
            if(params.height == ViewGroup.LayoutParams.WRAP_CONTENT){
                params.height = parentView.height
            }
            // The new height is the current height plus the vertical gap between the down event
            // and this move event; for example, a height of 400 and a 30 px drag down gives 430.
            var desHeight = params.height + e2!!.y - e1!!.y
            if(desHeight < TOP_MARGIN){
                desHeight = TOP_MARGIN.toFloat()
            }
            val location = IntArray(2)
            parentView.getLocationInWindow(location)
            // Where the parent sits in the window plus its new height must stay above the screen
            // height minus BOTTOM_MARGIN, so the height is cut to fit.
            if (location[1] + desHeight > ScreenUtils.getHeight(parentView.context) - BOTTOM_MARGIN) {
                desHeight = (ScreenUtils.getHeight(parentView.context) - BOTTOM_MARGIN - location[1]).toFloat()
            }
            params.height = desHeight.toInt()
            parentView.layoutParams = params
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        // Returning true here means the detector receives the following move events, which is what
        // makes onScroll fire.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
    }

    val gestureDetector:GestureDetector

    init {
        gestureDetector = GestureDetector(context,simpleOnGestureListener)
    }

    fun start(){
        ivDrag.setOnTouchListener { view, motionEvent ->
            gestureDetector.onTouchEvent(motionEvent)
        }
    }
}
