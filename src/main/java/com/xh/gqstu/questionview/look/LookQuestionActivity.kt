/*
 * Shows a refreshable list of questions for one question id, which is read from the launching
 * intent, and plays listening audio for a row. The presenter gets the id during setup and gets
 * each page request from the refresh listener. It reports back through the view methods. Row child
 * clicks arrive from the adapter with an action code: micro-lecture opens a dialog for subscribed
 * users, and listening hands the row's audio URL to the presenter. A single AccessoryPlayer is
 * created lazily, reused for later clips and closed when the activity stops.
 */
package com.xh.gqstu.questionview.look

import androidx.recyclerview.widget.LinearLayoutManager
import com.chu.adapter.IListAdapter
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.android.utils.StatusBarCompat
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.bean.QuestionBean
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.AccessoryPlayer
import com.xh.gqstu.R
import com.xh.gqstu.questionview.look.adapter.LookQuestionAdapter
import com.xh.gqstu.questionview.look.presenter.LookQuestionPresenter

/**
 * 查看题目页面
 */
class LookQuestionActivity : BaseRefreshRecyclerListActivity<QuestionBean>(),
    ILookQuestionView {

    /**
     * Kept so initListener can attach the click listener; if it is still null there, the ?. call
     * sets no listener.
     */
    var listAdapter: LookQuestionAdapter? = null

    private var mPlayer: AccessoryPlayer? = null

    override fun createAdapter(): IListAdapter<QuestionBean> {
        listAdapter = LookQuestionAdapter(context)
        return listAdapter!!
    }

    override fun initPresenter(): LookQuestionPresenter {
        return LookQuestionPresenter()
    }

    override fun initView() {
        super.initView()
        refreshController.registerAdapterLoadMore(LookQuestionAdapter::class.java, false)
        StatusBarCompat.compat(this, ResourceUtils.getColor(resources, R.color.color_white))
        setTitle("查看题目")
        refreshController.contentView.layoutManager = LinearLayoutManager(context)
        // A missing extras bundle or a missing id makes the !! throw, so the page must be started
        // with KEY_QUESTION_ID.
        val bundle = intent.extras
        (presenter as LookQuestionPresenter).setQuestionId(bundle?.getString("KEY_QUESTION_ID")!!)
    }

    override fun initListener() {
        super.initListener()
        setOnRefreshPageListener { page ->
            (presenter as LookQuestionPresenter).onRefresh(page)
        }
        listAdapter?.setOnItemChildViewClickListener { view, position, action, any ->
            val data = listAdapter?.getItem(position)
            if (data == null) {
                return@setOnItemChildViewClickListener
            }
            // Action codes other than 2 and 3 are ignored.
            when (action) {
                // 微课
                2 -> {
                    if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                        MicroLectureDialogFragment.newInstance(data.questionId)
                            .show(supportFragmentManager)
                    }
                }
                // 听力
                3 -> {
                    // A null anywhere along this chain passes a null URL to the presenter.
                    val url = data.qtQuestionList?.get(0)?.qtQuestionEntity?.questionContent?.fileListeningUrl
                    (presenter as LookQuestionPresenter).onListeningClick(url)
                }
            }
        }
    }


    override fun showPlayer(localPath: String) {
        if (mPlayer == null) {
            mPlayer = AccessoryPlayer()
        }
        // Each call resets the same player before binding the new path, then toggles playback.
        mPlayer?.reset()?.initView(context)?.setParams(localPath)?.show()
        mPlayer?.playOrPause()
    }

    override fun isPlayerPlaying(): Boolean {

        // A player that was never created counts as not playing.
        return mPlayer?.isPlaying == true
    }

    override fun stopPlayer() {
        mPlayer?.stop()
    }

    override fun onStop() {
        super.onStop()
        mPlayer?.closePlayer()
    }

    override fun onError(failBean: RequestFailBean?, message: String?) {
        // A non-empty message is toasted and used as the refresh error. Otherwise the error text
        // comes from the fail bean, and httpFailed also handles the bean.
        if (!message.isNullOrEmpty()) {
            ToastUtils.showShort(message)
            refreshError(Throwable(message))
            return
        }
        refreshError(Throwable(Utils.getHttpFailedMsg(failBean)))
        httpFailed(failBean)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_look_question
    }
}
