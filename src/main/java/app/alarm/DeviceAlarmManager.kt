/*
 * Forwards each schedule or cancel call to a platform-specific scheduler chosen from system
 * features and the hardware name. The choice is made again on every call rather than cached. When
 * neither MTK nor Qualcomm is detected, the error is logged and the call does nothing.
 */
package app.alarm

import android.app.PendingIntent
import android.content.Context
import android.os.Build
import logging.AppLog
import kotlin.text.Regex

/**
 * 根据硬件平台选择对应的闹钟实现
 */
class DeviceAlarmManager(private val context: Context) : AlarmScheduler {

    /**
     * matches() requires the whole hardware string to match, so "mt6765" and plain "mt" match but
     * "mt6765v" does not.
     */
    private val mtPattern: Regex = Regex("mt[0-9]*")
    private val qcomPattern: Regex = Regex("qcom")

    private fun selectAlarmManager(context: Context): AlarmScheduler? {
        val hardware = Build.HARDWARE
        AppLog.debug("DeviceAlarmManagerCompat", "getRealAlarmManager: $hardware")
        // MTK is tested first, so a device passing both tests gets the MTK scheduler.
        return when {
            isMtkPlatform(context, hardware) -> MtkAlarmScheduler(context)
            isQcomPlatform(context, hardware) -> QcomAlarmScheduler(context)
            else -> {
                AppLog.error("DeviceAlarmManagerCompat", "unknown platform")
                null
            }
        }
    }

    private fun isMtkPlatform(context: Context, hardware: String?): Boolean {
        // Either the vendor system feature or a hardware-name match is enough.
        return context.packageManager.hasSystemFeature("oppo.hw.manufacturer.mtk") ||
                (hardware != null && hardware.matches(mtPattern))
    }

    private fun isQcomPlatform(context: Context, hardware: String?): Boolean {
        return context.packageManager.hasSystemFeature("oppo.hw.manufacturer.qualcomm") ||
                (hardware != null && hardware.matches(qcomPattern))
    }

    override fun scheduleAlarm(triggerAtTime: Long, intent: PendingIntent?) {
        selectAlarmManager(context)?.scheduleAlarm(triggerAtTime, intent)
    }

    override fun cancelAlarm(cancelIntent: PendingIntent) {
        selectAlarmManager(context)?.cancelAlarm(cancelIntent)
    }

}
