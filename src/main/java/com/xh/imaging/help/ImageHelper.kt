/*
 * Runs image operations for an editor and loads or names the image files. The three Single
 * wrappers do their work on the io scheduler and deliver the result on the main thread.
 * convertToBlackWhite caches per-row and per-column darkness thresholds from sampled pixels, keeps
 * only pixels darker than both, and reports progress after each row. getBitmap decodes the bounds
 * first, then decodes the pixels with a sample size fitted to the screen.
 */
package com.xh.imaging.help

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import com.xh.imaging.core.file.IMGAssetFileDecoder
import com.xh.imaging.core.file.IMGDecoder
import com.xh.imaging.core.file.IMGFileDecoder
import com.xh.imaging.core.util.IMGUtils
import com.xh.xhcore.common.util.XHScreenUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt
import kotlin.jvm.JvmStatic

object ImageHelper {
    /** Manipulate the image, Single 操作*/
    @JvmStatic
    fun convertToBlackWhiteWarp(bmp:Bitmap, back:(Int)->(Unit) = {}):Single<Bitmap>{
        // fromCallable defers the work until subscription, and back is called on the io thread,
        // not the main thread.
        return Single.fromCallable {
            convertToBlackWhite(bmp,back)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**智能修复,纠偏*/
    @JvmStatic
    fun rectify(bmp:Bitmap, back:(Int)->(Unit) = {}):Single<Bitmap>{
        return Single.fromCallable {
            // The non-null assertion turns a null result into an error emitted by the Single.
            TextLnHelper.operate(bmp,true,back)!!
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**消除笔*/
    @JvmStatic
    fun eraser(bmp:Bitmap, back:(Int)->(Unit) = {}):Single<Bitmap>{
        return Single.fromCallable {
            TextLnHelper.operate(bmp,false,back)!!
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /** 自适应阈值二值化算法
     */
    fun convertToBlackWhite(bmp: Bitmap,back:(Int)->(Unit) = {},): Bitmap { // 整形数组大小为图片的宽*高
        val width = bmp.width
        val height = bmp.height
        val area = width * height
        val pixels = IntArray(area)
        // 获取并设置像素数组
        bmp.getPixels(pixels, 0, width, 0, 0, width, height) //下面的pixels 和上面完全一样
        val pixelsNew = pixels.copyOf(area)
        // 获取平均灰度数组
        val arrayList = ArrayList<Int>()
        val calHis = HashMap<Int, Double>()
        val calLine = HashMap<Int, Double>()
        var i = 0
        /*计算每行以及每列的平均灰度阈值*/
        while (i < height) {
            // The row threshold is the darkness averaged over every third pixel of row i, plus
            // 0.03, and reset to 0.5 when above 0.8; for example 0.79 becomes 0.82, then 0.5.
            var ptl = if (calHis.containsKey(i)) calHis[i]!! else  {
                arrayList.clear()
                var j = width* i
                while (j < width* (i+1)) {
                    arrayList.add(pixels[j])
                    j =j+3
                }
                (getAvg(arrayList) + 0.03).let { if (it > 0.8) 0.5 else it }.also { calHis[i] = it }
            }



            var k = 0
            while (k < width) {
               // The column threshold samples every third row of column k with the same
               // adjustment, and caching lets later rows skip rescanning the column.
               val ptw = if (calLine.containsKey(k)) calLine[k]!! else  {
                    arrayList.clear()
                    var l2 = k
                    while (l2 < area) {
                        arrayList.add(pixels[l2])
                        l2 += width*3
                    }
                    (getAvg(arrayList) + 0.03).let { if (it > 0.8) 0.5 else it }.also { calLine[k] = it }
                }

                val position = k + width * i
                // Or-ing with -0x1000000 later gives opaque black whatever this alpha was.
                val alp = pixels[position] and -0x1000000
                val red = pixels[position] and 0xff0000 shr 16
                val green = pixels[position] and 0xff00 shr 8
                val blue = pixels[position] and 0x000000ff
                // 得到最终灰度值
                val avg = 1.0-(red.toDouble()*0.299 + green*0.587+blue*0.114) / 255.0
                // A pixel turns black only when it is darker than its row threshold, its column
                // threshold and 0.5; otherwise it becomes opaque white.
                if(avg>ptl && avg>ptw && avg > 0.5) {
                    pixelsNew[position] = alp or -0x1000000
                } else {
                    pixelsNew[position] = -0x1 // 背景置白
                }
                k++
            }
            // Progress is an integer percentage sent after each row, reaching 100 on the last.
            back((i+1) * 100 / height)
            i++
        }
        calLine.clear()
        calHis.clear()
        val resultImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        resultImg.setPixels(pixelsNew, 0, width, 0, 0, width, height)
        return resultImg
    }


    /*输入：是每行或是每列的数据   输出：平均灰度值*/
    private fun getAvg(pixels: List<Int>): Double {
        var sum = 0.0
        for (i in pixels)  sum+=isDark(i)
        return sum / pixels.size.toDouble()
    }

    /*求灰度值*/
    fun isDark(color:Int):Double{
        val red = color and 0xff0000 shr 16
        val green = color and 0xff00 shr 8
        val blue = color and 0x0000ff
        return 1.0-(red.toDouble()*0.299 + green*0.587+blue*0.114) / 255.0
    }

    /**
     * Returns null on a missing intent or Uri extra, an empty path, a scheme other than asset or
     * file, a failed decode, or any exception caught by runCatching.
     */
    fun getBitmap(activity:Activity,uriKey:String):Bitmap?{
        return kotlin.runCatching {
            val intent = activity.intent ?:return null
            var uri = intent.getParcelableExtra<Uri>(uriKey) ?: return null
            var decoder: IMGDecoder = (if (TextUtils.isEmpty(uri.path)) null
            else {
                when (uri.scheme?.lowercase(Locale.getDefault())) {
                    "asset" -> IMGAssetFileDecoder(activity, uri)
                    "file" -> IMGFileDecoder(uri)
                    else -> null
                }
            }) ?: return null

            var option = BitmapFactory.Options()
            option.inSampleSize = 1
            // The first pass fills only outWidth and outHeight.
            option.inJustDecodeBounds = true
            decoder.decode(option)

            val vw = XHScreenUtil.getScreenWidth()
            val vh = XHScreenUtil.getScreenHeight() * 5

            // The larger of the width factor (against screen width) and the height factor (against
            // five screen heights) wins; a 4000-wide image on a 1000-wide screen passes 4 to
            // IMGUtils.inSampleSize.
            if( option.outWidth >vw) option.inSampleSize = IMGUtils.inSampleSize((option.outWidth * 1f / vw).roundToInt())
            if( option.outHeight > vh) option.inSampleSize = option.inSampleSize.coerceAtLeast(
                IMGUtils.inSampleSize((option.outHeight * 1f / vh).roundToInt()))

            option.inJustDecodeBounds = false
            decoder.decode(option) ?: return null
        }.getOrNull()
    }

    /**
     * 获取保存的路径
     * @param intent  获取KEY IMAGE_SAVE_DIR
     * */
    fun getSavePath(intent:Intent?):String{
        // The name is a random UUID without dashes, plus .jpg.
        val name = UUID.randomUUID().toString().replace("-", "") + ".jpg"
        var filePath = intent?.getStringExtra("IMAGE_SAVE_DIR") //获取保存文件夹
        // The fallback is DCIM/Camera/edit/ in public external storage; a supplied directory is
        // concatenated as-is, so it needs its own trailing separator.
        if(filePath.isNullOrEmpty()) filePath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() +
                File.separator + "Camera" + File.separator + "edit" + File.separator
        return filePath + name
    }
}
