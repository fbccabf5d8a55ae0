package com.lanmenix.wellbeing

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import app.alarm.AlarmSchedulerImpl
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.services.AlarmService
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import java.time.Duration
import java.util.Calendar

/**
 * What the phone's system does around the app: its clock
 * ([WallClock]), its alarms, the app's services it runs and destroys, and the app's background
 * work it lets finish.
 */
object SystemSteps {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val alarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private var service: ServiceController<AlarmService>? = null

    /** A phone (PhoneHost) whose clock shows Monday 10 March 2025, hh:mm. */
    fun setUp(hour: Int, minute: Int) {
        PhoneHost.setUp()
        WallClock.set(Calendar.getInstance().apply { set(2025, Calendar.MARCH, 10, hour, minute, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis)
    }

    /** Today (of the wall clock) at hh:mm. */
    fun today(hour: Int, minute: Int = 0): Long = Calendar.getInstance().apply {
        timeInMillis = WallClock.millis()
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** A task from hh:mm today for the given minutes, on the given repeat days (every day by default). */
    fun task(hour: Int, minute: Int, minutes: Int, vararg days: Int, init: Alarm.() -> Unit = {}) = Alarm().apply {
        start = today(hour, minute)
        end = start + minutes * 60_000L
        repeat = if (days.isEmpty()) intArrayOf(1, 2, 3, 4, 5, 6, 7) else days
        enable = true
        init()
    }

    /** The task added as the task panel adds it. */
    fun addTask(hour: Int, minute: Int, minutes: Int, init: Alarm.() -> Unit = {}): Alarm =
        task(hour, minute, minutes, init = init).also { runBlocking { AlarmSchedulerImpl.getInstance(app).addAlarm(it) } }

    /** The one alarm the app has set. */
    fun nextAlarm(): ScheduledAlarm = alarmManager.scheduledAlarms.single()

    fun code(alarm: ScheduledAlarm): Int = code(alarm.operation)

    fun code(operation: PendingIntent?): Int = shadowOf(operation).savedIntent.getIntExtra("com.lanmenix.wellbeing.ALARM_EXTRA", -1)

    /** The alarm goes off a second after its time; the phone runs until the app has set another one. */
    fun fire(alarm: ScheduledAlarm) {
        WallClock.set(alarm.triggerAtTime + 1000)
        alarmManager.fireAlarm(alarm)
        settle { alarmManager.scheduledAlarms.any { it.triggerAtTime > alarm.triggerAtTime } }
    }

    /** The system's broadcast that the clock was set; the app's handlers run their delayed work. */
    fun timeSet() {
        app.sendBroadcast(Intent("android.intent.action.TIME_SET"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        settle()
    }

    /**
     * Runs the main looper, the services the app starts (a service that stopped itself is
     * destroyed) and the app's background work until [done] holds and that work has finished.
     */
    fun settle(done: () -> Boolean = { true }) {
        var quiet = 0
        PhoneHost.waitFor(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            runServices()
            quiet = if (done() && !busy()) quiet + 1 else 0
            quiet == 3
        }
    }

    /** The app's coroutines are still running. */
    private fun busy() = Thread.getAllStackTraces().keys.any {
        it.name.startsWith("DefaultDispatcher-worker") && it.state != Thread.State.TIMED_WAITING && it.state != Thread.State.WAITING
    }

    private fun runServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val running = service
            if (running == null) {
                service = Robolectric.buildService(AlarmService::class.java, intent).create().startCommand(0, 1)
            } else {
                running.withIntent(intent).startCommand(0, 1)
            }
        }
        service?.let { if (shadowOf(it.get()).isStoppedBySelf) { it.destroy(); service = null } }
    }

    /** The service's notification. */
    fun notice() = service?.let { shadowOf(it.get()).lastForegroundNotification }
}
