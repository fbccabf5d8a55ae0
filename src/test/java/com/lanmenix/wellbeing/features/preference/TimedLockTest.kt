/*
 * Picks a duration on the timed-lock card and waits out the confirm dialog's countdown. It then
 * checks that the lock screen that opens shows an unlock time 30 minutes and one second past the
 * confirm.
 */
package com.lanmenix.wellbeing.features.preference

import android.content.DialogInterface
import android.text.format.DateUtils
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.UserSteps.openSettings
import com.lanmenix.wellbeing.UserSteps.waitFor
import com.lanmenix.wellbeing.features.lock.LockActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A timed lock from the card, after the confirm dialog's countdown. */
@RunWith(RobolectricTestRunner::class)
class TimedLockTest {
    @Test
    fun thirtyMinutesPickedLockUntilThirtyMinutesOn() {
        val app = RuntimeEnvironment.getApplication()
        val settings = openSettings()
        waitFor { settings.findViewById<Button>(R.id.button) != null }
        settings.findViewById<Button>(R.id.button).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val durations = picker.findViewById<NumberPicker>(R.id.number_picker)!!
        // Setting value in code does not call the change listener, so the listener is called by
        // hand with 1 to 2. The expectation below reads index 2 as 30 minutes.
        durations.value = 2
        shadowOf(durations).onValueChangeListener.onValueChange(durations, 1, 2)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { ShadowDialog.getLatestDialog() !== picker }
        val start = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        // The start button stays off until the countdown ends.
        assertFalse(start.isEnabled)
        waitFor { start.isEnabled }
        val confirmedAt = System.currentTimeMillis()
        start.performClick()
        waitFor { shadowOf(app).peekNextStartedActivity()?.action == "com.lanmenix.WELL_BEING.LOCK" }
        // the task starts a second after the confirm; a lock screen up before that closes until
        // the start alarm brings it back, so look at the one up from the start on
        Thread.sleep(maxOf(0L, confirmedAt + 1_500 - System.currentTimeMillis()))
        val lock = Robolectric.buildActivity(LockActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        val unlockAt = lock.findViewById<TextView>(R.id.txt_unlock_time)
        // The unlock time is filled in after setup, so wait for it.
        waitFor { unlockAt.text.isNotEmpty() }
        // Expected is confirm + 1 s + 30 min, formatted to the minute; for example, a confirm at
        // 10:00:30 gives 10:30. Both the confirm time and now are tried in case a minute turns.
        assertTrue(unlockAt.text.toString(), listOf(confirmedAt, System.currentTimeMillis()).any {
            unlockAt.text == DateUtils.formatDateTime(app, it + 1000 + 30 * 60_000, DateUtils.FORMAT_SHOW_TIME)
        })
        // The lock stays up.
        assertFalse(lock.isFinishing)
    }
}
