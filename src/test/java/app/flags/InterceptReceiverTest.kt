/*
 * This test checks the launch-intercepted broadcast. While a task's lock is on, the broadcast
 * starts the lock screen again; after the next alarm ends the lock, it starts nothing. The voice
 * wake-up setting, set to 1 before the lock, must read 1 at the end.
 */
package app.flags

import android.content.Intent
import android.provider.Settings
import com.lanmenix.wellbeing.SystemSteps
import com.lanmenix.wellbeing.PhoneTestRunner
import com.lanmenix.wellbeing.features.lock.LockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The system stops an app's launch during a lock and tells the lock screen. */
@RunWith(PhoneTestRunner::class)
class InterceptReceiverTest {
    private val app = SystemSteps.app

    private fun intercepted() {
        app.sendBroadcast(Intent("intent.action.WELLBEING_LAUNCH_INTERCEPTED"))
        SystemSteps.settle()
    }

    @Test
    fun aStoppedLaunchBringsTheLockScreenBack() {
        SystemSteps.setUp(21, 28)
        Settings.System.putInt(app.contentResolver, "speech_assist_power_wakeup", 1)
        SystemSteps.addTask(21, 30, 60)
        SystemSteps.fire(SystemSteps.nextAlarm())
        // The lock screen is built from the intent the alarm started, so it exists as it would on
        // a device.
        val lockScreen = Robolectric.buildActivity(LockActivity::class.java, shadowOf(app).nextStartedActivity).setup()

        intercepted()
        // nextStartedActivity removes the intent it returns. The later assertNull therefore sees
        // only launches made after this point.
        assertEquals("com.lanmenix.WELL_BEING.LOCK", shadowOf(app).nextStartedActivity.action)

        SystemSteps.fire(SystemSteps.nextAlarm())
        // The lock screen is torn down before the second intercept, so nothing remains to bring
        // back.
        lockScreen.pause().stop().destroy()
        intercepted()
        assertNull(shadowOf(app).nextStartedActivity)
        // the voice wake-up taken for the lock is the user's again, relock or not
        assertEquals(1, Settings.System.getInt(app.contentResolver, "speech_assist_power_wakeup"))
    }
}
