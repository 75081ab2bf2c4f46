/*
 * Uploads an image, read from a file path or compressed from a bitmap, as the raw body of a
 * blocking HTTP POST. isRectify chooses which of two cloud endpoints receives it. The Base64 image
 * in the JSON reply is then decoded back into a bitmap. Both public overloads funnel into the
 * three-argument operate, which reports progress through back at fixed steps. toServerUrl rewrites
 * the request host before connecting.
 */
package com.xh.imaging.help

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.xh.common.helper.ImageProcessHelper
import com.xh.xhcore.common.http.XHMicroServer
import com.xh.xhcore.common.util.JsonUtil

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object TextLnHelper {
    val imageProcessHelper = ImageProcessHelper()
    /*消除手写或矫正*/
    fun operate(path: String?, isRectify: Boolean, back: (Int) -> Unit): Bitmap? {
        // Passes a null bitmap, so only the file at path is uploaded.
        return operate(path, isRectify, null, back)
    }

    /*消除手写或矫正*/
    fun operate(bitmap: Bitmap?, isRectify: Boolean, back: (Int) -> Unit): Bitmap? {
        // Passes a null path, so the when below falls through to the bitmap branch.
        return operate(null, isRectify, bitmap, back)
    }

    /**
     * Blocks on network I/O on the calling thread; on Android's main thread the platform throws,
     * which lands in the catch below. Exceptions are logged, not rethrown, so the caller learns
     * only from the return value and progress. A full success reports 10, 30, 50, 80, 100, while a
     * failure during the write reports 10, 30, 100.
     */
    fun operate(
        path: String?,
        isRectify: Boolean,
        bitmap: Bitmap?,
        back: (Int) -> Unit
    ): Bitmap? {
        val urlString = if (!isRectify) {
            "https://api.textin.com/ai/service/v1/handwritten_erase"
        } else {
            //rectify
            "https://api.textin.com/ai/service/v1/dewarp"

        }
        back.invoke(10)
        var res: String = ""
        var reader: BufferedReader? = null
        var os: DataOutputStream? = null
        var mBitmap: Bitmap? = null
        try {
            // A path wins over a bitmap when both are given; with neither, data stays null and the
            // write below throws into the catch.
            val data: ByteArray? = when {
                path != null -> {
                    readfile(path)
                }
                bitmap != null -> {
                    readbitmap(bitmap)
                }
                else -> {
                    null
                }
            }
            back.invoke(30)
            // If toServerUrl throws, it is caught below, so res stays empty and nothing is sent.
            val url = URL(toServerUrl(urlString))
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.setRequestProperty("connection", "Keep-Alive")
            // The body is the bare image bytes, not a form, hence the octet-stream type.
            urlConnection.setRequestProperty("Content-Type", "application/octet-stream")
            urlConnection.setRequestProperty("x-ti-app-id", "YOUR_APP_ID")
            urlConnection.setRequestProperty("x-ti-secret-code", "YOUR_SECRET_CODE")
            /** * 设置是否向httpUrlConnection输出，设置是否从httpUrlConnection读入，此外发送post请求必须设置这两个 * 最常用的Http请求无非是get和post，get请求可以获取静态页面，也可以把参数放在URL字串后面，传递给servlet， * post与get的 不同之处在于post的参数不是放在URL字串里面，而是放在http请求的正文内。 */
            urlConnection.doOutput = true
            urlConnection.doInput = true
            urlConnection.requestMethod = "POST"
            os = DataOutputStream(urlConnection.outputStream)
            os.write(data)
            back.invoke(50)
            os.flush() /** * getOutputStream会隐含的进行connect，所以不用显式调用connect() */
            os.close()
            reader = BufferedReader(
                InputStreamReader(
                    urlConnection.inputStream,
                    "UTF-8"
                )
            )

            var line: String?
            while (reader.readLine().also { line = it } != null) {
                res += line
            }
            back.invoke(80)
        } catch (e: Exception) {
            println("发送 POST 请求出现异常！$e")
            e.printStackTrace()
        } finally {
            try {
                os?.close()
                reader?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        // Runs after the finally whether or not the request succeeded; mBitmap is set only when
        // the parsed reply carries a result, otherwise null is returned.
        JsonUtil.parseObject(res, TextLnUtil.Data::class.java)?.let { data ->
            data.result?.let { result ->
                val decode = Base64.decode(result.image, Base64.DEFAULT)
                mBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
            }
        }
        // Reported after failures too, so 100 means finished, not succeeded.
        back.invoke(100)
        return mBitmap
    }

    /**
     * The cloud's URL with its host replaced by the stand-in server's; throws (nothing is sent)
     * when no server is set.
     */
    private fun toServerUrl(urlString: String): String =
        XHMicroServer.toStandInServer(urlString).toString()

    private fun readfile(fileName: String): ByteArray? {
        var buffer: ByteArray? = null
        // A missing or unreadable file is logged here and null is returned, which then fails the
        // upload.
        try {
            val fin = FileInputStream(fileName)
            val length = fin.available()
            buffer = ByteArray(length)
            fin.read(buffer)
            fin.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return buffer
    }

    private fun readbitmap(bm: Bitmap):ByteArray{
        val baos = ByteArrayOutputStream()
        // JPEG at quality 100, so any alpha channel of the bitmap is not kept in the upload.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }

    class Result {
        var image: String? = null
    }

    class Data {
        var result: TextLnUtil.Result? = null
    }
}
