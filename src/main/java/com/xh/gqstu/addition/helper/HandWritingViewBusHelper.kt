/*
 * Registers two listeners on a HandWritingView so that one callback runs when its handwriting
 * changes. The first runs on a stroke-ending motion event; the second runs when a geometry shape
 * is saved.
 */
package com.xh.gqstu.addition.helper

import android.view.MotionEvent
import com.pelnotor.xh_handwriting.HandWritingView

object HandWritingViewBusHelper {

    /**
     * 绑定手写框改变事件
     * @param hw 待绑定的手写框
     * @param hwChange 手写内容改变后的回调方法
     */
    fun bindHWChange(hw: HandWritingView, hwChange: (HandWritingView) -> Unit) {
        hw.setMotionEventCallback {
            val action = it.actionMasked
            // 212 为非标准的事件类型，由手写控件产生
            if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL
                    || action == 212) {
                // Only fires if the view is not editable and reports a stroke change; otherwise
                // the ending event is ignored.
                if(!hw.isEditable() && hw.isStrokeChange()){
                    hwChange(hw)
                }
            }
        }
        hw.setGeometryViewListener(object : HandWritingView.IGeometryViewListener{
            // Cancelling a geometry edit triggers no callback.
            override fun onCancelGeometry(handWritingView: HandWritingView) {
            }
            override fun onSaveGeometry(handWritingView: HandWritingView) {
                // Passes the bound hw, not the handWritingView argument.
                hwChange(hw)
            }
        })
    }
}
