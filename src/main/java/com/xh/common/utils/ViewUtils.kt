package com.xh.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View

object ViewUtils {

    /** Pixels from the view's bottom edge to the bottom of the screen. */
    @JvmStatic
    fun distanceToScreenBottom(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return view.resources.displayMetrics.heightPixels - (location[1] + view.height)
    }

    /** Screen width and height in pixels. */
    @JvmStatic
    fun getScreenSize(context: Context): Pair<Int, Int> {
        val metrics = context.resources.displayMetrics
        return Pair(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * The view as laid out on screen, on white: a handwriting page with its background and
     * strokes.
     */
    @JvmStatic
    fun getBitmapByView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    /**
     * A view that is not on screen, drawn on white at its measured size (it is laid out there
     * first), so that a JPEG of it keeps a light background.
     */
    @JvmStatic
    fun viewToBitmap(view: View): Bitmap {
        view.layout(0, 0, view.measuredWidth.coerceAtLeast(1), view.measuredHeight.coerceAtLeast(1))
        return getBitmapByView(view)
    }
}
