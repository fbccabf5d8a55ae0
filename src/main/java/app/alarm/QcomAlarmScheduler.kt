/*
 * Sets and cancels exact RTC_WAKEUP alarms through the system AlarmManager, so triggerAtTime is
 * wall-clock time in milliseconds since the epoch and the alarm wakes the device.
 */
package app.alarm

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import logging.AppLog

/**
 * Qcom 设置 RTC_WAKEUP 闹钟
 */
class QcomAlarmScheduler(private val context: Context) : AlarmScheduler {

    @SuppressLint("WrongConstant")
    override fun scheduleAlarm(triggerAtTime: Long, intent: PendingIntent?) {
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        // A null AlarmManager turns this method into a silent no-op, and cancelAlarm behaves the
        // same way.
        alarmManager?.run {
            AppLog.debug("QCOMAlarmManagerImpl", "RTC_WAKEUP triggerAtTime:$triggerAtTime")
            setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, intent)
        }
    }

    override fun cancelAlarm(cancelIntent: PendingIntent) {
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        alarmManager?.run {
            AppLog.debug("QCOMAlarmManagerImpl", "cancelAlarm:$cancelIntent")
            // The alarm is found by PendingIntent equality, so the intent must match the one used
            // when scheduling.
            cancel(cancelIntent)
        }
    }

}
