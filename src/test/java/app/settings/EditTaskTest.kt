package app.settings

import app.alarm.AlarmAdapter
import app.settings.TaskPanel.row
import app.settings.TaskPanel.texts
import app.settings.TaskPanel.waitFor
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

/** J4: editing a task from its row in the task list. */
@RunWith(RobolectricTestRunner::class)
class EditTaskTest {
    @Test
    fun rowOpensTheTaskAndSavesItsNewLength() {
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 21); set(Calendar.MINUTE, 0) }
            .timeInMillis / 60_000 * 60_000
        val id = AlarmAdapter(RuntimeEnvironment.getApplication()).addAlarm(Alarm().apply {
            this.start = start; end = start + 1_800_000; repeat = intArrayOf(2, 4); enable = true; allowedModify = true
        })
        val activity = TaskPanel.openList()
        val settings = waitFor("the list") { activity.supportFragmentManager.findFragmentById(R.id.list_frag_container) as SettingsFragment? }
        waitFor("the task's row") { settings.findPreference<androidx.preference.Preference>("$id") }
        row(settings.listView, "$id").performClick()

        val list = TaskPanel.form(activity)
        val page = TaskPanel.panel(activity)!!.childFragmentManager.fragments.single() as SleepTaskPanel
        assertEquals(activity.getString(R.string.settings_time_to_sleep), page.d2().title)
        waitFor("the task's values") { texts(row(list, "time_info")).contains("21:00 – 21:30") }
        assertTrue(texts(row(list, "start_time")).contains("21 : 00"))
        assertTrue(texts(row(list, "lock_time")).contains("30 minutes"))
        assertEquals(listOf(true, true), listOf(R.id.tue, R.id.thu).map { row(list, "repeat_date_pref").findViewById<android.view.View>(it).isSelected })

        TaskPanel.setLength(list, 4)
        TaskPanel.save(activity, tip = true)
        waitFor("the panel to close") { TaskPanel.panel(activity) == null }
        assertEquals(7_200_000L, TaskPanel.storedTasks().single { it.id == id }.let { it.end - it.start })
        assertTrue(texts(row(settings.listView, "$id")).contains("21:00 – 23:00"))
    }
}
