/*
 * This test follows one task from its start alarm to its end alarm. It checks the state the lock
 * sets: the lock activity started by action, two secure settings flags, the home-key interceptor,
 * the confine mode with its permit list, and the app's protect list. After the end alarm each of
 * these is undone, and a system string of day counts is rewritten.
 */
package app.lock

import android.app.OplusWhiteListManager
import android.os.OplusKeyEventManager
import android.provider.Settings
import android.util.ArrayMap
import app.allowlist.AllowListProvider
import com.lanmenix.wellbeing.SystemSteps
import com.lanmenix.wellbeing.PhoneTestRunner
import com.lanmenix.wellbeing.features.lock.LockActivity
import com.oplus.confinemode.OplusConfineModeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A task's lock from its start alarm to its end alarm. */
@RunWith(PhoneTestRunner::class)
class LockTaskTest {
    private val app = SystemSteps.app
    private val confine = OplusConfineModeManager.getInstance()

    /**
     * The -1 default separates an unset key from an explicit 0.
     */
    private fun secure(key: String) = Settings.Secure.getInt(app.contentResolver, key, -1)

    /** The home key is taken when its interceptor name is (the probe registers only when free). */
    private fun homeKeyTaken() = !OplusKeyEventManager.getInstance().registerKeyEventInterceptor(app, "WellBeingAssist", {}, ArrayMap())

    @Test
    fun lockStartsAtTheStartAndIsUndoneAtTheEnd() {
        SystemSteps.setUp(21, 28)
        Settings.System.putString(app.contentResolver, "complete_sleep_days", "4,2,9")
        // Added before the task, so the lock's permit list includes it along with the phone
        // entries checked below.
        AllowListProvider.putConfigValue(app, "allowedapp", "com.example.maps")
        SystemSteps.addTask(21, 30, 60)

        SystemSteps.fire(SystemSteps.nextAlarm())
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.lanmenix.WELL_BEING.LOCK", started.action)
        // Resolving the intent confirms that the manifest routes the lock action to LockActivity.
        assertEquals(LockActivity::class.java.name, app.packageManager.resolveActivity(started, 0)!!.activityInfo.name)
        val lockScreen = Robolectric.buildActivity(LockActivity::class.java, started).setup().get()
        assertEquals(1, secure("is_in_lock_task"))
        assertEquals(1, secure("key_well_being_assistant_mode_state"))
        assertTrue(homeKeyTaken())
        assertTrue(confine.isConfineMode(4))
        // containsAll only requires these entries, so the permit list may hold others as well.
        assertTrue(confine.getPermitList(4, 5).containsAll(listOf("com.example.maps", "com.android.dialer", "com.android.server.telecom")))
        assertEquals(listOf(app.packageName), OplusWhiteListManager(app).getStageProtectListFromPkg(app.packageName, 0))

        SystemSteps.fire(SystemSteps.nextAlarm())
        assertTrue(lockScreen.isFinishing)
        assertEquals(0, secure("is_in_lock_task"))
        assertEquals(0, secure("key_well_being_assistant_mode_state"))
        assertFalse(homeKeyTaken())
        assertFalse(confine.isConfineMode(4))
        assertNull(confine.getPermitList(4, 5))
        assertTrue(OplusWhiteListManager(app).getStageProtectListFromPkg(app.packageName, 0).isEmpty())
        // "4,2,9" is expected to become "5,2,10": the first and third numbers each grow by one and
        // the middle stays. The check waits for that value rather than asserting it at once.
        SystemSteps.settle { Settings.System.getString(app.contentResolver, "complete_sleep_days") == "5,2,10" }
    }
}
