/*
 * Produces color-filtered bitmap copies off the main thread. convertToRx wraps a transform in a
 * Single that runs on io and delivers on the main thread, reporting 0 and 100 to back.
 * convertToGray supplies the grayscale matrix that handleBitmap draws through.
 */
package com.xh.imaging.help

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object BitmapColorMatrixHelper {

    @JvmStatic
    fun convertToGray(bmp: Bitmap, back: (Int) -> Unit = {}): Single<Bitmap> {
        return convertToRx(bmp, { toGray(bmp) }, back)
    }

    @JvmStatic
    @JvmOverloads
    fun convertToRx(bmp: Bitmap, action: (Bitmap) -> Bitmap, back: (Int) -> Unit = {}): Single<Bitmap> {
        // Nothing runs until subscription, and the source bitmap is then read on an io thread, so
        // it must stay unrecycled until then.
        return Single.fromCallable {
            action(bmp)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    back(0) }
                .doOnSuccess {
                    back(100)
                }
    }

    // Luminance-weighted grayscale matrix
    private fun toGray(bmp: Bitmap): Bitmap {
        // Each color channel becomes 0.213R+0.715G+0.072B; pure red 255 gives about 54 in all
        // three channels.
        val matrixArray = floatArrayOf(
                0.213f, 0.715f, 0.072f, 0f, 0f,
                0.213f, 0.715f, 0.072f, 0f, 0f,
                0.213f, 0.715f, 0.072f, 0f, 0f,
                0f, 0f, 0f, 1f, 0f)
        return handleBitmap(bmp, matrixArray)
    }

    private fun handleBitmap(bmp: Bitmap, colorArray: FloatArray): Bitmap {
        // RGB_565 stores no alpha, so the output loses any transparency in the source.
        val bmpGray = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.RGB_565)
        val paint = Paint()
        val canvas = Canvas(bmpGray)
        val matrix = ColorMatrix()
        matrix.set(colorArray)
        paint.colorFilter = ColorMatrixColorFilter(matrix)
        canvas.drawBitmap(bmp, 0f, 0f, paint)
        return bmpGray
    }
}
