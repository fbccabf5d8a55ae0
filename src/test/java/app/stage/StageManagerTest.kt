package app.stage

import com.lanmenix.wellbeing.SystemSteps
import com.lanmenix.wellbeing.PhoneTestRunner
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.core.data.database.entity.Holiday
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Date

/** StageManager's choice of a task's next stage, and the rules that skip a lock. */
@RunWith(PhoneTestRunner::class)
class StageManagerTest {
    private val day = 86_400_000L

    /** The next stage as (trigger time, alarm code), or null when there is none. */
    private fun stage(task: Alarm, skip: Boolean = false) = StageManager.getInstance(SystemSteps.app).nextStage(task, skip)
        .let { if (it.isValid) it.triggerTime to SystemSteps.code(it.pendingIntent) else null }

    private fun at(hour: Int, minute: Int, days: Int = 0) = SystemSteps.today(hour, minute) + days * day

    @Test
    fun stageByTimeToTheStart() {
        SystemSteps.setUp(20, 0)
        assertEquals(at(20, 30) to 4, stage(SystemSteps.task(21, 30, 60) { needNotify = true; allowedModify = true }))
        assertEquals(at(20, 30) to 5, stage(SystemSteps.task(21, 30, 60) { needNotify = true }))
        assertEquals(at(21, 25) to 6, stage(SystemSteps.task(21, 30, 60)))
        assertEquals(at(20, 25) to 6, stage(SystemSteps.task(20, 30, 60) { needNotify = true }))
        assertEquals(at(20, 3) to 2, stage(SystemSteps.task(20, 3, 60)))
        assertEquals(at(20, 30) to 3, stage(SystemSteps.task(19, 30, 60)))
        // today's start is past: tomorrow (every day), Wednesday (Monday, Wednesday), next Monday (Monday)
        assertEquals(at(11, 55, 1) to 6, stage(SystemSteps.task(12, 0, 60)))
        assertEquals(at(11, 55, 2) to 6, stage(SystemSteps.task(12, 0, 60, 1, 3)))
        assertEquals(at(11, 55, 7) to 6, stage(SystemSteps.task(12, 0, 60, 1)))
        // a one-time task: none once it is over, none when skipped
        assertNull(stage(SystemSteps.task(12, 0, 60, 0)))
        assertNull(stage(SystemSteps.task(21, 30, 60, 0), skip = true))
    }

    @Test
    fun lockTimeOverMidnightSkipAndHoliday() {
        SystemSteps.setUp(23, 10)
        // set up on an earlier day, 22:30 to 06:00: at 23:10 its lock ends at 06:00
        assertEquals(at(6, 0, 1) to 3, stage(SystemSteps.task(22, 30, 450) { start -= 3 * day; end -= 3 * day }))
        // skipping the running lock: the next day's
        assertEquals(at(22, 0, 1) to 4, stage(SystemSteps.task(23, 0, 60) { needNotify = true; allowedModify = true }, skip = true))
        // the evening before a holiday, with holiday jump: the day after
        WellBeingApplication.instance.holidays.add(Holiday(Date(at(0, 0, 1))))
        val beforeHoliday = SystemSteps.task(23, 30, 30) { holidayJump = true }
        assertEquals(at(23, 25, 1) to 6, stage(beforeHoliday))
        assertEquals(at(23, 25) to 6, stage(SystemSteps.task(23, 30, 30)))
    }
}
