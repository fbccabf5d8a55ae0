package app.settings

import android.app.AlarmManager
import android.content.DialogInterface
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceGroup
import androidx.recyclerview.widget.RecyclerView
import app.alarm.AlarmAdapter
import com.garberex.appcompat.panel.PanelDialogFragment
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.UserSteps
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.features.settings.SettingsActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.text.SimpleDateFormat
import java.util.Date

/** The task list and its bottom panel, worked as a user does. */
object TaskPanel {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The task list on a phone set to a 24-hour clock. */
    fun openList(): SettingsActivity {
        Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "24")
        return UserSteps.openSettings()
    }

    /** What [get] gives once it is there, the main looper running meanwhile. */
    fun <T : Any> await(get: () -> T?): T {
        var value: T? = null
        UserSteps.waitFor { value = get(); value != null }
        return value!!
    }

    fun panel(activity: SettingsActivity) = activity.supportFragmentManager.findFragmentByTag("SettingsActivity") as PanelDialogFragment?

    /** The form in the open panel. */
    fun form(activity: SettingsActivity): RecyclerView = await {
        panel(activity)?.childFragmentManager?.fragments?.firstOrNull()
            ?.childFragmentManager?.findFragmentByTag("SleepTaskPanel") as SleepTaskFragment?
    }.listView

    /** The row of a preference, scrolled into view. */
    fun row(list: RecyclerView, key: String): View {
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        list.scrollToPosition(position)
        return await { list.findViewHolderForAdapterPosition(position)?.itemView }
    }

    /** A wheel turned by the user to [value] (the framework's own path for a scroll or fling). */
    private fun spin(picker: NumberPicker, value: Int) {
        ReflectionHelpers.callInstanceMethod<Any>(
            picker, "setValueInternal",
            ClassParameter.from(Int::class.javaPrimitiveType, value),
            ClassParameter.from(Boolean::class.javaPrimitiveType, true),
        )
    }

    /** Opens the start row and turns its wheels to [hour]:[minute]. */
    fun setStart(list: RecyclerView, hour: Int, minute: Int) {
        row(list, "start_time").performClick()
        val picker = row(list, "start_time").findViewById<ViewGroup>(R.id.time_limit_picker)
        spin(picker.getChildAt(1) as NumberPicker, hour)
        spin(picker.getChildAt(3) as NumberPicker, minute)
    }

    /** Opens the length row and picks entry [index] (1-based) of lock_hours_new. */
    fun setLength(list: RecyclerView, index: Int) {
        row(list, "lock_time").performClick()
        spin(row(list, "lock_time").findViewById(R.id.date_picker), index)
    }

    fun tapDays(list: RecyclerView, vararg days: Int) =
        days.forEach { row(list, "repeat_date_pref").findViewById<View>(it).performClick() }

    /** The panel's save item; with [tip] the confirm tip comes up and is accepted after its countdown. */
    fun save(activity: SettingsActivity, tip: Boolean) {
        panel(activity)!!.dialog!!.findViewById<View>(R.id.menu_reset).performClick()
        if (!tip) return
        val ok = await { ShadowDialog.getLatestDialog() as AlertDialog? }.getButton(DialogInterface.BUTTON_POSITIVE)
        UserSteps.waitFor { ok.isEnabled }
        ok.performClick()
    }

    fun shows(row: View, text: String) = UserSteps.findText(row, text) != null

    fun storedTasks(): List<Alarm> = AlarmAdapter(app).queryAllAlarms()!!.toList()

    fun clock(millis: Long): String = SimpleDateFormat("HH:mm").format(Date(millis))

    /** The times of day of the alarms scheduled for a task. */
    fun scheduledFor(id: Long): List<String> =
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.type == "com.lanmenix.wellbeing.ALARM_ID_$id" }
            .map { clock(it.triggerAtTime) }
}
