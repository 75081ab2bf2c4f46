/*
 * Runs the splash-screen startup sequence for an IWelcomeView. init sets up the user manager,
 * shows the version name and applies any stored keyboard type, then upgrades the database off the
 * main thread. A successful upgrade refreshes the microservice address list, then checks the box
 * server and requests control data. Each network step starts the next whether it succeeds or
 * fails. requestAppConfig is a separate entry point that jumps to the main activity on both
 * success and error.
 */
package com.xh.gqstu.main.presenter

import android.content.Context

import com.google.gson.Gson
import com.xh.android.base.BasePresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.app.AppApplication
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.main.model.WelcomeModel
import com.xh.gqstu.main.ui.IWelcomeView
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.http.XHMicroServer
import com.xh.xhcore.common.http.XHRequestCallBack
import com.xh.xhcore.common.http.strategy.LogUtils
import com.zalnerex.service.ServiceCallback
import com.zalnerex.service.box.BoxServer
import com.zalnerex.service.control.ControlServer
import com.zalnerex.service.control.ForbidTime

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WelcomePresenter : BasePresenter<IWelcomeView>() {

    private val welcomeModel = WelcomeModel()

    /**
     * Only the database-upgrade step is held here for onDestroy to dispose; the later network
     * calls are not tracked.
     */
    private var subscribe: Disposable? = null

    private fun upgradeDatabase(context: Context) {
        // The upgrade sits inside map so it runs on the io scheduler; the emitted 1 only signals
        // the main thread to continue. If the upgrade throws, the error branch logs it and hides
        // progress, and the startup chain stops there.
        subscribe = Observable.just(1).map {
            DBUtil.upgradeDatabase()
            1
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    startMicroService(context)
                }, {
                    LogUtils.d("数据库升级失败:${it.message}")
                    mView?.hideProgress()
                })
    }

    fun init(context: Context) {
        LogUtils.d(WelcomePresenter::class.java.simpleName, "UserManager#init")
        UserManager.getInstance().init()
        mView?.updateVersionName("版本号:${XhBaseApplication.sVersionName}")

        LogUtils.d(WelcomePresenter::class.java.simpleName, "upgradeDatabase")

        // A null keyboard type leaves the application's current setting unchanged.
        welcomeModel.keyboardInputType?.let {
            AppApplication.setKeyboardType(it)
        }
        // This call is last because the upgrade's success starts the rest of the chain.
        upgradeDatabase(context)
    }

    private fun startMicroService(context: Context) {
        LogUtils.d(WelcomePresenter::class.java.simpleName, "startMicroService")
        startMicroServer(object : XHRequestCallBack.HttpCallBack<String>() {
            override fun success(t: String?) {
                LogUtils.d("微服务更新成功:$t")
                // The address for this service code is read after the refresh and is used only for
                // logging.
                val serverUrlUnify = XHMicroServer.getInstance().getServerUrl("SA101018")
                val json = Gson().toJson(serverUrlUnify)
                LogUtils.d("应用微服务地址:$json")

                mView?.hideProgress()
                // Success and failure both continue with a null callback, so startup does not wait
                // on microservice availability.
                checkBoxServer(null)
            }

            override fun failed(code: Int, msg: String?) {
                mView?.hideProgress()
                LogUtils.d("微服务更新失败:$code,$msg")
                checkBoxServer(null)
            }
        })
    }

    fun startMicroServer(callback: XHRequestCallBack.HttpCallBack<String>) {
        XHMicroServer.getInstance().getMicroServiceIPList(callback)
    }

    fun checkBoxServer(callBack: ServiceCallback.ServerClusterCheck?) {
        LogUtils.d(WelcomePresenter::class.java.simpleName, "checkBoxServer")
        // The control request below is sent straight after, without waiting for the box status
        // result.
        BoxServer.getInstance().checkBoxStatus(callBack)

        LogUtils.d(WelcomePresenter::class.java.simpleName, "startControlServer")
        // Both outcomes hand the decision to checkControlAndShow, so a failed control request
        // still lets the splash screen move on.
        startControlServer(mView?.context!!, object : XHRequestCallBack.HttpCallBack<ForbidTime>(){
            override fun success(t: ForbidTime?) {
                LogUtils.d(WelcomePresenter::class.java.simpleName, "startControlServer:success")
                mView?.hideProgress()
                mView?.checkControlAndShow()
            }

            override fun failed(code: Int, msg: String?) {
                LogUtils.d(WelcomePresenter::class.java.simpleName, "startControlServer:failed")
                mView?.hideProgress()
                mView?.checkControlAndShow()
            }

        })


    }

    fun startControlServer(context: Context,callback: XHRequestCallBack.HttpCallBack<ForbidTime>){
        // The school and user ids are read from UserManager at call time.
        ControlServer.getInstance().reqControlData(context,UserManager.getInstance().getSchoolId(),UserManager.getInstance().getLongUserId(),callback)
    }

    fun requestAppConfig() {
        LogUtils.d(WelcomePresenter::class.java.simpleName, "requestAppConfig")
        welcomeModel.requestAppConfigs(object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                mView?.hideProgress()
                mView?.jump2MainActivity()
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.jump2MainActivity()
            }

        })
    }

    fun onDestroy() {
        // Disposing keeps a pending upgrade result from reaching the view after it is destroyed.
        subscribe?.dispose()
    }
}
