package app.settings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceGroupAdapter
import com.lanmenix.wellbeing.PhoneHost
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.features.MainActivity
import com.lanmenix.wellbeing.features.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Lets the app's work on Dispatchers.IO come back to the main looper. */
fun settle(rounds: Int = 40) = repeat(rounds) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }

/** The launcher's start of the app. */
fun launchApp() = Robolectric.buildActivity(
    MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
).setup().also { settle() }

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
        app.getSharedPreferences("well_being_app_sp_file", 0).edit()
            .putBoolean("privacy_policy_alert_should_show", false).commit()
        launchApp()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, next.component!!.className)
        activity = Robolectric.buildActivity(SettingsActivity::class.java, next).setup().get()
        settle()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.list_frag_container) as SettingsFragment
    }

    /** The row of a preference; a task's key is its id. */
    fun row(key: Any): View {
        settle(5)
        val list = fragment.listView
        val position = (list.adapter as PreferenceGroupAdapter)
            .getPreferenceAdapterPosition(fragment.findPreference("$key")!!)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun text(row: View, id: Int): String = row.findViewById<TextView>(id).text.toString()

    fun menu(id: Int) {
        fragment.view!!.findViewById<com.garberex.appcompat.toolbar.COUIToolbar>(R.id.toolbar)
            .menu.performIdentifierAction(id, 0)
        settle()
    }
}
