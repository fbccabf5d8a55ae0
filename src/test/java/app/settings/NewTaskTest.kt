/*
 * Adds a weekday task from the toolbar's add item and checks that it is stored, listed and
 * scheduled. A second task that overlaps it is refused with a toast. Both go through the same form
 * helpers, and each save is checked only after its panel has closed.
 */
package app.settings

import android.view.View
import app.settings.TaskPanel.await
import app.settings.TaskPanel.form
import app.settings.TaskPanel.row
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.UserSteps.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** A new task from the task list's add item. */
@RunWith(RobolectricTestRunner::class)
class NewTaskTest {
    @Test
    fun newTaskIsSavedAndAnOverlappingOneRefused() {
        val activity = TaskPanel.openList()
        // Waits for the add item each time before clicking, because the toolbar must be there
        // again for the second add.
        val add = { await { activity.findViewById<View>(R.id.app_bar_menu_new) }.performClick() }
        add()
        var list = form(activity)
        TaskPanel.setStart(list, 22, 30)
        // Length entry 3 is expected below to be one hour (3,600,000 ms), so the task runs
        // 22:30–23:30.
        TaskPanel.setLength(list, 3)
        TaskPanel.tapDays(list, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri)
        row(list, "notify_one_hours_before").performClick()
        TaskPanel.save(activity, tip = true)

        waitFor { TaskPanel.panel(activity) == null }
        // The test picks the task it just made by sortFlag 10; single also fails if more than one
        // such task exists.
        val task = TaskPanel.storedTasks().single { it.sortFlag == 10 }
        assertEquals("22:30", TaskPanel.clock(task.start))
        assertEquals(3_600_000L, task.end - task.start)
        assertEquals(listOf(1, 2, 3, 4, 5), task.repeat.toList())
        assertTrue(task.needNotify)
        val settings = activity.supportFragmentManager.findFragmentById(R.id.list_frag_container) as SettingsFragment
        val newRow = row(settings.listView, "${task.id}")
        // The days summary ends in a space after Fri.
        assertTrue(TaskPanel.shows(newRow, "22:30 – 23:30") && TaskPanel.shows(newRow, "Mon Tue Wed Thu Fri "))
        // the next stage: the notice an hour before, the 5-minute notice, the start or the end
        assertTrue(TaskPanel.scheduledFor(task.id).single() in setOf("21:30", "22:25", "22:30", "23:30"))

        add()
        list = form(activity)
        // 22:45 for one hour on Monday overlaps the first task's Monday 22:30–23:30, so saving is
        // refused before any tip, hence tip = false.
        TaskPanel.setStart(list, 22, 45)
        TaskPanel.setLength(list, 3)
        TaskPanel.tapDays(list, R.id.mon)
        TaskPanel.save(activity, tip = false)
        assertEquals(activity.getString(R.string.task_exit_conflict), await { ShadowToast.getTextOfLatestToast() })
        // The count stays at three, the first new task and the two stored before it, so the
        // refused task was not added.
        assertEquals(3, TaskPanel.storedTasks().size)
    }
}
