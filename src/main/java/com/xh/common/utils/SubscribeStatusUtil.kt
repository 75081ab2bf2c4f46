package com.xh.common.utils

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.databaseapi.table.UserInfoBean
import com.xh.gqstu.AppRouter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 订阅状态: read from the stored user info (subscribeStatus, expireTime in milliseconds). A student
 * counts as subscribed only with status 1 and an expiry time still ahead; no user info, no status
 * or no expiry time all count as not subscribed.
 */
object SubscribeStatusUtil {

    const val STATUS_SUBSCRIBED = 1

    private const val TIP_NOT_SUBSCRIBED = "该功能需订阅后才能使用"
    private const val TIP_EXPIRED = "订阅已到期，续订后才能使用该功能"

    private fun userInfo(): UserInfoBean? = UserInfoHelper.getUserInfo()

    private fun isSubscribed(info: UserInfoBean?): Boolean {
        if (info == null || info.subscribeStatus != STATUS_SUBSCRIBED) {
            return false
        }
        val expireTime = info.expireTime ?: return false
        return expireTime > System.currentTimeMillis()
    }

    /**
     * A subscription was held and its expiry time has passed.
     */
    private fun isExpired(info: UserInfoBean?): Boolean {
        val expireTime = info?.expireTime ?: return false
        return expireTime <= System.currentTimeMillis()
    }

    @JvmStatic
    fun isSubscribeExpired(): Boolean = isExpired(userInfo())

    /**
     * True when subscribed; otherwise shows a toast and returns false.
     */
    @JvmStatic
    fun checkedStatusIsSubscribedWithShowToast(): Boolean {
        val info = userInfo()
        if (isSubscribed(info)) {
            return true
        }
        ToastUtils.showShort(if (isExpired(info)) TIP_EXPIRED else TIP_NOT_SUBSCRIBED)
        return false
    }

    /**
     * True when subscribed; otherwise shows a dialog that can lead to the subscription
     * introduction and returns false.
     */
    @JvmStatic
    fun checkedStatusIsSubscribedWithShowDialog(activity: Activity): Boolean {
        val info = userInfo()
        if (isSubscribed(info)) {
            return true
        }
        if (!activity.isFinishing) {
            AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage(if (isExpired(info)) TIP_EXPIRED else TIP_NOT_SUBSCRIBED)
                    .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                    .setPositiveButton("了解订阅") { dialog, _ ->
                        dialog.dismiss()
                        AppRouter.nextToSubscribeIntroAct(activity)
                    }
                    .show()
        }
        return false
    }

    /**
     * Shows the status ("已订阅" / "订阅已到期" / "未订阅") and the expiry date; the icon is selected
     * only while subscribed.
     */
    @JvmStatic
    fun setSubscribeStatusText(iv: View?, tv: TextView?, tvExpireTime: TextView?) {
        val info = userInfo()
        val subscribed = isSubscribed(info)
        val expireTime = info?.expireTime
        iv?.isSelected = subscribed
        tv?.text = when {
            subscribed -> "已订阅"
            isExpired(info) -> "订阅已到期"
            else -> "未订阅"
        }
        tvExpireTime?.let {
            if (expireTime == null) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = "到期时间：" + SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(expireTime))
            }
        }
    }
}
