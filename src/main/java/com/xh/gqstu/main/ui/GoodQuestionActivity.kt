/*
 * Transit screen that acts once the inherited welcome flow reaches jump2MainActivity. It reads
 * TARGET_PAGE from the launching intent, opens the home, collected wrong question or history wrong
 * question page, then finishes itself. An unknown or missing target opens nothing and leaves this
 * activity showing. Any exception while routing shows a dialog that exits the app through
 * AppManager when confirmed.
 */
package com.xh.gqstu.main.ui

import android.content.Intent
import com.xh.android.dialog.AlertDialogFragment
import com.xh.common.app.AppManager
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.historywrongquestions.view.impl.HistoryWrongQuestionActivity
import com.xh.gqstu.main.presenter.WelcomePresenter
import com.xh.xhcore.common.http.strategy.LogUtils

/**
 * 中转activity，根据启动参数跳转到对应页面
 */
open class GoodQuestionActivity : WelcomeActivity() {

    override fun updateVersionName(versionText: String) {
        //good question 去掉显示版本号
    }


    override fun jump2MainActivity() {
        if (intent != null) {
            handleData(intent)
        }
    }

    /**
     * Re-runs the presenter's init with this context when a new intent is delivered to the
     * existing instance.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        (presenter as WelcomePresenter).init(context)

    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_transparent
    }


    private fun handleData(intent: Intent) {
        try {
            //必须要判空，否则可能会出现异常
            LogUtils.d("handleData:" + intent.extras)
            val packageName = intent.extras?.getString(SOURCE_PACKAGE_NAME)
            when (intent.extras?.getString(TARGET_PAGE)) {
                HOME_PAGE -> {//next to HomePage
                    nextHomePage()
                }
                WRONG_QUESTION_LIST_PAGE -> {//next to WrongQuestionListPage
                    // Bundle.getInt yields 0 when the key is missing, so an absent subject is
                    // passed on as 0.
                    val subjectId = intent.extras?.getInt(SUBJECT_ID)
                    nextWrongQuestionPage(subjectId!!)
                }
                HISTORY_WRONG -> {//next to HistoryWrongQuestionPage
                    val subjectId = intent.extras?.getInt(SUBJECT_ID)
                    nextHistoryWrong(subjectId!!)
                }
            }

        } catch (e: Exception) {
            // setHideCancel(true) leaves confirm as the only way out, and isCancelable false
            // blocks dismissal by back or outside taps.
            AlertDialogFragment()
                .apply { isCancelable = false }
                .setTitle("提示")
                .setContent("应用跳转参数异常,请联系蓝湾老师")
                .setHideCancel(true)
                .setConfirmText("我知道了")
                .setOnConfirmClickListener {
                    AppManager.appExit()
                }.show(supportFragmentManager)
        }
    }

    private fun nextHomePage() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        next(intent)
    }


    private fun nextWrongQuestionPage(subjectId: Int) {
        val intent = Intent(context, CollectedWrongQuestionActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("KEY_SUBJECT_ID", subjectId)
        next(intent)
    }

    private fun nextHistoryWrong(subjectId: Int) {
        val intent = Intent(context, HistoryWrongQuestionActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("KEY_SUBJECT_ID", subjectId)
        next(intent)
    }


    /**
     * Finishing right after the start removes this transit activity, so back does not return to
     * it. Callers add FLAG_ACTIVITY_NEW_TASK first.
     */
    private fun next(intent: Intent) {
        startActivity(intent)
        finish()
    }

    /**
     * These are the extra keys and TARGET_PAGE values a launcher must use. Destination pages
     * receive the subject under KEY_SUBJECT_ID instead of SUBJECT_ID.
     */
    companion object {
        const val SUBJECT_ID = "subjectId"
        const val SOURCE_PACKAGE_NAME = "sourcePackageName"
        const val TARGET_PAGE = "targetPage"
        const val HOME_PAGE = "HOME_PAGE"
        const val WRONG_QUESTION_LIST_PAGE = "WRONG_QUESTION_LIST_PAGE"
        const val HISTORY_WRONG = "HISTORY_WRONG"
    }
}
