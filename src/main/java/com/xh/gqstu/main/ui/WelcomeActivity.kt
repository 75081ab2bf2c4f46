/*
 * Splash screen: it tints the status bar, asks WelcomePresenter to start up in initData, and then
 * reacts to the presenter through the IWelcomeView callbacks. In checkControlAndShow,
 * ControlServer may show a control dialog. Confirming that dialog requests the app config, and
 * choosing exit closes the app. If no dialog intercepts, the config is requested right away.
 * jump2MainActivity opens MainActivity and finishes this screen, so Back does not return to it.
 */
package com.xh.gqstu.main.ui

import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import android.view.View
import com.xh.android.base.BaseActivity
import com.xh.android.utils.StatusBarCompat
import com.xh.android.view.FontTextView
import com.xh.common.app.AppManager
import com.xh.common.utils.ResourceUtils
import com.xh.gqstu.R
import com.xh.gqstu.main.presenter.WelcomePresenter
import com.xh.gqstu.main.service.BackGroundService
import com.xh.xhcore.common.base.XhBaseApplication
import com.zalnerex.service.control.ControlDialog
import com.zalnerex.service.control.ControlServer

/**
 * 描述:欢迎界面
 */
open class WelcomeActivity: BaseActivity(),  IWelcomeView {

    override fun initPresenter(): WelcomePresenter {
        return WelcomePresenter()
    }

    override fun initView() {
        super.initView()

        StatusBarCompat.compat(this, ResourceUtils.getColor(resources, R.color.color_eef2f3))
    }

    override fun initData() {
        // The presenter is handed the context only after the base class has run its own initData.
        super.initData()

        (presenter as WelcomePresenter).init(context)
    }

    private fun startCollectService() {
        val intent = Intent(this, BackGroundService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    override fun updateVersionName(versionText: String) {
        val versionName = findViewById<View>(R.id.version_name) as FontTextView
        versionName.text = versionText
    }

    override fun jump2MainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun checkControlAndShow() {
        // A false result means the control check did not intercept, so the config request runs at
        // once below.
        if (!ControlServer.getInstance().checkControlAndShow(context, XhBaseApplication.sPackageName, object : ControlDialog.ControlCallBack {
                    override fun onSure() {
                        //点击确认后，继续请求app配置
                        (presenter as WelcomePresenter).requestAppConfig()
                    }

                    override fun onExit() {
                        AppManager.appExit()
                    }
                })) {
            //未被管控拦截时直接请求app配置
            (presenter as WelcomePresenter).requestAppConfig()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The nullable cast lets cleanup be skipped without throwing if the presenter is already
        // null.
        val welcomePresenter = presenter as WelcomePresenter?
        welcomePresenter?.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {

            KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK -> {
                AppManager.appExit()
                // Returning true consumes the key, so the default handling, such as closing only
                // this screen, never runs and the whole app exits instead.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_welcome
    }
}
