package app.settings

import android.app.AlarmManager
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.alarm.AlarmAdapter
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.UserSteps.waitFor
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A task's switch sets or cancels its alarm; the first time a tip asks to confirm. */
@RunWith(RobolectricTestRunner::class)
class TaskSwitchTest {
    @Test
    fun switchStoresTheTaskAndSetsOrCancelsItsAlarm() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = AlarmAdapter(app)
        val start = System.currentTimeMillis() + 5 * 3_600_000L
        val id = adapter.addAlarm(Alarm().apply {
            this.start = start; end = start + 3_600_000L; repeat = intArrayOf(1, 2, 3, 4, 5, 6, 7); sortFlag = 10
        })
        val page = TaskListPage()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertTrue(alarms.scheduledAlarms.isEmpty())
        fun tapSwitch() {
            page.row(id).findViewById<View>(R.id.switchWidget).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        fun stored(on: Boolean) = waitFor { adapter.queryAlarmById(id)!!.enable == on && alarms.scheduledAlarms.size == (if (on) 1 else 0) }

        // first time: the tip; "I know" closes it and leaves the task off
        tapSwitch()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // again: the tip, whose confirm button counts down before it can be pressed
        tapSwitch()
        val tip = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(tip.isShowing)
        val confirm = tip.getButton(DialogInterface.BUTTON_POSITIVE)
        assertFalse(confirm.isEnabled)
        waitFor { confirm.isEnabled }
        confirm.performClick()
        stored(true)
        assertFalse(tip.isShowing)
        assertFalse(page.fragment.isEditModeActive())

        // later: no tip; off cancels the alarm, on sets it again
        tapSwitch()
        assertSame(tip, ShadowDialog.getLatestDialog())
        stored(false)
        tapSwitch()
        stored(true)
    }
}
