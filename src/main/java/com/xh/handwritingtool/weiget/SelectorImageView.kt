/*
 * An image view that keeps a normal and a selected drawable, each built by
 * SelectorViewUtil.createDrawable with the pressed alpha, and swaps between them whenever the
 * selection changes. init reads both from XML and shows the one that matches isSelected.
 * setImageResource replaces only the normal drawable.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.xh.handtoolview.R
import com.xh.handwritingtool.uils.SelectorViewUtil

/**
 * 带 selector效果的imageView
 */
class SelectorImageView  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    // 选中 图片
    private var mSelectDrawable: Drawable? = null

    // 正常的 背景 图片
    private var mNormalDrawable: Drawable? = null
    /**
     * Defaults to 0.4 when the attribute is missing. It is read before the drawables are built, so
     * the XML drawables use the XML alpha.
     */
    private var mPressAlpha = 0.4f
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectorImageView)
        val selectDrawableRes =
            typedArray.getResourceId(R.styleable.SelectorImageView_sv_select_drawable_res, 0)
        val normalDrawableRes =
            typedArray.getResourceId(R.styleable.SelectorImageView_sv_normal_drawable_res, 0)
        mPressAlpha = typedArray.getFloat(R.styleable.SelectorImageView_sv_drawable_press_alpha, 0.4f)
        typedArray.recycle()
        // A value of 0 means the attribute was not given, and that drawable stays null.
        if (selectDrawableRes != 0 ){
            val  drawable = SelectorViewUtil.getInstance()
                .createDrawable(context, selectDrawableRes, mPressAlpha)
            mSelectDrawable = drawable
        }

        if (normalDrawableRes != 0 ){
            val drawable = SelectorViewUtil.getInstance().createDrawable(context, normalDrawableRes, mPressAlpha)
            mNormalDrawable = drawable
        }

        // If neither attribute is set, nothing replaces an image that the super constructor
        // already loaded.
        setSelectorImageDrawable(isSelected)
    }

    /**
     * The new image shows at once, even while the view is selected. The selected drawable comes
     * back only on the next setSelected(true).
     */
    override fun setImageResource(resId: Int) {
        val drawable = SelectorViewUtil.getInstance().createDrawable(context, resId, mPressAlpha)
        mNormalDrawable = drawable
        setImageDrawable(drawable)
    }

    override fun setSelected(selected: Boolean) {
        // super runs first so the view's selected state is updated before the drawable is swapped.
        super.setSelected(selected)
        setSelectorImageDrawable(selected)
    }

    /**
     * 设置图片
     */
    private fun setSelectorImageDrawable(selected: Boolean) {
       // When selected but no selected drawable exists, it falls back to the normal one. With
       // neither drawable, the current image is kept.
       if (selected) {
           if (mSelectDrawable != null) {
               setImageDrawable(mSelectDrawable)
           }else {
               if (mNormalDrawable != null) {
                   setImageDrawable(mNormalDrawable)
               }
           }
       } else {
           if (mNormalDrawable != null) {
               setImageDrawable(mNormalDrawable)
           }
       }
    }

}
