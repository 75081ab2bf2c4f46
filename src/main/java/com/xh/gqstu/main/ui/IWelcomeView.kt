package com.xh.gqstu.main.ui

import com.xh.android.base.BaseView

/**
 * <pre>
 *     desc   : 启动页
 * </pre>
 */
interface IWelcomeView : BaseView {

    /**
     * 更新版本号
     */
    fun updateVersionName(versionText:String)

    /**
     * 跳转到主页
     */
    fun jump2MainActivity()

    /**
     * 检测其它开关并显示提示
     */
    fun checkControlAndShow()
}
