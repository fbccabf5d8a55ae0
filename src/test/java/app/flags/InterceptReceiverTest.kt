package app.flags

import android.content.Intent
import com.lanmenix.wellbeing.Phone
import com.lanmenix.wellbeing.PhoneTestRunner
import com.lanmenix.wellbeing.features.lock.LockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J20: the system stops an app's launch during a lock and tells the lock screen. */
@RunWith(PhoneTestRunner::class)
class InterceptReceiverTest {
    private val app = Phone.app

    private fun intercepted() {
        app.sendBroadcast(Intent("intent.action.WELLBEING_LAUNCH_INTERCEPTED"))
        Phone.settle()
    }

    @Test
    fun aStoppedLaunchBringsTheLockScreenBack() {
        Phone.setUp(21, 28)
        Phone.addTask(21, 30, 60)
        Phone.fire(Phone.nextAlarm())
        val lockScreen = Robolectric.buildActivity(LockActivity::class.java, shadowOf(app).nextStartedActivity).setup()

        intercepted()
        assertEquals("com.lanmenix.WELL_BEING.LOCK", shadowOf(app).nextStartedActivity.action)

        Phone.fire(Phone.nextAlarm())
        lockScreen.pause().stop().destroy()
        intercepted()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
