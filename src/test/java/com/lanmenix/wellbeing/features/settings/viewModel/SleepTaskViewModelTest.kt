/*
 * Checks the task form model: what checkParameters needs, how an edit that overlaps another task
 * is refused and a free one saved, and when the holiday jump option shows. The model's LiveData
 * values arrive later, so each check waits on them.
 */
package com.lanmenix.wellbeing.features.settings.viewModel

import app.alarm.AlarmAdapter
import app.settings.TaskPanel.await
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.UserSteps.waitFor
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.core.data.database.entity.Holiday
import com.lanmenix.wellbeing.features.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Date

/** The checks the task form's save rests on. */
@RunWith(RobolectricTestRunner::class)
class SleepTaskViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = AlarmAdapter(app)

    private fun task(hour: Int, minutes: Int, vararg days: Int, enable: Boolean = true, jump: Boolean = false) = Alarm().apply {
        // Start is today at the given hour and minute 0, cut down to whole minutes; for example,
        // task(9, 60, 1, 3) runs 9:00 to 10:00 on days 1 and 3.
        start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0) }.timeInMillis / 60_000 * 60_000
        end = start + minutes * 60_000L
        repeat = days
        this.enable = enable
        allowedModify = true
        holidayJump = jump
        nearNotify = true
    }

    /** A form model with a stored task loaded (nearNotify is the last value it posts). */
    private fun loaded(id: Long) = SleepTaskViewModel().also {
        it.loadAlarm(id)
        // task sets nearNotify to true, so every stored task here reaches this state.
        waitFor { it.nearNotifyData.value == true }
    }

    @Test
    fun saveNeedsAStartALengthAndDays() {
        val model = SleepTaskViewModel()
        assertFalse(model.checkParameters())
        model.setStartTime(Pair(7, 15))
        // A start time alone is enough, so a new model already holds a length and days.
        assertTrue(model.checkParameters())
        model.lockTimeData.value = null
        assertFalse(model.checkParameters())
        model.lockTimeData.value = 2
        model.repeatData.value = null
        assertFalse(model.checkParameters())
    }

    @Test
    fun anEditOverlappingAnotherTaskIsRefusedAndAFreeOneSavedEnabled() {
        store.addAlarm(task(9, 60, 1, 3))
        val id = store.addAlarm(task(14, 60, 1, 3, enable = false))
        val model = loaded(id).apply { mainViewModel = MainViewModel() }

        // 9:30 to 10:30 overlaps the 9:00 task on days 1 and 3, so the save is refused and the
        // stored start stays at 14.
        model.setStartTime(Pair(9, 30))
        model.updateAlarm()
        assertEquals(app.getString(R.string.task_exit_conflict), await { model.messageData.value })
        assertNull(model.saveSuccessData.value)
        assertEquals(14, Calendar.getInstance().apply { timeInMillis = store.queryAlarmById(id)!!.start }[Calendar.HOUR_OF_DAY])

        // 11:00 to 12:00 is free. The save keeps the one-hour length, turns the disabled task on
        // and passes the new start to mainViewModel.
        model.setStartTime(Pair(11, 0))
        model.updateAlarm()
        await { model.saveSuccessData.value }
        val saved = store.queryAlarmById(id)!!
        assertTrue(saved.enable)
        assertEquals(3_600_000L, saved.end - saved.start)
        assertEquals(saved.start, model.mainViewModel!!.alarmEditData.value!!.start)
    }

    @Test
    fun holidayJumpShowsOnlyOnceHolidaysAreKnown() {
        val id = store.addAlarm(task(20, 30, 1, enable = false, jump = true))
        // No holidays are known yet, so the option is off even though the task has it set.
        assertFalse(loaded(id).holidayJumpData.value!!)
        // Holidays live on the application, so the next loaded model sees the added one.
        WellBeingApplication.getInstance().holidays.add(Holiday(Date()))
        assertTrue(loaded(id).holidayJumpData.value!!)
    }
}
