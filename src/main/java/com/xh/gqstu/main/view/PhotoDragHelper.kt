/*
 * Lets a view be dragged by the finger and reports single taps through a callback. bindDragView
 * stores the view and callback, then feeds the view's touches to a GestureDetector built on the
 * shared listener, so it must run before any touch arrives. onDown records the start point and
 * sizes the bounds, and onScroll moves the view by rewriting its right and bottom margins.
 */
package com.xh.gqstu.main.view

import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.ViewGroup

class PhotoDragHelper {
    var clickCallback:(()->Unit)? =null
    var dragView: View? =null
    var visibleLength=0//布局移出屏幕的可见距离
    val TAG = PhotoDragHelper::class.java.simpleName
    var simpleOnGestureListener:GestureDetector.SimpleOnGestureListener =object :GestureDetector.SimpleOnGestureListener(){
        var lastX =0f
        var lastY =0f
        override fun onDown(e: MotionEvent): Boolean {
            lastX=e.rawX
            lastY=e.rawY
            (dragView as ViewGroup).requestDisallowInterceptTouchEvent(true)
            visibleLength=(dragView?.width?:0)/3
            return true
        }
        /**确认为单击（非双击）时触发点击回调*/
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            Log.d(TAG,"onSingleTapConfirmed")
            clickCallback?.invoke()
            return super.onSingleTapConfirmed(e)
        }
        override fun onShowPress(e: MotionEvent) {
            Log.d(TAG,"onShowPress")
            super.onShowPress(e)
        }
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            Log.d(TAG,"onSingleTapUp")
            return super.onSingleTapUp(e)
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val arr =IntArray(2)
            dragView?.getLocationInWindow(arr)
            val param = dragView?.layoutParams as ViewGroup.MarginLayoutParams
            // Top and left margins are pinned to minus the view's size on every scroll, so only
            // the right and bottom margins move it.
            param.topMargin = -(dragView?.height?:0)
            param.leftMargin = -(dragView?.width?:0)
            // A finger move of +30 px lowers rightMargin by 30. lastX is updated afterwards, so
            // each scroll applies only the step since the previous event.
            var deltaX =param.rightMargin-(e2.rawX-lastX).toInt()
            var deltaY =param.bottomMargin-(e2.rawY-lastY).toInt()
            if (deltaX<-visibleLength*2) deltaX=-visibleLength*2// 限制可滑出边界的距离
            if (deltaY<-visibleLength*2) deltaY=-visibleLength*2
            // With visibleLength 100 and a 1000 px parent, rightMargin stays between -200 and 900.
            if (deltaX>(dragView!!.parent as View).width-visibleLength) deltaX=(dragView!!.parent as View).width-visibleLength
            if (deltaY>(dragView!!.parent as View).height-visibleLength) deltaY=(dragView!!.parent as View).height-visibleLength
            param.rightMargin =deltaX
            param.bottomMargin=deltaY
            dragView?.layoutParams=param
            Log.d(TAG,"arr x: ${arr[0]} disX:$distanceX  deltaX: ${e2.rawX-lastX}")
            lastX=e2.rawX
            lastY=e2.rawY
            return super.onScroll(e1, e2, distanceX, distanceY)
        }
    }

    /**
     * 绑定到View
     * */
    fun bindDragView(v: View, photoM:(()->Unit)?){
        dragView =v
        clickCallback=photoM// 设置点击事件
        val detector =GestureDetector(v.context,simpleOnGestureListener)
        v.setOnTouchListener { view, event ->
            if (event.action==ACTION_UP){// 将up事件也交给第一个子视图
                Log.d(TAG,"ACTION_UP")
                (view as ViewGroup).getChildAt(0).onTouchEvent(event)
            }
            // onDown returns true, so the detector consumes the press and keeps receiving the
            // moves that drive onScroll.
            detector.onTouchEvent(event)
        }
    }

}
