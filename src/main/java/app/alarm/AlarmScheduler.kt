/*
 * Abstracts scheduling a PendingIntent at a trigger time and cancelling it again.
 */
package app.alarm

import android.app.PendingIntent

interface AlarmScheduler {

    /**
     * 设置闹钟
     */
    fun scheduleAlarm(triggerAtTime: Long, intent: PendingIntent?)

    /**
     * 取消闹钟
     */
    fun cancelAlarm(cancelIntent: PendingIntent)
}
