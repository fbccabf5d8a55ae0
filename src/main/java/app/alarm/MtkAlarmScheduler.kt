/*
 * Sets and cancels exact alarms through the system AlarmManager, using the platform alarm type
 * described in the existing comment instead of a standard AlarmManager constant.
 */
package app.alarm

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import logging.AppLog

/**
 * Mtk 设置关机唤醒
 */
class MtkAlarmScheduler(private val context: Context) : AlarmScheduler {

    /**
     * Lint is suppressed because the raw type value is not one of AlarmManager's declared type
     * constants.
     */
    @SuppressLint("WrongConstant")
    override fun scheduleAlarm(triggerAtTime: Long, intent: PendingIntent?) {
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        // If the AlarmManager service is unavailable, nothing is scheduled and nothing is logged.
        alarmManager?.run {
            AppLog.debug("MTKAlarmManagerImpl", "MTK_PRE_SCHEDULE_POWER_OFF_ALARM triggerAtTime:$triggerAtTime")
            // 7 为 MTK 平台的关机闹钟类型
            setExact(7, triggerAtTime, intent)
        }
    }

    override fun cancelAlarm(cancelIntent: PendingIntent) {
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        alarmManager?.run {
            AppLog.debug("MTKAlarmManagerImpl", "cancelAlarm:$cancelIntent")
            // AlarmManager matches the alarm to cancel by PendingIntent, so an equivalent intent
            // to the scheduled one must be passed.
            cancel(cancelIntent)
        }
    }

}
