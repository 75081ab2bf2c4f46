/*
 * Shows a full-width bottom popup with a photo option and a handwriting option, reports the chosen
 * option through the callback, and then closes itself. Construction inflates the layout and wires
 * the clicks. Showing and dismissing each animate the host Activity window's alpha over 200 ms
 * between 1 and the alpha field, so the screen behind dims while the popup is open. The photo
 * option and its divider are shown only if MmkvUtils.isOfflineQuestion() returned true when the
 * popup was built.
 */
package com.xh.gqstu.addition.widget

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.xh.common.mmkv.MmkvUtils
import com.xh.gqstu.R

class AddPicPopWindow(
    val context: Context
, val callback: IAddPicPopWindowCallback
) :
    PopupWindow() {
    protected var mRootView: View? = null
    /**
     * Window alpha used while the popup is visible, 0.75 unless changed. A new value set before
     * showAtLocation is the dim level, and dismiss animates back to 1 from whatever value the
     * field holds at that moment.
     */
    var alpha: Float

    init {
        initView()
        alpha = 0.75f
    }

    private fun initView() {
        mRootView = LayoutInflater.from(context)
            .inflate(
                R.layout.pop_add_pic,
                FrameLayout(context), false
            )
        if (mRootView == null) {
            dismiss()
            return
        }

        mRootView
            ?.findViewById<TextView>(R.id.tv_photo)
            ?.visibility = if (MmkvUtils.isOfflineQuestion()) View.VISIBLE else View.GONE
        mRootView
            ?.findViewById<View>(R.id.v_split)
            ?.visibility = if (MmkvUtils.isOfflineQuestion()) View.VISIBLE else View.GONE
        // The animation style is assigned twice with update() in between; popupWindowBottom is the
        // value in place when showAtLocation runs.
        animationStyle = R.style.PopupAnimationDown
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        contentView = mRootView
        isOutsideTouchable = true
        isFocusable = true
        // A transparent background drawable, together with isOutsideTouchable, lets a touch
        // outside the content dismiss the popup.
        setBackgroundDrawable(ColorDrawable(0))
        this.update()
        animationStyle = R.style.popupWindowBottom
        mRootView
            ?.findViewById<TextView>(com.syrelix.R.id.tv_cancel)
            ?.setOnClickListener {
                this.dismiss()
            }

        mRootView
            ?.findViewById<TextView>(R.id.tv_photo)
            ?.setOnClickListener {
                // The callback runs before dismiss, so it sees the popup still showing and the
                // window still dimmed.
                callback.onPhotoClick()
                this.dismiss()
            }

        mRootView
            ?.findViewById<TextView>(R.id.tv_handwriting)
            ?.setOnClickListener {
                callback.onHandwritingClick()
                this.dismiss()
            }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        // The dimming starts before the popup appears, animating from 1 down to alpha, for example
        // 1 to 0.75.
        setBackgroundAlpha(1f, alpha, 200)
        super.showAtLocation(parent, gravity, x, y)
    }


    override fun dismiss() {
        // Cancel, both options and outside touches all end here, so the window brightness is
        // always animated back from alpha to 1.
        setBackgroundAlpha(alpha, 1f, 200)
        super.dismiss()
    }

    private fun setBackgroundAlpha(fromAlpha: Float, toAlpha: Float, during: Int) {
        val context = context
        // Dimming happens only when the context is an Activity that is not finishing; with any
        // other context the popup still opens but nothing dims.
        if (context is Activity) {
            if (!context.isFinishing) {
                val lp = context.window.attributes
                // 0.0-1.0
                ValueAnimator.ofFloat(fromAlpha, toAlpha)
                    .apply {
                        duration = during.toLong()
                        addUpdateListener {
                            lp.alpha = animatedValue as Float
                            // The changed attributes must be written back to the window on each
                            // frame; changing lp alone would not redraw the window.
                            context.window.attributes = lp
                        }
                        if (!isRunning) {
                            start()
                        }
                    }
            }
        }

    }

    interface IAddPicPopWindowCallback {
        fun onPhotoClick()
        fun onHandwritingClick()
    }
}
