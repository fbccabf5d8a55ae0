/*
 * Runs a foreground service that keeps one notification, always with id 65537, whose content and
 * buttons depend on an alarm code. Callers go through the companion: startAlarmService either
 * starts the service or passes the intent straight to the running instance. handleAction turns
 * intent actions into showing, collapsing or stopping. The companion's instance and stopped fields
 * are the shared state that decides whether cancel calls reach a live service. Notification
 * buttons send their actions back to this service as foreground-service PendingIntents.
 */
package com.lanmenix.wellbeing.services

import app.alarm.AlarmSchedulerImpl
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.StatusBarManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.features.MainActivity
import com.lanmenix.wellbeing.features.base.LaunchActivity
import com.lanmenix.wellbeing.features.social.ShareFragment
import logging.AppLog
import app.statistics.ActionStatistics
import statusbar.StatusBarUtils

class AlarmService : Service() {
    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so it is non-null only while a created service
         * exists.
         */
        private var instance: AlarmService? = null
        /**
         * Set false by showNotification and true by cancelNotifyAndStop. The cancel helpers do
         * nothing once it is true, until a notification is shown again.
         */
        private var stopped = false
        /**
         * Records the ALARM_EXTRA of the last startAlarmService intent, or -1 when the extra is
         * absent.
         */
        private var currentOperationCode: Int = -1
        /**
         * If instance is null, both safe calls do nothing, so nothing is cancelled even when
         * stopped is false.
         */
        fun cancelNotify(context: Context) {
            AppLog.log.print("AlarmService", "cancelNotify isStop:$stopped instance = $instance")
            if (!stopped) {
                instance?.collapsePanels()
                instance?.cancelNotifyAndStop()
            }
        }

        /**
         * Does the same as cancelNotify. The intent is only written to the log.
         */
        fun cancelNotifyWithIntent(context: Context, intent: Intent) {
            AppLog.log.print(
                "AlarmService",
                "cancelNotify isStop:$stopped instance = $instance $intent "
            )
            if (!stopped) {
                instance?.collapsePanels()
                instance?.cancelNotifyAndStop()
            }
        }

        /**
         * Starts the service in the foreground with no action: it shows its plain notification.
         */
        fun start(context: Context) {
            context.startForegroundService(Intent(context, AlarmService::class.java))
        }

        /**
         * Whether the intent goes through a new start or a direct call depends on whether onCreate
         * has already stored the instance.
         */
        fun startAlarmService(context: Context, intent: Intent) {
            currentOperationCode = intent.getIntExtra("com.lanmenix.wellbeing.ALARM_EXTRA", -1)
            AppLog.log.print(
                "AlarmService",
                "startService mCurrentOperationCode:$currentOperationCode " +
                        "instance = $instance isStop:$stopped "
            )
            if (instance == null) {
                // Copies the caller's intent, keeping its action and extras, and retargets it at
                // this service. After onCreate, onStartCommand hands it to handleAction.
                val newIntent = Intent(intent)
                newIntent.component = ComponentName(context, AlarmService::class.java)
                context.startForegroundService(newIntent)
            } else {
                // The running instance handles the action directly, without a new start command or
                // startId.
                instance?.handleAction(intent)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        AppLog.log.print("AlarmService", "onBind")

        return null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // A code of 65537 falls to the else branch of createNotification, which gives the plain
        // notification.
        showNotification(65537)
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.log.print("AlarmService", "onStartCommand:${intent?.action} sid:$startId")
        handleAction(intent)
        // START_STICKY lets the system recreate the service with a null intent. handleAction then
        // matches no branch and only the onCreate notification shows.
        return START_STICKY
    }

    private fun handleAction(intent: Intent?) {
        when (intent?.action) {
            "android.intent.action.ACTION.WELL_BEING.ALARM" -> {
                // A missing extra gives -1, which also falls to the plain notification.
                val code = intent.getIntExtra("com.lanmenix.wellbeing.ALARM_EXTRA", -1)
                showNotification(code)
            }
            "com.lanmenix.wellbeing.I_KNOW_ACTION" -> {
                collapsePanels()
                cancelNotifyAndStop()
            }
            "com.lanmenix.wellbeing.I_KNOW_CANT_CANCEL_ACTION" -> {
                // Collapses the panels but leaves the notification and the service running.
                collapsePanels()
            }
            "com.lanmenix.wellbeing.SKIP_ACTION" -> {
                // Schedules the next alarm, passing true, before tearing down, then counts the
                // skip.
                AlarmSchedulerImpl.getInstance(this).requestNextAlarm(true)
                cancelNotifyAndStop()
                collapsePanels()
                ActionStatistics.getInstance().reportSkip()
            }
            "com.lanmenix.wellbeing.STOP" -> {
                collapsePanels()
                cancelNotifyAndStop()
            }
            "com.lanmenix.wellbeing.NOTIFICATION_END_SHARE_ACTION" -> {
                AppLog.log.print("AlarmService", "NOTIFICATION_END_SHARE_ACTION ShareFragment")
                LaunchActivity.Builder(this).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    .setFragmentName(ShareFragment::class.java.name).start()
                collapsePanels()
                cancelNotifyAndStop()
            }
        }

    }

    private fun collapsePanels() {
        try {
            AppLog.log.print("AlarmService", "go collapsePanels")
            StatusBarUtils.collapsePanels(getSystemService(StatusBarManager::class.java))
        } catch (e: SecurityException) {
            AppLog.log.print("AlarmService", "cant collapsePanels :${e.message}")
        }
    }

    private fun showNotification(code: Int) {
        val notify = createNotification(code)
        stopped = false
        // The id is the same on every call, so a new code replaces the current notification
        // instead of adding one.
        startForeground(65537, notify)
    }

    private fun cancelNotifyAndStop() {
        AppLog.log.print("AlarmService", "cancelNotify:65537")
        // true removes the notification as well as leaving the foreground state.
        stopForeground(true)
        stopSelf()
        // Set after stopSelf. The companion cancel helpers check this flag, not instance, so they
        // skip a service that is stopping.
        stopped = true
    }

    /**
     * Values 2 to 6 of code pick a layout; anything else gets a plain notification.
     */
    private fun createNotification(code: Int): Notification {
        AppLog.log.print("AlarmService", "createNotify mCurrent code:$code")
        val contentStringArray = resources.getStringArray(R.array.notify_left_time_goto_sleep)
        val skipStr = getString(R.string.skip_this_task)
        val iKnowStr = getString(R.string.i_know)

        val mainIntent = Intent().apply {
            component = ComponentName(this@AlarmService, MainActivity::class.java)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("NOTIFICATION_CODE", code)
        }
        // FLAG_UPDATE_CURRENT with request code 0 means each call replaces the extras of one
        // shared PendingIntent. An older notification that still shows would open MainActivity
        // with the newest NOTIFICATION_CODE.
        val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, flag)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val id = "wellbeing_service_channel_id"
            // Created on each call. For a channel that already exists, Android leaves the
            // importance and sound from the first creation unchanged.
            val channel = NotificationChannel(
                id, id, NotificationManager.IMPORTANCE_HIGH
            )
            channel.setSound(
                Settings.System.DEFAULT_NOTIFICATION_URI, AudioAttributes
                    .Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .build()
            )
            val notificationManager =
                getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
            AppLog.log.print(
                "AlarmService", "createNotify enable:${notificationManager?.areNotificationsEnabled()}"
            )
        }

        // This builder is used for codes 2 to 6. The else branch builds a new one, so the plain
        // notification gets neither this content intent nor this channel.
        val builder = NotificationCompat.Builder(this, "wellbeing_service_channel_id")
            .setAutoCancel(true)
            .setOngoing(false)
        builder.setSmallIcon(R.drawable.ic_launcher)
        // the start notification (code 2) gets no content intent
        if (code != 2) {
            builder.setContentIntent(pendingIntent)
        }

        return when (code) {
            4 -> {
                AppLog.log.print(
                    "AlarmService",
                    "createNotify ALARM_REQUEST_ALARM_DISABLE_MODIFY_NOTIFICATION_CODE || ALARM_REQUEST_ALARM_NOTIFICATION_CODE"
                )
                val skipIntent = Intent(this, AlarmService::class.java).apply {
                    action = "com.lanmenix.wellbeing.SKIP_ACTION"
                }
                val iKnowIntent = Intent(this, AlarmService::class.java).apply {
                    action = "com.lanmenix.wellbeing.I_KNOW_ACTION"
                }


                // Skip and I-know use separate request codes. Codes 5 and 6 reuse 131074 for the
                // same I-know intent, so all three share one PendingIntent.
                val skipPi = PendingIntent.getForegroundService(
                    this,
                    131073, skipIntent, flag
                )

                val iKPi =
                    PendingIntent.getForegroundService(
                        this, 131074,
                        iKnowIntent,
                        flag
                    )
                val skipAction = NotificationCompat.Action
                    .Builder(null, skipStr, skipPi).build()
                val iKAction = NotificationCompat.Action
                    .Builder(null, iKnowStr, iKPi).build()
                // Codes 4 and 5 show entry 0 of notify_left_time_goto_sleep and code 6 shows entry
                // 1, so the array needs at least two entries.
                builder.setStyle(NotificationCompat.BigTextStyle())
                    .setContentText(contentStringArray[0])
                    .addAction(skipAction)
                    .addAction(iKAction)
                    .setAutoCancel(true)
                    .build()
            }

            5 -> {
                val iKnowIntent = Intent(this, AlarmService::class.java).apply {
                    action = "com.lanmenix.wellbeing.I_KNOW_ACTION"
                }


                val iKPi =
                    PendingIntent.getForegroundService(
                        this, 131074,
                        iKnowIntent,
                        flag
                    )
                val iKAction = NotificationCompat.Action
                    .Builder(null, iKnowStr, iKPi).build()
                builder.setStyle(NotificationCompat.BigTextStyle())
                    .setContentText(contentStringArray[0])
                    .addAction(iKAction)
                    .setAutoCancel(true)
                    .build()
            }
            6 -> {
                AppLog.log.print("AlarmService", "createNotify  ALARM_REQUEST_ALARM_NEAR_NOTIFICATION_CODE")
                val iKnowIntent = Intent(this, AlarmService::class.java).apply {
                    action = "com.lanmenix.wellbeing.I_KNOW_ACTION"
                }


                val iKPi =
                    PendingIntent.getForegroundService(
                        this, 131074,
                        iKnowIntent,
                        flag
                    )
                val iKAction = NotificationCompat.Action
                    .Builder(null, iKnowStr, iKPi).build()

                builder.setStyle(NotificationCompat.BigTextStyle())
                    .setContentText(contentStringArray[1])
                    .addAction(iKAction)
                    .setAutoCancel(true)
                    .build()
            }

            2 -> {
                AppLog.log.print(
                    "AlarmService",
                    "createNotify ALARM_REQUEST_START_ALARM_CODE"
                )
                // setOngoing(true) overrides the false set on the shared builder.
                builder
                    .setContentText(resources.getString(R.string.alarm_starting))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .build()
            }

            3 -> {
                AppLog.log.print(
                    "AlarmService", "createNotify ALARM_REQUEST_END_ALARM_CODE"
                )
                val endShareIntent = Intent(this, LaunchActivity::class.java).apply {
                    action = "com.lanmenix.wellbeing.NOTIFICATION_END_SHARE_ACTION"
                }
                // This local pendingIntent shadows the MainActivity one. The setContentIntent
                // below points the tap at LaunchActivity with the end-share action instead.
                val pendingIntent = PendingIntent.getActivity(
                    this, 131075, endShareIntent, flag
                )
                val shareAction = NotificationCompat.Action
                    .Builder(null, getString(R.string.share), pendingIntent).build()
                // Moves this notification from the service channel to the default channel.
                builder.setChannelId("wellbeing_default_channel_id")
                    .setAutoCancel(true)
                    .setStyle(NotificationCompat.BigTextStyle())
                    .setContentText(resources.getString(R.string.ok_now_end_work))
                    .setContentIntent(pendingIntent)
                    .addAction(shareAction)
                    .build()
            }

            else -> {
                // Gives only an icon, with no text or content intent. It is ongoing, so the user
                // cannot swipe it away.
                NotificationCompat.Builder(this, "wellbeing_default_channel_id")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true)
                    .setOngoing(true).build()
            }
        }
    }
}
