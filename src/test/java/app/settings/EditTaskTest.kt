/*
 * Builds a stored 21:00–21:30 task, opens it from the list, and checks its panel. It then gives
 * the task a two-hour length, saves it through the tip and checks the stored span and the row's
 * text. Last, on a 12-hour clock, it opens the task with sortFlag 1 and checks its start.
 */
package app.settings

import android.provider.Settings
import android.view.View
import androidx.preference.Preference
import app.alarm.AlarmAdapter
import app.settings.TaskPanel.await
import app.settings.TaskPanel.row
import app.settings.TaskPanel.shows
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.UserSteps.waitFor
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

/** Editing a task from its row in the task list. */
@RunWith(RobolectricTestRunner::class)
class EditTaskTest {
    @Test
    fun rowOpensTheTaskAndSavesItsNewLength() {
        // Dividing by 60,000 and multiplying back drops seconds and milliseconds, so 21:00:37.512
        // becomes 21:00:00.000 and the shown times are whole minutes.
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 21); set(Calendar.MINUTE, 0) }
            .timeInMillis / 60_000 * 60_000
        // addAlarm returns the task's id, which is also its row's preference key; 1,800,000 ms is
        // 30 minutes, and days 2 and 4 are expected as Tue and Thu below.
        val id = AlarmAdapter(RuntimeEnvironment.getApplication()).addAlarm(Alarm().apply {
            this.start = start; end = start + 1_800_000; repeat = intArrayOf(2, 4); enable = true; allowedModify = true
        })
        val activity = TaskPanel.openList()
        val settings = await { activity.supportFragmentManager.findFragmentById(R.id.list_frag_container) as SettingsFragment? }
        await { settings.findPreference<Preference>("$id") }
        // The row keyed by the id exists only once the list has loaded the task, hence the waits
        // before the click.
        row(settings.listView, "$id").performClick()

        val list = TaskPanel.form(activity)
        val page = TaskPanel.panel(activity)!!.childFragmentManager.fragments.single() as SleepTaskPanel
        assertEquals(activity.getString(R.string.settings_time_to_sleep), page.toolbar().title)
        waitFor { shows(row(list, "time_info"), "21:00 – 21:30") }
        assertTrue(shows(row(list, "start_time"), "21 : 00") && shows(row(list, "lock_time"), "30 minutes"))
        assertTrue(listOf(R.id.tue, R.id.thu).all { row(list, "repeat_date_pref").findViewById<View>(it).isSelected })

        // Picks entry 4 of the length wheel, which the check below expects to be two hours.
        TaskPanel.setLength(list, 4)
        TaskPanel.save(activity, tip = true)
        waitFor { TaskPanel.panel(activity) == null }
        // 7,200,000 ms is two hours; with the start still 21:00 the row should read 21:00 – 23:00.
        assertEquals(7_200_000L, TaskPanel.storedTasks().single { it.id == id }.let { it.end - it.start })
        assertTrue(shows(row(settings.listView, "$id"), "21:00 – 23:00"))

        // on a 12-hour clock the noon task starts at 12, not 00
        Settings.System.putString(activity.contentResolver, Settings.System.TIME_12_24, "12")
        row(settings.listView, "${TaskPanel.storedTasks().single { it.sortFlag == 1 }.id}").performClick()
        val noon = TaskPanel.form(activity)
        waitFor { shows(row(noon, "start_time"), "PM 12 : 00") }
    }
}
