/*
 * Installs four apps and opens the allowed-apps page from settings. It moves one app into each
 * list and checks the stored choices. Then it removes the in-call app, reopens the page to see
 * that removal kept, and confirms the lock-jump dialog. The permit list should then hold the newly
 * allowed app and not the removed one.
 */
package app.whitelist

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.UserSteps.findText
import com.lanmenix.wellbeing.UserSteps.installApp
import com.lanmenix.wellbeing.UserSteps.openSettings
import com.lanmenix.wellbeing.UserSteps.tapRow
import com.lanmenix.wellbeing.UserSteps.waitFor
import com.lanmenix.wellbeing.features.base.LaunchActivity
import com.oplus.confinemode.OplusConfineModeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Choosing the apps allowed during a lock. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class AllowedAppsTest {
    @Test
    fun allowingAnAppPutsItOnTheNextLocksAllowList() {
        val app = RuntimeEnvironment.getApplication()
        installApp("com.android.contacts", "Contacts")
        installApp("com.android.chrome", "Chrome")
        installApp("com.example.notes", "Notes")
        installApp("com.android.incallui", "Call")
        val settings = openSettings()
        tapRow(settings.window.decorView, settings.getString(R.string.write_list_title))
        // Tapping the settings row only starts an intent, so the page is built from the next
        // started activity.
        val page = Robolectric.buildActivity(LaunchActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.allowed_apps_title), page.findViewById<Toolbar>(R.id.toolbar).title.toString())
        val allowed = page.findViewById<RecyclerView>(R.id.open_list)
        val notAllowed = page.findViewById<RecyclerView>(R.id.close_list)
        // the defaults come from the config: contacts allowed, chrome avoided, others not allowed
        waitFor { findText(allowed, "Contacts") != null && findText(notAllowed, "Notes") != null }
        assertNotNull(findText(notAllowed, "Chrome"))
        assertNull(findText(allowed, "Notes"))

        // A tap moves an app to the other list, here Notes to allowed and Contacts to not allowed.
        tapRow(notAllowed, "Notes")
        tapRow(allowed, "Contacts")
        waitFor { findText(allowed, "Notes") != null && findText(notAllowed, "Contacts") != null }
        // The choices are stored as 1 for allowed and 0 for not allowed; the default -1 would show
        // that no choice was stored.
        val choices = app.getSharedPreferences("app_allow_list", Context.MODE_PRIVATE)
        assertEquals(1, choices.getInt("com.example.notes", -1))
        assertEquals(0, choices.getInt("com.android.contacts", -1))
        // calls still come through while locked
        assertEquals(1, choices.getInt("com.android.incallui", -1))
        // the in-call UI, allowed by the config and again by the contacts choice, can be taken off
        tapRow(allowed, "Call")
        // The page is finished and opened again, so the check on Call reads the stored choice
        // rather than the open page.
        page.finish()
        tapRow(settings.window.decorView, settings.getString(R.string.write_list_title))
        val reopened = Robolectric.buildActivity(LaunchActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { findText(reopened.findViewById(R.id.close_list), "Call") != null }

        reopened.finish()
        // The lock-jump row asks to confirm in a dialog, and accepting it is what sets the permit
        // list read below.
        tapRow(settings.window.decorView, settings.getString(R.string.lock_jump_title))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits, since the permit list is null until the app has written it.
        waitFor { OplusConfineModeManager.getInstance().getPermitList(4, 5) != null }
        val lockAllows = OplusConfineModeManager.getInstance().getPermitList(4, 5)
        assertTrue(lockAllows.contains("com.example.notes"))
        assertFalse(lockAllows.contains("com.android.contacts"))
    }
}
