/*
 * Produces a thumbnail bitmap of a view. It measures the view at screen width with free height and
 * caps the height at twice dp2px(560). It then lays the view out, draws it to a bitmap and scales
 * that bitmap by the given factor on both axes.
 */
package com.xh.gqstu.collectedquestions.view

import android.graphics.Bitmap
import android.view.View
import com.xh.common.utils.CommonUtils
import com.xh.common.utils.ViewUtils
import com.xh.questiontype.utils.BitmapUtils
import kotlin.jvm.JvmStatic

/**
 * 错题本使用QuestionViewThumbGenerator.object
 *
 */
object QuestionViewThumbGenerator {

    /**
     * 生成题目缩略图，scale为缩放比例
     */
    @JvmStatic
    fun generateQuestionBitmap(
        view: View,
        scale: Float = 0.5f
    ): Bitmap {
        try {
            // 固定宽度，无限高度测量
            val currentWidth = ViewUtils.getScreenSize(view.context).first
            view.measure(
                View.MeasureSpec.makeMeasureSpec(currentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // 高度上限
            val maxHeight = CommonUtils.dp2px(560f) * 2
            // Only views taller than the cap are measured again with an exact height, so shorter
            // views keep their natural height.
            if (view.measuredHeight > maxHeight) {
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(currentWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY)
                )
            }
            view.layout(
                0, 0, view.measuredWidth, view.measuredHeight
            )
          return BitmapUtils.scaleBitmap(
              ViewUtils.viewToBitmap(view),
              scale, scale
          )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // On any exception the view is drawn unscaled, in whatever measured and laid-out state it
        // reached.
        return ViewUtils.viewToBitmap(view)
    }
}
