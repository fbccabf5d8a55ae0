package app.stage

import android.app.AlarmManager
import com.lanmenix.wellbeing.SystemSteps
import com.lanmenix.wellbeing.PhoneTestRunner
import com.lanmenix.wellbeing.WallClock
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.core.data.database.entity.Holiday
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Date

/** A task's alarms, each delivered to AlarmReceiver as the phone delivers it. */
@RunWith(PhoneTestRunner::class)
class AlarmStagesTest {
    private val day = 86_400_000L

    private fun assertNext(at: Long, code: Int) = SystemSteps.nextAlarm().also {
        assertEquals(at, it.triggerAtTime)
        assertEquals(code, SystemSteps.code(it))
    }

    @Test
    fun noticesStartEndNextDayTimeSetAndHoliday() {
        SystemSteps.setUp(20, 0)
        val task = SystemSteps.addTask(21, 30, 60) { needNotify = true; allowedModify = true; holidayJump = true }

        SystemSteps.nextAlarm().let {
            assertEquals(AlarmManager.RTC_WAKEUP, it.type)
            assertEquals(ShadowAlarmManager.WINDOW_EXACT, it.windowLengthMs)
        }
        SystemSteps.fire(assertNext(task.start - 3_600_000, 4))
        SystemSteps.fire(assertNext(task.start - 300_000, 6))
        SystemSteps.fire(assertNext(task.start, 2))
        SystemSteps.fire(assertNext(task.end, 3))
        val tomorrowNotice = assertNext(task.start + day - 3_600_000, 4)

        // the day after tomorrow is a holiday: tomorrow's lock is jumped, its notice not shown
        WellBeingApplication.instance.holidays.add(Holiday(Date(task.start + 2 * day)))
        val shown = SystemSteps.notice()
        SystemSteps.fire(tomorrowNotice)
        assertSame(shown, SystemSteps.notice())
        assertNext(task.start + 2 * day - 3_600_000, 4)

        // the phone has been up a while; the user sets the clock to 3 minutes before the start
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
        WallClock.set(task.start + 2 * day - 180_000)
        SystemSteps.timeSet()
        assertNext(task.start + 2 * day, 2)
    }
}
