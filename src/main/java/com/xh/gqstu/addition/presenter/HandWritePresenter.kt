/*
 * Drives a handwriting screen. upLoad passes file paths to the upload manager and relays its
 * progress, result map and errors to the attached view. loadPath turns a local path or a URL into
 * a file to read, downloading into the handwriting cache only when no cached copy exists. The file
 * is then read as text on an IO coroutine and handed to the view's loadData. Every call to the
 * view goes through a safe call, so nothing reaches a view while mView is null.
 */
package com.xh.gqstu.addition.presenter

import android.net.Uri
import android.util.Log
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.base1.BaseRxPresenter
import com.xh.common.manager.ResourceUploadManager
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.FileUtils
import com.xh.gqstu.addition.bean.Bean
import com.xh.gqstu.addition.contract.HandWriteContract
import com.xh.gqstu.addition.util.UpDownLoadUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HandWritePresenter : BaseRxPresenter<HandWriteContract.View>(), HandWriteContract.Presenter {

    override fun upLoad(list: MutableList<String>) {
        ResourceUploadManager().uploadHwFiles(list, object : ResourceUploadManager.ResourceUploadListener {
            override fun onSuccess(localUrl: Map<String, String>) {
                // The map the manager reports is passed to the view unchanged.
                mView?.notifyView(localUrl)
            }

            override fun onError(e: Throwable?) {
                mView?.requestFailed(e?.message)
            }

            override fun showProgress(vararg msg: String) {
                mView?.showProgress()
            }

            override fun hideProgress() {
                mView?.hideProgress()
            }
        })
    }

    data class Data(var id: String)

    fun addDrafts(bean: Bean, cacheUrl: String, id: String?) {

    }

    fun loadPath(path: String) {
        // Each branch only sets up the read action, and the single call at the end runs it, so
        // every case goes through the same step.
        val readFiles: () -> Unit
        if (UpDownLoadUtils.isInternetAddress(path)) {
            val subPath: String = path.substring(path.lastIndexOf("/"))// 截取手写板ID
            val parsePath: String? = Uri.parse(subPath).path//去掉后面的参数
            val downloadFile = UpDownLoadUtils.getHandwritingFileCachePath() + parsePath
            // An existing cached file is read as it is, with no new download.
            if (File(downloadFile).exists()) {
                readFiles = {
                    readFiles(downloadFile)
                }
            } else {
                readFiles = {
                    //下载手写板文件
                    NetworkApiFactoryImpl.getInstance().commonApi.downloadLectureFile(path, downloadFile, object : AbstractOnApiListener<String>() {
                        override fun onSuccess(responseDataDecrypt: String?) {
                            Log.d("xhhyj", "下载完成：${responseDataDecrypt}")
                            readFiles(downloadFile)
                        }

                        // On failure the file is not read, so the view gets no data and the user
                        // sees only the toast.
                        override fun onError(error: RequestFailBean?) {
                            Log.d("xhhyj", "下载失败！code:${error?.errorCode},msg:${error?.businessErrorMsg}")
                            ToastUtils.showLong("下载失败！code:${error?.errorCode},msg:${error?.businessErrorMsg}")
                        }
                    })
                }
            }
        } else {
            readFiles = {
                readFiles(path)
            }
        }
        readFiles()
    }

    private fun readFiles(it: String) {
        // The read runs on Dispatchers.IO and loadData is called from that coroutine. A null
        // result from readString skips the view.
        GlobalScope.launch(Dispatchers.IO) {
            val readString = FileUtils.readString(it)
            if (readString != null) {
                mView?.loadData(readString)
            }
        }
    }

}
