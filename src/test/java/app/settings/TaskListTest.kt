/*
 * Stores two tasks of the user's own and header counts, opens the task list, and reads each row's
 * name, time, days and switch state. It then reads the restart count and the completed days from
 * the header. The two rows with ids 1 and 2 are expected to be there without being added here.
 */
package app.settings

import android.provider.Settings
import android.widget.CompoundButton
import app.alarm.AlarmAdapter
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.UserSteps.waitFor
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

/** The task list with its header. */
@RunWith(RobolectricTestRunner::class)
class TaskListTest {
    @Test
    fun listShowsTheFixedAndOwnTasksUnderTheHeader() {
        val app = RuntimeEnvironment.getApplication()
        val month = Calendar.getInstance().get(Calendar.MONTH)
        // The value pairs a count with the current month from Calendar.MONTH, which counts from 0;
        // the header below reads it as 5 days this month.
        Settings.System.putString(app.contentResolver, "complete_sleep_days", "5,$month")
        Settings.System.putString(app.contentResolver, "user_reboot_count", "1,$month")
        val adapter = AlarmAdapter(app)
        // Today at the given hour and minute 30; seconds stay as they are, since the rows show
        // only minutes.
        fun at(hour: Int) = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 30) }.timeInMillis
        val weekdays = adapter.addAlarm(Alarm().apply {
            start = at(9); end = at(10); repeat = intArrayOf(1, 2, 3, 4, 5); enable = true; sortFlag = 10
        })
        val weekend = adapter.addAlarm(Alarm().apply {
            // No enable is set here, and this row's switch is expected to be off.
            start = at(14); end = at(16); repeat = intArrayOf(6, 7); sortFlag = 10
        })

        // Opening the page only after the tasks are stored lets the list load them.
        val page = TaskListPage()
        val rows = listOf(1L, 2L, weekdays, weekend).map { id ->
            page.row(id).let { r ->
                listOf(R.id.item_name, R.id.summaryInEdit, R.id.titleInEdit).joinToString(" | ") { page.text(r, it) } +
                    " | " + r.findViewById<CompoundButton>(R.id.switchWidget).isChecked
            }
        }
        assertEquals(listOf(
            "Night sleep | PM 11:00 – next day AM 12:00 | Every day | false",
            "Noon nap | PM 12:00 – PM 01:00 | Every day | false",
            "Sleep task 1 | AM 09:30 – AM 10:30 | Mon Tue Wed Thu Fri  | true",
            "Sleep task 2 | PM 02:30 – PM 04:30 | Sat Sun  | false",
        ), rows)
        // Waits, since the restart count appears only after the header has loaded it.
        waitFor { page.text(page.row("current_month_restart_pref"), R.id.tv_current_restart_times) == "2 times" }
        assertEquals("5 days completed this month", page.text(page.row("day_tip_day_pref"), R.id.tv_subtitle))
    }
}
