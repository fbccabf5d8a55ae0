/*
 * Registers notification channels on the given manager from an id and name set beforehand. It can
 * make either a default-importance channel with no badge, or a high-importance alert channel with
 * sound, vibration, lights, a badge and public lock-screen visibility.
 */
package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.provider.Settings

class NotificationChannelHelper(private val notificationManager: NotificationManager) {

    private var channelName: String? = null
    /**
     * Must be set through setChannelId before either create method or getChannelId runs, or
     * lateinit access throws UninitializedPropertyAccessException.
     */
    private lateinit var channelId: String

    fun setChannelId(channelId: String) {
        this.channelId = channelId
    }

    fun setChannelName(channelName: String?) {
        this.channelName = channelName
    }

    fun createDefaultChannel() {
        val defaultChannel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        defaultChannel.setShowBadge(false)
        notificationManager.createNotificationChannel(defaultChannel)
    }

    fun createAlertChannel() {
        val alertChannel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        alertChannel.enableVibration(true)
        alertChannel.setSound(
            Settings.System.DEFAULT_NOTIFICATION_URI,
            Notification.AUDIO_ATTRIBUTES_DEFAULT
        )
        alertChannel.enableLights(true)
        alertChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        alertChannel.setShowBadge(true)
        // Two entries of 10 ms each: Android reads the first as a delay before vibrating and the
        // second as the time spent vibrating.
        alertChannel.vibrationPattern = LongArray(2) { 10 }
        notificationManager.createNotificationChannel(alertChannel)
    }

    fun getChannelId(): String {
        return channelId
    }
}
