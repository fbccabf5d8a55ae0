package app.stage

import app.alarm.AlarmSchedulerImpl
import app.lock.LockImplUtil
import com.lanmenix.wellbeing.SystemSteps
import com.lanmenix.wellbeing.PhoneTestRunner
import com.lanmenix.wellbeing.WallClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The rules that skip a lock or a re-plan: the notice's Skip and time changes. */
@RunWith(PhoneTestRunner::class)
class SkipRulesTest {
    private fun at(hour: Int, minute: Int, days: Int = 0) = SystemSteps.today(hour, minute) + days * 86_400_000L

    @Test
    fun noticeSkipAndIgnoredTimeChanges() {
        SystemSteps.setUp(20, 0)
        val soon = SystemSteps.addTask(20, 40, 60)
        val later = SystemSteps.addTask(23, 0, 60)
        val planned = SystemSteps.alarmManager.scheduledAlarms.toList()
        // just after boot a time change is ignored
        WallClock.set(soon.start - 180_000)
        SystemSteps.timeSet()
        assertEquals(planned, SystemSteps.alarmManager.scheduledAlarms)
        // the notice's Skip skips only the task starting within the hour
        AlarmSchedulerImpl.getInstance(SystemSteps.app).requestNextAlarm(true)
        SystemSteps.settle { SystemSteps.alarmManager.scheduledAlarms.any { it.triggerAtTime > at(0, 0, 1) } }
        assertEquals(listOf(at(22, 55), at(20, 35, 1)), alarmTimes())
        // while the skipped lock would run, a time change is ignored; after it, it plans again
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
        WallClock.set(soon.start + 600_000)
        SystemSteps.timeSet()
        assertEquals(listOf(at(22, 55), at(20, 35, 1)), alarmTimes())
        assertFalse(LockImplUtil.isInLockTask)
        WallClock.set(later.start - 120_000)
        SystemSteps.timeSet()
        assertEquals(listOf(at(23, 0), at(20, 35, 1)), alarmTimes())
    }

    private fun alarmTimes() = SystemSteps.alarmManager.scheduledAlarms.map { it.triggerAtTime }.sorted()
}
