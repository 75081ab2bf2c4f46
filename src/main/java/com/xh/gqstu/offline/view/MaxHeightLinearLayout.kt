/*
 * A LinearLayout whose height can be capped by a dimension read from its XML attributes, with -2
 * meaning no cap. The two-argument constructor reads the cap once. onMeasure rewrites only the
 * height spec before the normal LinearLayout measurement runs.
 */
package com.xh.gqstu.offline.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.LinearLayout
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.gqstu.R

/**
 *    desc   : 限制最大高度的LinearLayout
 */
class MaxHeightLinearLayout : LinearLayout {
    /**
     * -2 is the no-cap sentinel that onMeasure checks; any other value is used as the cap in
     * pixels.
     */
    var maxHeight = -2
        set(maxHeight) {
            field = maxHeight
        }

    /**
     * With null attrs the styled attributes hold no value, so getDimension returns its default and
     * no cap is set.
     */
    constructor(context: Context) : this(context, null) {
        AppMethodBeat.i(3238)
        AppMethodBeat.o(3238)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        AppMethodBeat.i(3235)
        val array: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.MaxHeightLinearLayout)
        // Index 0 is the first attribute of the styleable. getDimension converts to pixels and
        // toInt truncates, so 200.7px becomes a cap of 200.
        maxHeight = array.getDimension(0, -2f).toInt()
        // The array must not be read after recycle.
        array.recycle()
        AppMethodBeat.o(3235)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        AppMethodBeat.i(3239)
        var heightMeasureSpec2 = heightMeasureSpec
        // A size above the cap is replaced and the parent's mode is kept; an unspecified mode
        // becomes AT_MOST the cap. For example,
        // EXACTLY 800 with a cap of 500 becomes EXACTLY 500.
        if (maxHeight != -2) {
            val size = MeasureSpec.getSize(heightMeasureSpec2)
            val mode = MeasureSpec.getMode(heightMeasureSpec2)
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(
                    maxHeight,
                    if (mode == MeasureSpec.UNSPECIFIED) MeasureSpec.AT_MOST else mode
                )
            }
        }
        // The width spec always passes through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec2)
        AppMethodBeat.o(3239)
    }
}
