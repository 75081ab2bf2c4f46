/*
 * Loads an image for re-answering: loadBmp downloads the remote file into the user cache folder if
 * it is absent, then handBmp decodes it, passes it once through TextLnHelper.operate and saves the
 * result as a separate cached file, so later calls decode that copy directly. The bitmap reaches
 * observers through bmpResult via postValue from the IO dispatcher.
 */
package com.xh.gqstu.offline.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.base.BaseVM
import com.xh.common.log.Log
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.FileUtils
import com.xh.imaging.help.TextLnHelper
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OfflineReanswerViewModel : BaseVM() {
    val TAG = OfflineReanswerViewModel::class.java.simpleName
    val bmpResult = MutableLiveData<Bitmap>()

    /**
     * 处理本地图片，优先使用缓存
     */
    fun handBmp(it: String) {
        viewModelScope.launch {
            // The leading slash is kept, so "/x/123.jpg" gives "/123.jpg"; a path without any
            // slash makes lastIndexOf return -1 and substring throws.
            val datePath = it.substring(it.lastIndexOf("/"))
            // "/123.jpg" becomes "/cache123.jpg", so the processed copy sits beside the downloaded
            // file under another name.
            val cachePath = "${FileUtils.getUserFileCachePath()}${datePath.replace("/", "/cache")}"
            if (File(cachePath).exists()) {
                withContext(Dispatchers.IO) {
                    val bm = BitmapFactory.decodeFile(cachePath)
                    Log.d(TAG, "重答 使用缓存图片")
                    bmpResult.postValue(bm)
                }
            } else {
                withContext(Dispatchers.IO) {
                    val bm = BitmapFactory.decodeFile(it)
                    val bmNew = TextLnHelper.operate(bm, false) {}
                    // On null the unprocessed bitmap is posted and nothing is cached, so the next
                    // call tries processing again.
                    if (bmNew == null) {
                        ToastUtils.showShort("图片处理失败")
                        bmpResult.postValue(bm)
                    } else {
                        FileOutputStream(cachePath).use { out ->
                            bmNew.compress(
                                Bitmap.CompressFormat.JPEG,
                                100,
                                out
                            )
                        }
                        bmpResult.postValue(bmNew)
                    }
                }
            }
        }
    }

    /**
     * 加载图片
     */
    fun loadBmp(it: String) {
        val datePath = it.substring(it.lastIndexOf("/"))
        // The downloaded copy keeps its remote file name directly in the cache folder.
        val path = "${FileUtils.getUserFileCachePath()}${datePath}"
        if (File(path).exists()) {
            handBmp(path)
        } else {
            NetworkApiFactoryImpl.getInstance().commonApi.downloadLectureFile(
                it,
                path,
                object : AbstractOnApiListener<String>() {
                    override fun onSuccess(data: String?) {
                        Log.d(TAG, "下载完成：$data")
                        handBmp(path)
                    }

                    // On failure only a log and a toast happen; bmpResult receives no value.
                    override fun onError(bean: RequestFailBean?) {
                        Log.d(
                            TAG, "下载失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}"
                        )
                        ToastUtils.showLong("下载失败！code:${bean?.errorCode},msg:${bean?.businessErrorMsg}")
                    }
                })
        }
    }
}
