/*
 * Schedules and cancels one exact wake-up alarm whose broadcast carries the InnerRecevier.ALARM
 * action, which InnerRecevier handles by recording time and uploading. Both methods build the
 * PendingIntent with request code 0 and the same action, so they refer to the same alarm.
 */
package com.xh.gqstu.duration

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.xh.common.utils.TimeUtils

object AlarmUtils {
    fun setAlarm(context: Context) {
        val pi = PendingIntent.getBroadcast(context, 0, Intent(InnerRecevier.ALARM), PendingIntent.FLAG_UPDATE_CURRENT)
        // From API 23 the alarm may fire while the device is idle in Doze; older versions use
        // setExact instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, TimeUtils.getTodayEnd(), pi)
        } else {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            manager.setExact(AlarmManager.RTC_WAKEUP, TimeUtils.getTodayEnd(), pi)
        }
    }

    fun cancel(context: Context) {
        val intent = Intent(InnerRecevier.ALARM)
        val sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(sender)
    }
}
