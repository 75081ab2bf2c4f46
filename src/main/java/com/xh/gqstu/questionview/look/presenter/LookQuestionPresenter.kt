/*
 * Drives the look-question screen. On refresh it shows progress, asks LookQuestionModel for the
 * question and forwards either the bean list or the failure to the view. setQuestionId must be
 * called before the first onRefresh, because questionId is lateinit and reading it unset throws.
 * Listening clicks are filtered against mPlayerUrl, the URL of the last successful download,
 * before a new download starts.
 */
package com.xh.gqstu.questionview.look.presenter

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.utils.Utils
import com.xh.common.bean.QuestionBean
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.questionview.look.ILookQuestionView
import com.xh.gqstu.questionview.look.model.LookQuestionModel

class LookQuestionPresenter : BaseRefreshListPresenter<ILookQuestionView>() {

    private var lookQuestionModel = LookQuestionModel()
    /**
     * Read in onRefresh and getQuestionId; both throw until setQuestionId has run.
     */
    private lateinit var questionId: String
    /**
     * Stays null until a download succeeds, so the first click on any URL takes the different-URL
     * branch.
     */
    private var mPlayerUrl : String? = null

    override fun onRefresh(pageIndex: Int) {
        super.onRefresh(pageIndex)

        mView?.showProgress()

        lookQuestionModel.getQuestionContent(questionId,
                object : AbstractOnApiListener<List<QuestionBean>>() {
                    override fun onSuccess(data: List<QuestionBean>?) {
                        mView?.hideProgress()
                        mView?.refreshComplete(data)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        mView?.hideProgress()
                        // A failure is reported twice: as an HTTP failure and as a refresh error
                        // whose message comes from Utils.getHttpFailedMsg.
                        mView?.httpFailed(bean)
                        mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
                    }
                })
    }

    fun setQuestionId (questionId: String) {
        this.questionId = questionId
    }

    fun getQuestionId () = questionId

    /**
     * 听力点击入口
     */
    fun onListeningClick(listeningUrl: String?) {
        if (listeningUrl.isNullOrEmpty()) {
            mView?.showToast("听力路径为空")
            return
        }

        // Same URL while playing only shows a toast. Same URL while idle downloads again. A
        // different URL first stops any playing audio, then downloads.
        if (listeningUrl == mPlayerUrl) {
            if (mView?.isPlayerPlaying() == true) {
                mView?.showToast("正在播放听力")
                return
            } else {
                downloadListeningFile(listeningUrl)
            }
        } else {
            if (mView?.isPlayerPlaying() == true) {
                mView?.stopPlayer()
            }
            downloadListeningFile(listeningUrl)
        }
    }

    /**
     * 下载听力文件
     */
    private fun downloadListeningFile(listeningUrl: String?) {

        lookQuestionModel.downloadListeningFile(listeningUrl, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onSuccess(path: String) {
                // Updated only on success, so a failed download of a new URL leaves the previous
                // URL recorded.
                mPlayerUrl = listeningUrl
                mView?.showPlayer(path)
            }

            override fun onError(e: Throwable?) {
                mView?.onError(null, e?.message)
            }

            override fun hideProgress() {
                mView?.hideProgress()
            }

            // The progress messages passed in are ignored; only the plain progress indicator is
            // shown.
            override fun showProgress(vararg s: String) {
                mView?.showProgress()
            }
        })
    }
}
