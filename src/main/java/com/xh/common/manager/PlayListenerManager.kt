/*
 * Plays a listening audio from a URL through one shared player. play records the context and URL,
 * stops a player that is still playing, and asks ResourceDownloadManager for the file. The
 * download's success callback then hands the local path to showPlayer. The progress callbacks read
 * the context field when they fire, so the most recent play call decides where progress is shown.
 * onStop stops and closes the player, and the companion holds the single instance.
 */
package com.xh.common.manager

import android.content.Context
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.android.utils.ToastUtils
import com.xh.common.utils.JavaUtils
import com.xh.common.widget.AccessoryPlayer
import com.xh.xhcore.common.http.strategy.LogUtils

/**
 * 听力播放
 */
class PlayListenerManager private constructor() {
    private var context: Context? = null
    private var playUrl: String? = null
    private var player: AccessoryPlayer? = null

    fun play(context: Context, url: String) {
        AppMethodBeat.i(55766)
        this.context = context
        // A repeat of the same URL is refused only while it is still playing; the same URL after
        // it stopped is downloaded and played again.
        if (playUrl == url) {
            if (null != player && player!!.isPlaying) {
                ToastUtils.showToast("正在播放听力")
                AppMethodBeat.o(55766)
                return
            }
        }
        this.playUrl = url

        // A different URL, or the same one no longer playing, gets here; a playing player is
        // stopped and closed before the new download begins.
        if (null != player && player!!.isPlaying) {
            player?.stop()
            player?.closePlayer()
        }
        downloadFile(url)
        AppMethodBeat.o(55766)
    }

    private fun downloadFile(url: String) {

        AppMethodBeat.i(55772)

        val downloadManager = ResourceDownloadManager()
        downloadManager.downloadListenerFile(url ,object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onSuccess(path: String?) {
                AppMethodBeat.i(88801)

                LogUtils.d("PlayListenerManager:path:$path")
                // A successful download with a null path plays nothing and shows no message.
                if (null != path) {
                    showPlayer(path)
                }

                AppMethodBeat.o(88801)
            }

            override fun onError(e: Throwable?) {
                AppMethodBeat.i(88803)

                ToastUtils.showToast(e?.message)

                AppMethodBeat.o(88803)
            }

            override fun hideProgress() {
                AppMethodBeat.i(88807)

                // The context field is read when the callback runs, not when the download started,
                // so a later play call changes which context is used.
                JavaUtils.hideProgress(context )

                AppMethodBeat.o(88807)
            }

            override fun showProgress(vararg args: String) {
                AppMethodBeat.i(88810)

                JavaUtils.showProgress(context)

                AppMethodBeat.o(88810)
            }
        })

        AppMethodBeat.o(55772)
    }

    private fun showPlayer(localPath: String) {
        AppMethodBeat.i(55776)

        // The player is created once and kept; later calls reset and reuse the same object.
        if (null == player) {
            player = AccessoryPlayer()
        }
        // The chain runs in order: reset, initView with the stored context, setParams with the
        // local file, then show; playOrPause is called only after that.
        player?.reset()?.initView(context)?.setParams(localPath)?.show()
        player?.playOrPause()

        AppMethodBeat.o(55776)
    }

    fun onStop() {
        AppMethodBeat.i(55781)
        LogUtils.d("OnLifecycleEvent:onStop")
        player?.stop()
        player?.closePlayer()
        AppMethodBeat.o(55781)
    }

    companion object {

        /**
         * SYNCHRONIZED builds the manager at most once, even when threads read instance at the
         * same time.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppMethodBeat.i(91441)
            val playListenerManager = PlayListenerManager()
            AppMethodBeat.o(91441)
            playListenerManager
        }

        val instance: PlayListenerManager
            get() {
                AppMethodBeat.i(55133)
                val playListenerManager = instanceLazy.value
                AppMethodBeat.o(55133)
                return playListenerManager
            }
    }
}
