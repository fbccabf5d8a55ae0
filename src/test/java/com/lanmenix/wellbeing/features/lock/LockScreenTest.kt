/*
 * Runs the one-minute trial lock in real time. From the settings list the user confirms the trial,
 * and the lock screen opens with an unlock time a minute on, a tip from its string array and a
 * list of allowed apps. About a minute later the lock ends. The timed-lock dialogs are opened and
 * cancelled first, so the trial starts after that detour.
 */
package com.lanmenix.wellbeing.features.lock

import android.content.DialogInterface
import android.text.format.DateUtils
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.UserSteps.installApp
import com.lanmenix.wellbeing.UserSteps.openSettings
import com.lanmenix.wellbeing.UserSteps.tapRow
import com.lanmenix.wellbeing.UserSteps.waitFor
import com.oplus.confinemode.OplusConfineModeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The one-minute trial lock and its lock screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class LockScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Casts the latest dialog; any other kind of dialog there would throw.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun trialLockShowsTheLockScreenAndEndsAfterAMinute() {
        // Gives the allowed-apps list a launcher entry labelled Clock to tap later.
        installApp("com.android.deskclock", "Clock")
        val settings = openSettings()
        // the user first looks at the timed lock and cancels it
        waitFor { settings.findViewById<Button>(R.id.button) != null }
        settings.findViewById<Button>(R.id.button).performClick()
        val picker = latestDialog()
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the picker opens a second dialog; wait until it replaces the picker before
        // cancelling it.
        waitFor { latestDialog() !== picker }
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        tapRow(settings.window.decorView, settings.getString(R.string.lock_jump_title))
        val trial = latestDialog()
        assertEquals(settings.getString(R.string.dialog_content_use_app_lock), trial.findViewById<TextView>(R.id.message)!!.text)
        // Taken before the tap; together with the time after it, the check below allows for a
        // minute turning in between. For example, a confirm at 10:15:59.9 may show 10:16, and a
        // screen set at 10:17:00.1 may show 10:17.
        val confirmedAt = System.currentTimeMillis()
        trial.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // peek leaves the intent in place for the next line to take.
        waitFor { shadowOf(app).peekNextStartedActivity()?.action == "com.lanmenix.WELL_BEING.LOCK" }
        val lock = Robolectric.buildActivity(LockActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        val unlockAt = lock.findViewById<TextView>(R.id.txt_unlock_time).text.toString()
        assertTrue(unlockAt, listOf(confirmedAt, System.currentTimeMillis()).any {
            unlockAt == DateUtils.formatDateTime(app, it + 60_000, DateUtils.FORMAT_SHOW_TIME)
        })
        assertTrue(app.resources.getStringArray(R.array.lock_random_subtitle_1)
            .contains(lock.findViewById<TextView>(R.id.textViewTips).text.toString()))
        lock.onBackPressed()
        // Back does not close the lock screen.
        assertFalse(lock.isFinishing)

        lock.findViewById<Button>(R.id.whitelist).performClick()
        val allowedApps = Robolectric.buildActivity(LockAllowedActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        tapRow(allowedApps.findViewById<RecyclerView>(R.id.open_list), "Clock")
        assertEquals("com.android.deskclock", shadowOf(app).nextStartedActivity.component?.packageName)

        // 75 seconds leave room past the minute for the lock to end, the screen to finish and
        // confine mode 4 to be off.
        waitFor(75_000) { lock.isFinishing && !OplusConfineModeManager.getInstance().isConfineMode(4) }
        assertTrue(System.currentTimeMillis() - confirmedAt >= 60_000)
    }
}
