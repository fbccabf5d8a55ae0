package app.settings

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import com.garberex.appcompat.toolbar.COUIToolbar
import com.lanmenix.wellbeing.PhoneHost
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.features.MainActivity
import com.lanmenix.wellbeing.features.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher's start of the app. */
fun launchApp() = Robolectric.buildActivity(
    MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
).setup().also { shadowOf(Looper.getMainLooper()).idle() }

/**
 * The task list as a user who agreed to the statement on an earlier start reaches it: the launcher
 * starts MainActivity, which hands on to SettingsActivity.
 */
class TaskListPage {
    val activity: SettingsActivity
    val fragment: SettingsFragment

    init {
        PhoneHost.setUp()
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("well_being_app_sp_file", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_policy_alert_should_show", false).commit()
        launchApp()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, next.component!!.className)
        activity = Robolectric.buildActivity(SettingsActivity::class.java, next).setup().get()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.list_frag_container) as SettingsFragment
    }

    /** The row of a preference once it is there, scrolled into view; a task's key is its id. */
    fun row(key: Any): View {
        TaskPanel.await { fragment.findPreference<Preference>("$key") }
        return TaskPanel.row(fragment.listView, "$key")
    }

    fun text(row: View, id: Int): String = row.findViewById<TextView>(id).text.toString()

    /** Picks a toolbar menu item, which a user sees only when it is visible. */
    fun menu(id: Int) {
        val menu = fragment.view!!.findViewById<COUIToolbar>(R.id.toolbar).menu
        assertEquals(true, menu.findItem(id)?.isVisible)
        menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
