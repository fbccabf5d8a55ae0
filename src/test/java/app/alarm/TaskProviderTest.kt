/*
 * These Robolectric tests drive AlarmAdapter against the app's database: adding, reading, updating
 * and cancelling tasks, the overlap check between tasks on shared repeat days, and which tasks
 * count as current. task() builds each task on today's date at a given clock time. The database
 * starts with two rows whose sortFlag values are 0 and 1, and the counts below include them.
 */
package app.alarm

import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

/** The task provider through the app's own AlarmAdapter, as AlarmSchedulerImpl calls it. */
@RunWith(RobolectricTestRunner::class)
class TaskProviderTest {
    private val adapter = AlarmAdapter(RuntimeEnvironment.getApplication())

    /**
     * Start is today at hour:minute with seconds and milliseconds zeroed, and end is start plus
     * minutes·60 000 ms. For example, task(9, 0, 60, 1, 2, 3, 4, 5) runs from 09:00 to 10:00 with
     * repeat days 1–5.
     */
    private fun task(hour: Int, minute: Int, minutes: Int, vararg days: Int, enable: Boolean = true) = Alarm().apply {
        start = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        end = start + minutes * 60_000L
        repeat = days
        this.enable = enable
    }

    /**
     * Calendar numbers Sunday as 1 through Saturday as 7. This shifts the result so Monday is 1
     * and Sunday is 7: Sunday (1) gives 7, and Monday (2) gives 1.
     */
    private fun today() = Calendar.getInstance().get(Calendar.DAY_OF_WEEK).let { if (it == 1) 7 else it - 1 }

    @Test
    fun addQueryCheckUpdateAndDeleteTasks() {
        // Two rows exist before any add. Adding two tasks therefore gives 4, and cancelling both
        // brings the count back to 2.
        assertEquals(listOf(0, 1), adapter.queryAllAlarms()!!.map { it.sortFlag })

        val weekdays = task(9, 0, 60, 1, 2, 3, 4, 5)
        val idWeekdays = adapter.addAlarm(weekdays)
        val idWeekend = adapter.addAlarm(task(14, 0, 120, 6, 7))
        assertEquals(4, adapter.queryAllAlarms()!!.size)
        assertEquals(weekdays.start, adapter.queryAlarmById(idWeekdays)!!.start)
        assertEquals(listOf(1, 2, 3, 4, 5), adapter.queryAlarmById(idWeekdays)!!.repeat.toList())

        // A probe from 09:30 to 10:30 on day 1 overlaps the 09:00–10:00 weekday task. A probe from
        // 20:00 to 21:00 on day 1 overlaps nothing.
        assertFalse(adapter.hasNoConflict(task(9, 30, 60, 1)))
        assertTrue(adapter.hasNoConflict(task(20, 0, 60, 1)))

        // Adding 3 600 000 ms moves the weekend end from 16:00 to 17:00, and updateAlarm reports
        // one changed row.
        val changed = adapter.queryAlarmById(idWeekend)!!.apply { end += 3_600_000 }
        assertEquals(1, adapter.updateAlarm(changed))
        assertEquals(changed.end, adapter.queryAlarmById(idWeekend)!!.end)

        adapter.cancelAlarms(idWeekdays, idWeekend)
        assertNull(adapter.queryAlarmById(idWeekdays))
        assertEquals(2, adapter.queryAllAlarms()!!.size)
    }

    @Test
    fun conflictNeedsAnEnabledOtherTaskOnASharedDay() {
        val id = adapter.addAlarm(task(22, 0, 180, 1, 3))
        // 22:00 to 01:00 runs past midnight: 00:30 on Monday overlaps it
        assertFalse(adapter.hasNoConflict(task(0, 30, 60, 1)))
        // Day 2 is not in the stored repeat {1, 3}, and 01:30 starts after the 01:00 end, so
        // neither probe clashes.
        assertTrue(adapter.hasNoConflict(task(0, 30, 60, 2)))
        assertTrue(adapter.hasNoConflict(task(1, 30, 60, 1)))
        // the task itself, when edited, does not clash with its own row
        assertTrue(adapter.hasNoConflict(adapter.queryAlarmById(id)!!))
        // Once the stored task is disabled, the same 00:30 Monday probe that failed above passes.
        adapter.updateAlarm(adapter.queryAlarmById(id)!!.apply { enable = false })
        assertTrue(adapter.hasNoConflict(task(0, 30, 60, 1)))
        adapter.cancelAlarms(id)
    }

    @Test
    fun currentTasksRepeatTodayOrHaveTheirWindowNow() {
        val now = Calendar.getInstance()
        // This task's window starts at the current minute and lasts 30 minutes. Its repeat holds
        // only 0, which today() never returns, so it can count as current only through its window.
        val inWindow = adapter.addAlarm(task(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 30, 0))
        // Gives the day after today, wrapping 7 to 1. For example, today 3 gives 4.
        val otherDay = today() % 7 + 1
        val later = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 3) }
        val notNow = adapter.addAlarm(task(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), 30, otherDay))
        val repeatsToday = adapter.addAlarm(task(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), 30, today()))

        val current = adapter.queryCurrentAlarm()!!.map { it.id }
        assertTrue(current.contains(inWindow))
        assertTrue(current.contains(repeatsToday))
        assertFalse(current.contains(notNow))
        adapter.cancelAlarms(inWindow, notNow, repeatsToday)
    }
}
