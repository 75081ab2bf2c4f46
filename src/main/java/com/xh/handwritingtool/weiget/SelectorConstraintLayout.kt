/*
 * A ConstraintLayout whose background gets a pressed-alpha effect. It reads the SelectorImageView
 * styleable, using only the normal-drawable and press-alpha attributes, and passes both the XML
 * resource and any later setBackgroundResource id through SelectorViewUtil.createDrawable.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.xh.handtoolview.R
import com.xh.handwritingtool.uils.SelectorViewUtil

/**
 * 带selector效果的 ConstraintLayout
 */
class SelectorConstraintLayout  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // 按压时的 透明度
    private var mPressAlpha = 0.4f

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectorImageView)
        val normalDrawableRes =
            typedArray.getResourceId(R.styleable.SelectorImageView_sv_normal_drawable_res, 0)
        mPressAlpha = typedArray.getFloat(R.styleable.SelectorImageView_sv_drawable_press_alpha, 0.4f)
        typedArray.recycle()

        // A value of 0 means the attribute is unset, so the background set by the super
        // constructor stays as it is.
        if (normalDrawableRes != 0 ){
            val drawable = SelectorViewUtil.getInstance().createDrawable(context, normalDrawableRes, mPressAlpha)
            background = drawable
        }

    }

    /**
     * Every id is wrapped using the current mPressAlpha. super is not called, so the plain
     * resource is never set as the background.
     */
    override fun setBackgroundResource(resId: Int) {
        val drawable = SelectorViewUtil.getInstance().createDrawable(context, resId, mPressAlpha)
        background = drawable
    }
}
