/*
 * Shows a small popup next to an anchor view that offers a single clear-all action for the rubber,
 * and reports whether that popup is showing to an IRubberStateListener. initPopupWindow builds the
 * popup and its click handler on the first call only, then on every call positions and shows it
 * and reports true. A click on the popup calls onClearAll and then dismisses it. Any dismissal,
 * whether from the click, a tap outside or dismissPopupWindow, ends in onDismiss, which reports
 * false.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import com.xh.handtoolview.R
import com.xh.handwritingtool.listener.IRubberStateListener
import com.xh.handwritingtool.uils.HandToolUtils

/**
 * 选择橡皮擦弹窗 管理器
 */
class ChoiceRubberClearAllPopupManager(context: Context) :
    PopupWindow.OnDismissListener {

    /**
     * 上下文
     */
    private val mContext: Context = context

    /**
     * 布局填充器
     */
    private val mLayoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * popup
     */
    private var mPopupWindow: BasePopupWindow? = null

    /**
     * popup底部显示 宽度
     */
    private var mPopupWindowWidth = HandToolUtils.getDimension(mContext, R.dimen.dp_144)

    /**
     * popup底部显示 高度
     */
    private var mPopupWindowHeight = HandToolUtils.getDimension(mContext, R.dimen.dp_56)

    /**
     * 边距
     */
    private var mMarginDimension = HandToolUtils.getDimension(mContext, R.dimen.dp_8)

    /**
     * 橡皮擦 状态 监听
     */
    private var mRubberStateListener: IRubberStateListener? = null


    /**
     * 初始化界面
     * @param orientationIsVertical 是否是垂直
     * @param rubberStateListener 橡皮擦状态
     */
    fun initPopupWindow(
        view: View,
        orientationIsVertical: Boolean,
        rubberStateListener: IRubberStateListener,
    ) {
        // The listener is stored before the build check because the click lambda reads this field,
        // so a click always reaches the listener from the latest call.
        mRubberStateListener = rubberStateListener
        // Later calls skip inflation and reuse the same popup, changing only its position.
        if (mPopupWindow == null) {
            val popupView = mLayoutInflater.inflate(
                R.layout.layout_hand_writing_tool_clear_all_strokes_popup_window,
                null,
                false
            )
            mPopupWindow =
                BasePopupWindow(popupView, mPopupWindowWidth, mPopupWindowHeight) // 不设置size的话弹窗宽高默认和contentView一致
            mPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // A tap outside the popup dismisses it, which also reaches onDismiss.
            mPopupWindow!!.isOutsideTouchable = true
            mPopupWindow!!.setOnDismissListener(this)
            // With clipping off, the popup may extend past the screen edges instead of being
            // shifted inside them.
            mPopupWindow!!.isClippingEnabled = false
            mPopupWindow!!.isTouchable = true
            popupView.setOnClickListener {
                mRubberStateListener?.onClearAll()
                //点击删除
                mPopupWindow?.dismiss()
            }
        }

        // For a vertical toolbar, the popup sits to the right of the anchor with a margin gap. The
        // y offset is measured from the anchor's bottom, so the popup is centred on a square
        // anchor: with width 48 and height 56, y is -52, and the popup spans -4..52, centred on
        // 24.
        if (orientationIsVertical) {
            mPopupWindow!!.showAsDropDown(
                view, view.width + mMarginDimension,
                -(view.width + mPopupWindowHeight) / 2
            )
        } else {
            // For a horizontal toolbar, the popup is centred below the anchor: with widths 48 and
            // 144, x is -48, so it spans -48..96 around centre 24.
            mPopupWindow!!.showAsDropDown(
                view,
                (view.width - mPopupWindowWidth) / 2,
                mMarginDimension
            )
        }

        // Sent on every call, even if the popup was already showing.
        mRubberStateListener?.onRubberPopupWindowShowStateChange(true)
    }

    /**
     * popup消失
     */
    override fun onDismiss() {
        mRubberStateListener?.onRubberPopupWindowShowStateChange(false)
    }

    /**
     * 隐藏
     */
    fun dismissPopupWindow() {
        // Does nothing before the first initPopupWindow, because no popup exists yet.
        mPopupWindow?.dismiss()
    }

}
