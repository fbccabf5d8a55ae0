package com.lanmenix.wellbeing.receiver

import android.content.Intent
import android.provider.Settings
import app.flags.UpdateFlags
import app.lock.LockImplUtil
import com.lanmenix.wellbeing.SystemSteps
import com.lanmenix.wellbeing.PhoneTestRunner
import com.lanmenix.wellbeing.WallClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import statistics.StatisticsSdk

/** A reboot during a lock, by the system or asked for by the user. */
@RunWith(PhoneTestRunner::class)
class BootReceiverTest {
    private val app = SystemSteps.app
    private val day = 86_400_000L

    private fun rebootCount() = Settings.System.getString(app.contentResolver, "user_reboot_count")

    /** The phone shuts down for [reason] and boots again (a new process) at [at]. */
    private fun reboot(reason: String, at: Long, locked: Boolean) {
        ShadowSystemProperties.override("sys.shutdown.requested", reason)
        app.sendBroadcast(Intent("android.intent.action.REBOOT"))
        SystemSteps.settle()
        // a new process: its boot flag is not set yet
        UpdateFlags.getFlag().set(false)
        WallClock.set(at)
        app.sendBroadcast(Intent("android.intent.action.BOOT_COMPLETED"))
        SystemSteps.settle { LockImplUtil.isInLockTask == locked && (shadowOf(app).peekNextStartedActivity() != null) == locked }
        shadowOf(app).nextStartedActivity
    }

    @Test
    fun bootRestoresTheLockAndUserRebootsSkipItThreeTimesAMonth() {
        SystemSteps.setUp(21, 28)
        val task = SystemSteps.addTask(21, 30, 60)
        SystemSteps.fire(SystemSteps.nextAlarm())
        assertTrue(LockImplUtil.isInLockTask)
        shadowOf(app).nextStartedActivity

        reboot("0", task.start + 600_000, locked = true)
        assertEquals(task.end, SystemSteps.nextAlarm().triggerAtTime)
        assertNull(rebootCount())

        reboot("1userrequested", task.start + 900_000, locked = false)
        assertEquals("1,2", rebootCount())
        assertEquals(task.start + day - 300_000, SystemSteps.nextAlarm().triggerAtTime)
        assertEquals("303855302", StatisticsSdk.events.last().eventId)

        // three reboots counted this month: the next one in a lock does not skip it
        Settings.System.putString(app.contentResolver, "user_reboot_count", "3,2")
        SystemSteps.fire(SystemSteps.nextAlarm())
        SystemSteps.fire(SystemSteps.nextAlarm())
        assertTrue(LockImplUtil.isInLockTask)
        shadowOf(app).nextStartedActivity
        reboot("1userrequested", task.start + day + 600_000, locked = true)
        assertEquals("4,2", rebootCount())
        assertEquals("", Settings.System.getString(app.contentResolver, "shutdown_reason"))
    }
}
